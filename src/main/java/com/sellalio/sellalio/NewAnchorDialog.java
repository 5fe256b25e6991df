/*
 * Dialog that announces a new anchor. Its title and description are string resources with
 * "{anchor}" replaced by the anchor name, and its start button opens AnchorExerciseActivity for
 * the anchor id given to the constructor. setAnchorName may be called before or after the dialog
 * is created: the name is stored, and whichever of onCreate or setAnchorName runs once both the
 * name and the text views exist fills in the texts.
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
import android.widget.TextView;

public class NewAnchorDialog extends Dialog implements View.OnClickListener{

    private Button startButton;
    private TextView titleText;
    private TextView descriptionText;

    private String anchorName;
    private int anchorId;

    public NewAnchorDialog(@NonNull Context context, int anchorId) {
        super(context);
        this.anchorId = anchorId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_anchor_dialog);

        startButton = findViewById(R.id.new_anchor_btn_start);
        startButton.setOnClickListener(this);
        titleText = findViewById(R.id.new_anchor_txt_title);
        descriptionText = findViewById(R.id.new_anchor_txt_description);

        // Without a name, the texts defined in the layout stay as they are.
        if(anchorName != null) {
            titleText.setText(getContext().getString(R.string.new_dialog_title).replace("{anchor}", anchorName));
            descriptionText.setText(getContext().getString(R.string.new_anchor_description).replace("{anchor}", anchorName));
        }
    }

    public void setAnchorName(String name) {
        // Views are null until onCreate has run; in that case the stored name is applied there
        // instead.
        anchorName = name;
        if(titleText != null)
            titleText.setText(getContext().getString(R.string.new_dialog_title).replace("{anchor}", anchorName));
        if(descriptionText != null)
            descriptionText.setText(getContext().getString(R.string.new_anchor_description).replace("{anchor}", anchorName));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_anchor_btn_start: {
                Intent anchorExerciseIntent = new Intent(getContext(), AnchorExerciseActivity.class);
                anchorExerciseIntent.putExtra("anchorId", anchorId);
                getContext().startActivity(anchorExerciseIntent);
                break;
            }
        }
        // Any click closes the dialog; when it was the start button, the exercise is started
        // first.
        dismiss();
    }

}
