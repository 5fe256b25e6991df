/*
 * Dialog that shows the stored phone-only or watch mode as two radio buttons and writes the choice
 * back when the valid button is pressed. After dismissal, the caller reads hasChangedConfig to
 * learn whether the stored mode actually changed.
 */
package com.sellalio.sellalio;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

/**
 * Switches between phone-only and watch mode; hasChangedConfig tells whether the mode changed.
 */
public class ConfigSellalioDialog extends Dialog implements View.OnClickListener {

    /**
     * Stays false unless onClick stored a different mode, and nothing resets it, so a reused
     * dialog keeps reporting true.
     */
    public boolean hasChangedConfig;

    private RadioButton smartphoneRadio;

    public ConfigSellalioDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.config_sellalio_dialog);

        smartphoneRadio = (RadioButton) findViewById(R.id.config_radio_smartphone);
        RadioButton watchRadio = (RadioButton) findViewById(R.id.config_radio_watch);
        if (ValueStorage.getIsSmartphoneOnly(getContext()))
            smartphoneRadio.setChecked(true);
        else
            watchRadio.setChecked(true);

        findViewById(R.id.config_btn_valid).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        boolean smartphoneOnly = smartphoneRadio.isChecked();
        // Writing only on a real change keeps the flag meaningful: pressing valid with the current
        // mode untouched leaves it false and storage unchanged.
        if (smartphoneOnly != ValueStorage.getIsSmartphoneOnly(getContext())) {
            ValueStorage.setIsSmartphoneOnly(getContext(), smartphoneOnly);
            hasChangedConfig = true;
        }

        dismiss();
    }
}
