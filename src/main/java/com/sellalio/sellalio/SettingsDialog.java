/*
 * Untitled dialog with two buttons, one opening SetWearAnchorActivity and the other
 * AnchorSchedulerActivity. Both share one click handler that starts the chosen screen and then
 * closes the dialog.
 */
package com.sellalio.sellalio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class SettingsDialog extends Dialog implements
        View.OnClickListener{


    public SettingsDialog(@NonNull Context context)   {
        super(context);

    }

    public Button wearAnchorButton, anchorSetupButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_dialog);

        wearAnchorButton = (Button) findViewById(R.id.settings_btn_wear_anchor);
        wearAnchorButton.setOnClickListener(this);

        anchorSetupButton = (Button) findViewById(R.id.settings_btn_schedule_anchor);
        anchorSetupButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        Intent intent;
        switch (v.getId()){
            case R.id.settings_btn_wear_anchor:
                intent = new Intent(getContext(), SetWearAnchorActivity.class);
                // The dialog's context need not be an Activity, and starting an activity from a
                // non-Activity context requires this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                break;
            case R.id.settings_btn_schedule_anchor:
                intent = new Intent(getContext(), AnchorSchedulerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                break;
        }

        // Runs after every click, so the dialog closes once the chosen screen has been launched.
        dismiss();

    }
}
