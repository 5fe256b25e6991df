/*
 * Lets the user pick a day and time, and stores them as a scheduled reminder with anchor id -1
 * unless the same reminder already exists. onCreate hides one spinner of the date picker and
 * styles both pickers. On confirm it builds a Calendar in the current year from the picker values,
 * adds it through the scheduled-anchor manager and closes the screen. The manager is reached
 * through getInstance, so it has to be initialized before confirm is pressed.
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

import com.sellalio.sellalio.user.UserScheduledAnchor;
import com.sellalio.sellalio.user.UserScheduledAnchorManager;
import com.sellalio.sellalio.utilities.DisplayHelper;

import java.util.Calendar;

public class AnchorReminderActivity extends AppCompatActivity implements View.OnClickListener {

    private DatePicker datePicker;
    private Button confirmButton;
    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_anchor_reminder);

        datePicker = (DatePicker) findViewById(R.id.anchor_reminder_date_picker);

        // Goes into the picker's internal view tree, two levels down to the spinner row, and hides
        // its third child; on confirm the year always comes from the current date.
        ViewGroup datePickerDailySpinner = (ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0);
        View v = datePickerDailySpinner.getChildAt(2);
        v.setVisibility(View.GONE);

        confirmButton = (Button) findViewById(R.id.anchor_reminder_btn_valid);
        confirmButton.setOnClickListener(this);
        timePicker = (TimePicker) findViewById(R.id.anchor_reminder_time_picker);
        // 24-hour display; the hour is read back as HOUR_OF_DAY.
        timePicker.setIs24HourView(true);

        DisplayHelper.applyStyling(timePicker);
        DisplayHelper.applyStyling(datePicker);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.anchor_reminder_btn_valid:
                Calendar cal = Calendar.getInstance();
                // The year is set to the year it already holds, so only the month, day, hour and
                // minute come from the pickers.
                cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                cal.set(Calendar.MONTH, datePicker.getMonth());
                cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                // Seconds and milliseconds are zeroed so two reminders for the same minute produce
                // equal Dates in the duplicate check.
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // getHour and getMinute exist from API 23; older versions use getCurrentHour and
                // getCurrentMinute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cal.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                    cal.set(Calendar.MINUTE, timePicker.getMinute());
                }
                else {
                    cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                }

                // An existing reminder with the same exact time and anchor id -1 ends the screen
                // without adding a second one.
                for(UserScheduledAnchor record : UserScheduledAnchorManager.getInstance().getRecords()) {
                    if (record.getDate().equals(cal.getTime()) && record.getAnchorId() == -1) {
                        finish();
                        return;
                    }
                }

                // New reminders use anchor id -1, the marker the duplicate check looks for; update
                // is called only after the record is added.
                UserScheduledAnchorManager.getInstance().addRecord(new UserScheduledAnchor(cal.getTime(), -1));
                UserScheduledAnchorManager.getInstance().update(this);
                finish();
                break;
        }
    }
}
