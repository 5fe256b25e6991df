/*
 * Composite view that pairs a checkbox with a caption, inflated from a layout into a vertical,
 * centered LinearLayout. Caption text and background come from XML attributes and are held until
 * onFinishInflate finds the children and applies them. Clicks on the checkbox go to a listener
 * kept by the overridden setOnClickListener, and the checked state is read and written straight
 * through to the inner checkbox.
 */
package com.sellalio.sellalio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AnchorCheckBox extends LinearLayout implements View.OnClickListener {

    private String anchorText;
    private CheckBox anchorCheckbox;
    /**
     * The two getters return null until onFinishInflate has found the children.
     */
    public CheckBox getAnchorCheckbox() { return anchorCheckbox; }
    private TextView anchorTextView;
    public TextView getAnchorTextView() { return anchorTextView; }
    private Drawable anchorBackground;

    private OnClickListener onClickListener;

    public AnchorCheckBox(Context context) {
        super(context);
        initializeViews(context);
    }

    public AnchorCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // The text and background are applied in onFinishInflate.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnchorCheckBox);
            anchorText = a.getString(R.styleable.AnchorCheckBox_anchorText);
            anchorBackground = a.getDrawable(R.styleable.AnchorCheckBox_anchorBackground);
            a.recycle();
        }

        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

        // The layout's children are attached directly to this view, which is why onFinishInflate
        // can find them by id.
        inflater.inflate(R.layout.anchor_checkbox, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        anchorCheckbox = (CheckBox) findViewById(R.id.anchor_chkbox_chkbox);
        anchorCheckbox.setOnClickListener(this);
        if (anchorBackground != null)
            anchorCheckbox.setBackground(anchorBackground);

        anchorTextView = (TextView) findViewById(R.id.anchor_chkbox_txt);
        anchorTextView.setText(anchorText);
    }

    /**
     * Passes the inner checkbox on as the clicked view, so the listener can read its new checked
     * state from it.
     */
    @Override
    public void onClick(View view) {
        if (onClickListener != null)
            onClickListener.onClick(view);
    }

    /**
     * Only valid after onFinishInflate, because the caption view is looked up there; the field
     * keeps the last text set.
     */
    public void setAnchorText(String value) {
        anchorTextView.setText(value);
        anchorText = value;
    }

    /**
     * Both accessors work on the inner checkbox and are only valid once it has been found.
     */
    public boolean isChecked() { return anchorCheckbox.isChecked(); }

    public void setChecked(boolean value) { anchorCheckbox.setChecked(value); }

    /**
     * The listener is stored rather than attached to the layout, so only taps on the checkbox
     * trigger it.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        onClickListener = l;
    }
}
