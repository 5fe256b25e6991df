/*
 * Screen listing the user's scheduled anchors and mindfulness reminders, with an edit-mode toggle
 * and buttons to add either kind. The adapter is rebuilt from the two managers on create and on
 * every resume, so changes made in the screens it opens are picked up on return. Both managers are
 * written back with update when the activity stops. Which anchors are listed depends on the stored
 * smartphone-only flag.
 */
package com.sellalio.sellalio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.sellalio.sellalio.user.UserMindReminderManager;
import com.sellalio.sellalio.user.UserScheduledAnchor;
import com.sellalio.sellalio.user.UserScheduledAnchorManager;

import java.util.ArrayList;
import java.util.List;

public class ReminderActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView list;
    private ReminderListAdapter adapter;

    private Button editBtn;
    private Button addAnchorBtn;
    private Button addMindBtn;

    static {
        // Runs once when the class loads, before any onCreate inflates a layout, so vector
        // drawables can be used from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        list = (ListView) findViewById(R.id.reminder_list);
        populateAdapter();

        editBtn = (Button) findViewById(R.id.reminder_btn_edit);
        editBtn.setOnClickListener(this);
        addAnchorBtn = (Button) findViewById(R.id.reminder_btn_add_anchor);
        addAnchorBtn.setOnClickListener(this);
        addMindBtn = (Button) findViewById(R.id.reminder_btn_add_mindfullness);
        addMindBtn.setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        populateAdapter();
        // The new adapter starts outside edit mode, so the label goes back to match it.
        editBtn.setText("Modifier");
    }

    private void populateAdapter() {
        boolean smartphoneOnly = ValueStorage.getIsSmartphoneOnly(this);
        // An anchor is kept when its isReminder value equals smartphoneOnly: reminder anchors in
        // smartphone-only mode, and the other anchors otherwise.
        List<UserScheduledAnchor> anchorRecords = new ArrayList<>();
        for (UserScheduledAnchor anchor : UserScheduledAnchorManager.getInstance().getRecords()) {
            if ((smartphoneOnly && anchor.isReminder()) || (!smartphoneOnly && !anchor.isReminder()))
                anchorRecords.add(anchor);
        }
        // Mindfulness reminders are passed in unfiltered.
        adapter = new ReminderListAdapter(this, UserMindReminderManager.getInstance().getRecords(), anchorRecords);
        list.setAdapter(adapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves both record sets each time the screen leaves view, so changes made here are kept.
        UserScheduledAnchorManager.getInstance().update(this);
        UserMindReminderManager.getInstance().update(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reminder_btn_edit: {
                // The label names the action the next press will take: "Ok" while editing,
                // "Modifier" otherwise.
                if (adapter.isEditMode()) {
                    adapter.setEditMode(false);
                    editBtn.setText("Modifier");
                } else {
                    adapter.setEditMode(true);
                    editBtn.setText("Ok");
                }
                break;
            }
            case R.id.reminder_btn_add_anchor: {
                Intent intent;
                // The same smartphone-only flag used by the list filter decides which screen adds
                // an anchor.
                if (ValueStorage.getIsSmartphoneOnly(this))
                    intent = new Intent(this, AnchorReminderActivity.class);
                else
                    intent = new Intent(this, AnchorSchedulerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            case R.id.reminder_btn_add_mindfullness: {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("menu", R.id.navigation_training);
                // REORDER_TO_FRONT brings an existing MainActivity forward instead of creating
                // another; the training item id travels as the "menu" extra.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            }

        }
    }
}
