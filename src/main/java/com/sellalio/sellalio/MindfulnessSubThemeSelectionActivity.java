/*
 * Shows one mindfulness main theme, found through the "themeId" extra, with its title,
 * description, downloaded image and one button per sub-theme; tapping a button opens exercise
 * selection for that sub-theme. When there are more than three sub-themes, a second list holding
 * only the first three names is filled so that its height can be measured. Once the image arrives,
 * relocateList uses that height to push the real list down with a top margin. onCreate must run
 * first, because screenSize and fakeListView are set only there, and only in the more-than-three
 * case.
 */
package com.sellalio.sellalio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalio.sellalio.data.MindExerciseManager;
import com.sellalio.sellalio.data.MindMainTheme;
import com.sellalio.sellalio.data.MindSubTheme;

import java.util.ArrayList;
import java.util.List;

public class MindfulnessSubThemeSelectionActivity extends AppCompatActivity implements MultipleButtonAdapter.ListButtonClickListener, ImageDownloadTask.ImageDownloadListener {

    /**
     * Main theme resolved from the intent extra; the order of its sub-themes drives both the list
     * rows and the indices onClick receives.
     */
    private MindMainTheme theme;
    private ImageView imageView;
    private ListView listView;
    private ListView fakeListView;
    private TextView descriptionView, titleView;
    private Point screenSize;

    private ImageDownloadTask downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mindfulness_subtheme_selection);

        Bundle extras = getIntent().getExtras();
        String themeId = extras.getString("themeId");
        theme = MindExerciseManager.getInstance().getTheme(themeId);

        titleView = findViewById(R.id.mindfulness_subtheme_selection_txt_title);
        titleView.setText(theme.getName());

        descriptionView = findViewById(R.id.mindfulness_subtheme_selection_txt1);
        descriptionView.setText(theme.getDescription() + "\n");

        // The image loads asynchronously; the progress view is hidden and the list repositioned
        // only when onDownloaded is called.
        downloadTask = new ImageDownloadTask(this, this);
        downloadTask.execute(theme.getImageUrl());

        imageView = findViewById(R.id.mindfulness_subtheme_selection_img);
        listView = findViewById(R.id.mindfulness_subtheme_selection_list);

        List<String> subThemeNames = new ArrayList<>();
        for (MindSubTheme st : theme.getSubThemes()) {
            subThemeNames.add(st.getName());
        }
        listView.setAdapter(new MultipleButtonAdapter(this, subThemeNames, this));

        // Above three sub-themes the layout is adjusted; with three or fewer, screenSize and
        // fakeListView stay null and relocateList does nothing.
        if (subThemeNames.size() > 3) {
            screenSize = new Point(0, 0);
            getWindowManager().getDefaultDisplay().getSize(screenSize);

            fakeListView = findViewById(R.id.mindfulness_subtheme_fake_selection_list);
            List<String> fakeSubThemeNames = new ArrayList<>();
            // The size is above three here, so this copies exactly the first three names, giving a
            // list whose measured height is that of three rows.
            for (int i = 0; i < Math.min(subThemeNames.size(), 3); i++) {
                fakeSubThemeNames.add(subThemeNames.get(i));
            }
            fakeListView.setAdapter(new MultipleButtonAdapter(this, fakeSubThemeNames, this));
        }

    }

    @Override
    public void onClick(int position) {
        // Uses position as an index into getSubThemes(), which matches the order the names were
        // added to the adapter.
        MindSubTheme subTheme = theme.getSubThemes().get(position);
        Intent intent = new Intent(this, MindfulnessExerciseSelectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("subThemeId", subTheme.getId());
        startActivity(intent);
    }

    @Override
    public void onDownloaded(Bitmap bitmap) {
        imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        imageView.setVisibility(View.VISIBLE);
        findViewById(R.id.mindfulness_subtheme_selection_progress).setVisibility(View.GONE);
        // The list is moved only after the image has been made visible and the progress view
        // removed.
        relocateList();
    }

    private void relocateList() {
        // Same more-than-three test as in onCreate, so fakeListView and screenSize are set
        // whenever the runnable runs.
        if(theme.getSubThemes().size() > 3) {
            // Posted to the list's message queue so the heights and window position read below
            // come from a completed layout rather than zero.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    int targetHeight = fakeListView.getHeight();

                    int[] location = new int[2];

                    // location[1] receives the top edge of the description in window coordinates.
                    descriptionView.getLocationInWindow(location);

                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) listView.getLayoutParams();

                    // Ties the list's top to the description's bottom, so the margin set below is
                    // measured from that edge.
                    layoutParams.topToBottom = R.id.mindfulness_subtheme_selection_txt1;

                    // Top margin = screen height − three-row list height − description top −
                    // description height − 60; for example 1920 − 600 − 400 − 300 − 60 = 560, so a
                    // list as tall as three rows would end at 700 + 560 + 600 = 1860, which is 60
                    // px above the screen height.
                    layoutParams.setMargins(
                            0,
                            0 + screenSize.y - targetHeight - location[1] - descriptionView.getHeight() - 60,
                            0,
                            0);

                    listView.setLayoutParams(layoutParams);
                }
            });
        }
    }
}
