package com.sellalio.sellalio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Dialog-styled screen shown when a phone-mode anchor reminder fires while the app is in front;
 * its button opens the dashboard, where the anchors are triggered.
 */
public class RunAnchorDialog extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_anchor_dialog);

        findViewById(R.id.run_anchor_btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("menu", R.id.navigation_dashboard);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
