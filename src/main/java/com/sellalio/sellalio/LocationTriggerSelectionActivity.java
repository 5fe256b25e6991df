/*
 * Lets the user choose the trigger for a place: one of three anchor switches or one exercise in an
 * expandable list, with one choice active at a time. onCreate preselects the choice passed in by
 * the caller. Switch clicks and the adapter's onToggle callback each clear the other kind of
 * choice, and the validate button returns the result. Switch state, anchorId and exerciseId
 * together hold the current choice, and when the result is built the switches take priority.
 */
package com.sellalio.sellalio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Switch;

import com.sellalio.sellalio.data.MindExercise;
import com.sellalio.sellalio.data.MindExerciseManager;
import com.sellalio.sellalio.user.UserPlaceTrigger;

/**
 * Lets the user pick one trigger: an anchor switch (ids 0, 1, 2) or one exercise from the list. It
 * returns triggerType TRIGGER_ANCHOR with the anchor id, or TRIGGER_MIND with the exercise id,
 * always as a string.
 */
public class LocationTriggerSelectionActivity extends AppCompatActivity implements
        MindExerciseListAdapter.SwitchToggleListener, View.OnClickListener{
    private Switch switchChill, switchMotivation, switchTrust;
    private ExpandableListView exerciseList;
    private MindExerciseListAdapter adapter;
    private Button validButton;

    /**
     * Chosen exercise id, or null when none; it is cleared whenever an anchor switch is handled.
     */
    private String exerciseId;
    /**
     * Anchor id 0, 1 or 2 of the last switch handled; it is read only while a switch is still on.
     */
    private Integer anchorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_trigger_selection);

        Bundle params = getIntent().getExtras();

        switchChill = (Switch)findViewById(R.id.location_trigger_switch_chill);
        switchMotivation = (Switch)findViewById(R.id.location_trigger_switch_motivation);
        switchTrust = (Switch)findViewById(R.id.location_trigger_switch_trust);
        exerciseList = (ExpandableListView)findViewById(R.id.location_trigger_mind_list);
        adapter = new MindExerciseListAdapter(this, this);

        if(params != null){
            // getInt returns 0 when triggerType is absent.
            int triggerType = params.getInt("triggerType");
            if(triggerType == UserPlaceTrigger.TRIGGER_ANCHOR) {
                // Anchor ids travel as strings and are parsed back here; an id other than 0, 1 or
                // 2 checks no switch.
                anchorId = Integer.parseInt(params.getString("objectId"));
                switch (anchorId) {
                    case 0:
                        switchChill.setChecked(true);
                        break;
                    case 1:
                        switchMotivation.setChecked(true);
                        break;
                    case 2:
                        switchTrust.setChecked(true);
                        break;
                }
            }
            else{
                exerciseId = params.getString("objectId");
                MindExercise ex = MindExerciseManager.getInstance().getExercise(exerciseId);
                // The adapter selects by group and child position, so the code looks up the
                // exercise's sub-theme index and its index within that sub-theme.
                int theme = MindExerciseManager.getInstance().getSubThemes().indexOf(ex.getSubTheme());
                int exercise = ex.getSubTheme().getExercises().indexOf(ex);

                adapter.setSelectedItem(theme, exercise);
            }
        }

        // The adapter is set after setSelectedItem, so the list is built with the preselection
        // already in place.
        exerciseList.setAdapter(adapter);

        switchChill.setOnClickListener(this);
        switchMotivation.setOnClickListener(this);
        switchTrust.setOnClickListener(this);

        // A swipe turns a switch on without any click, so a switch turned on counts as a click.
        CompoundButton.OnCheckedChangeListener turnedOn = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked)
                    onClick(button);
            }
        };
        switchChill.setOnCheckedChangeListener(turnedOn);
        switchMotivation.setOnCheckedChangeListener(turnedOn);
        switchTrust.setOnCheckedChangeListener(turnedOn);

        validButton = (Button)findViewById(R.id.location_trigger_btn_valid);
        validButton.setOnClickListener(this);
    }

    @Override
    public void onToggle(MindExercise exercise, boolean pressed) {
        // Choosing or releasing an exercise turns all anchors off. The checked-change listener
        // ignores these off changes, so onClick does not run.
        switchChill.setChecked(false);
        switchMotivation.setChecked(false);
        switchTrust.setChecked(false);

        // Releasing an exercise leaves no exercise chosen.
        exerciseId = pressed ? exercise.getId() : null;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.location_trigger_switch_chill:
                // Each anchor switch turns the other two off, and the checked-change listener
                // ignores those off changes. A tap can reach this code twice, through the click
                // and through the change listener, and sets the same values each time.
                switchMotivation.setChecked(false);
                switchTrust.setChecked(false);
                anchorId = 0;
                break;
            case R.id.location_trigger_switch_motivation:
                switchChill.setChecked(false);
                switchTrust.setChecked(false);
                anchorId = 1;
                break;
            case R.id.location_trigger_switch_trust:
                switchChill.setChecked(false);
                switchMotivation.setChecked(false);
                anchorId = 2;
                break;
            case R.id.location_trigger_btn_valid:
                Intent data = new Intent();
                // Any switch still on gives an anchor result, with anchorId sent as a string;
                // otherwise the chosen exercise is sent, if there is one.
                if(switchChill.isChecked() || switchMotivation.isChecked() || switchTrust.isChecked()) {
                    data.putExtra("triggerType", UserPlaceTrigger.TRIGGER_ANCHOR);
                    data.putExtra("objectId", anchorId.toString());
                }
                else{
                    if(exerciseId != null) {
                        data.putExtra("triggerType", UserPlaceTrigger.TRIGGER_MIND);
                        data.putExtra("objectId", exerciseId);
                    }
                }

                // RESULT_OK is returned even when nothing is chosen, and the intent then carries
                // no extras.
                setResult(Activity.RESULT_OK, data);
                finish();
                return;
        }

        // Reached only after an anchor switch: the exercise's switch in the list is turned off and
        // its id forgotten, so the anchor replaces any exercise choice.
        if(adapter.getLastClickedSwitch() != null)
            adapter.getLastClickedSwitch().setChecked(false);

        exerciseId = null;
    }

}
