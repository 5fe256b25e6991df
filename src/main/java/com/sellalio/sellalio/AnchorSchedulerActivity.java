/*
 * Lets the user pick a month, day, hour and minute plus one of three anchor exercises, and saves
 * that choice as a scheduled anchor. onCreate makes this activity the click listener for the
 * confirm button and the three check boxes. onClick either makes the clicked box the only checked
 * one or, for the confirm button, builds the date and stores it. getAnchorId turns the checked box
 * into the index 0, 1 or 2 that both the labels and the stored record use, and the activity closes
 * after every confirm.
 */
package com.sellalio.sellalio;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.user.UserScheduledAnchor;
import com.sellalio.sellalio.user.UserScheduledAnchorManager;
import com.sellalio.sellalio.utilities.DisplayHelper;

import java.util.Calendar;
import java.util.Date;

public class AnchorSchedulerActivity extends AppCompatActivity implements View.OnClickListener {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button confirmButton;

    private AnchorCheckBox anchor1;
    private AnchorCheckBox anchor2;
    private AnchorCheckBox anchor3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_scheduler);


        datePicker = (DatePicker)findViewById(R.id.anchor_scheduler_date_picker);
        // Hide the year field of the date picker
        ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);

        confirmButton = (Button)findViewById(R.id.anchor_scheduler_btn_valid);
        confirmButton.setOnClickListener(this);

        timePicker = (TimePicker)findViewById(R.id.anchor_scheduler_time_picker);
        timePicker.setIs24HourView(true);

        DisplayHelper.applyStyling(timePicker);
        DisplayHelper.applyStyling(datePicker);


        anchor1 = (AnchorCheckBox)findViewById(R.id.anchor_scheduler_anchor1);
        // Box labels come from exercises 0, 1 and 2, the same indices getAnchorId returns, so
        // label and stored id stay in step.
        anchor1.setAnchorText(AnchorExercice.getExercise(0).getName());

        anchor2 = (AnchorCheckBox)findViewById(R.id.anchor_scheduler_anchor2);
        anchor2.setAnchorText(AnchorExercice.getExercise(1).getName());

        anchor3 = (AnchorCheckBox)findViewById(R.id.anchor_scheduler_anchor3);
        anchor3.setAnchorText(AnchorExercice.getExercise(2).getName());

        anchor1.setOnClickListener(this);
        anchor2.setOnClickListener(this);
        anchor3.setOnClickListener(this);

        // Exactly one box starts checked, matching the one-of-three rule that onClick keeps.
        anchor1.setChecked(true);
        anchor2.setChecked(false);
        anchor3.setChecked(false);
    }




    @Override
    public void onClick(View v) {

        View parent = (View)v.getParent();

        // Anchor boxes are matched on the clicked view's parent id; each case checks one box,
        // clears the other two and returns before the button switch is reached.
        switch (parent.getId()) {
            case R.id.anchor_scheduler_anchor1:
                anchor1.setChecked(true);
                anchor2.setChecked(false);
                anchor3.setChecked(false);
                return;
            case R.id.anchor_scheduler_anchor2:
                anchor1.setChecked(false);
                anchor2.setChecked(true);
                anchor3.setChecked(false);
                return;
            case R.id.anchor_scheduler_anchor3:
                anchor1.setChecked(false);
                anchor2.setChecked(false);
                anchor3.setChecked(true);
                return;
        }

        switch (v.getId()) {
            case R.id.anchor_scheduler_btn_valid:

                Calendar today = Calendar.getInstance();
                today.setTime(new Date());

                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                // Example: on 10 March, choosing 3 February gives a smaller day of year than
                // today, so the date moves to next year; choosing 10 March stays in this year even
                // if the hour set below has already passed.
                cal.set(Calendar.MONTH, datePicker.getMonth());
                cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                // The year is hidden: a day earlier in the year than today means next year.
                if (cal.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR))
                    cal.add(Calendar.YEAR, 1);
                // Zeroing seconds and milliseconds makes the stored time minute-exact, which the
                // equals check below depends on.
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // getHour and getMinute exist only from Android M; older versions use the
                // getCurrent variants.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cal.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                    cal.set(Calendar.MINUTE, timePicker.getMinute());
                } else {
                    cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                }

                // A record with the same minute-exact date and anchor id already covers this
                // schedule, so the activity closes without adding a duplicate.
                for (UserScheduledAnchor record : UserScheduledAnchorManager.getInstance().getRecords()) {
                    if (record.getDate().equals(cal.getTime()) && record.getAnchorId() == getAnchorId()) {
                        finish();
                        return;
                    }
                }

                UserScheduledAnchorManager.getInstance().addRecord(new UserScheduledAnchor(cal.getTime(), getAnchorId()));

                UserScheduledAnchorManager.getInstance().update(this);

                finish();

                break;
        }
    }

    public int getAnchorId() {
        // Returns the index of the first checked box in order; if none is checked the result stays
        // 0.
        int id = 0;

        if (anchor1.isChecked()) {
            id = 0;
        } else if (anchor2.isChecked()) {
            id = 1;
        } else if (anchor3.isChecked()) {
            id = 2;
        }

        return id;
    }
}
