package com.sellalio.sellalio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Asks once per user whether the app is used with the phone alone or with a watch, then opens
 * the main screen.
 */
public class SelectModeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Already chosen for this user: no question.
        if (ValueStorage.hasIsSmartphoneOnly(this)) {
            openMain();
            return;
        }

        setContentView(R.layout.activity_select_mode);
        findViewById(R.id.select_mode_btn_smartphone).setOnClickListener(this);
        findViewById(R.id.select_mode_btn_watch).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ValueStorage.setIsSmartphoneOnly(this, v.getId() == R.id.select_mode_btn_smartphone);
        openMain();
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
