/*
 * Shows one sub-theme, chosen by the "subThemeId" extra: its name, its description, a downloaded
 * image and one button row per exercise name, in the sub-theme's own exercise order. A tap on row
 * n starts MindfulnessActivity for the nth exercise of getExercises(), so the list and that order
 * must stay aligned. The image arrives later through onDownloaded, which replaces the progress
 * view with the picture.
 */
package com.sellalio.sellalio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalio.sellalio.data.MindExercise;
import com.sellalio.sellalio.data.MindExerciseManager;
import com.sellalio.sellalio.data.MindSubTheme;

import java.util.ArrayList;
import java.util.List;

public class MindfulnessExerciseSelectionActivity extends AppCompatActivity implements MultipleButtonAdapter.ListButtonClickListener, ImageDownloadTask.ImageDownloadListener {

    private ListView listView;
    private TextView titleView;
    private TextView descriptionView;
    private MindSubTheme subTheme;
    private ImageDownloadTask downloadTask;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mindfulness_exercise_selection);

        String subThemeId = getIntent().getExtras().getString("subThemeId");
        subTheme = MindExerciseManager.getInstance().getSubTheme(subThemeId);

        titleView = (TextView) findViewById(R.id.mindfulness_exercise_selection_txt_title);
        titleView.setText(subTheme.getName());

        descriptionView = (TextView) findViewById(R.id.mindfulness_exercise_selection_txt1);
        descriptionView.setText(subTheme.getDescription());

        // Download and set the image
        downloadTask = new ImageDownloadTask(this, this);
        downloadTask.execute(subTheme.getImageUrl());
        imageView = (ImageView) findViewById(R.id.mindfulness_exercise_selection_img);

        listView = (ListView) findViewById(R.id.mindfulness_exercise_selection_list);

        // Fill the list
        List<String> itemData = new ArrayList<>();
        // Row positions in itemData match indexes in getExercises(); onClick relies on this to map
        // a tapped row back to its exercise.
        for (MindExercise exercise : subTheme.getExercises()) {
            itemData.add(exercise.getName());
        }

        // use the custom adapter
        MultipleButtonAdapter adapter = new MultipleButtonAdapter(this, itemData, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(int position) {
        MindExercise exercise = subTheme.getExercises().get(position);

        Intent intent = new Intent(this, MindfulnessActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // MindfulnessActivity hides its scheduler only when this extra equals
        // ServerHelper.ANCHOR_TRIGGER_SCHEDULED; otherwise its own trigger field stays null.
        intent.putExtra("trigger", 0);
        intent.putExtra("exerciseId", exercise.getId());
        startActivity(intent);
    }

    @Override
    public void onDownloaded(Bitmap bitmap) {
        // Passing this activity's resources lets BitmapDrawable scale the bitmap for the screen
        // density.
        imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        imageView.setVisibility(View.VISIBLE);
        // The progress view stays visible until a bitmap is delivered.
        this.findViewById(R.id.mindfulness_exercise_selection_progress).setVisibility(View.GONE);
    }

}
