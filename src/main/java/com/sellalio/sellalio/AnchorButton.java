/*
 * Composite view that pairs a button with a caption and inflates them from a layout into a
 * vertical, centered LinearLayout. Text and background read from XML attributes are kept in fields
 * until onFinishInflate finds the child views and applies them. Clicks on the inner button are
 * forwarded to a listener that the overridden setOnClickListener stores, so the listener follows
 * the button rather than the outer layout.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AnchorButton extends LinearLayout implements View.OnClickListener {

    private String anchorText;
    private Button anchorButton;
    /**
     * The two getters return null until onFinishInflate has looked the children up.
     */
    public Button getAnchorButton() { return anchorButton; }
    private TextView anchorTextView;
    public TextView getAnchorTextView() { return anchorTextView; }
    private Drawable anchorBackground;

    private OnClickListener onClickListener;

    public AnchorButton(Context context) {
        super(context);
        initializeViews(context);
    }

    public AnchorButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // The text and background are only stored here and applied in onFinishInflate.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnchorButton);
            anchorText = a.getString(R.styleable.AnchorButton_anchorText);
            anchorBackground = a.getDrawable(R.styleable.AnchorButton_anchorBackground);
            a.recycle();
        }

        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

        // Inflating with this as root attaches the layout's children directly to this view, which
        // onFinishInflate then searches by id.
        inflater.inflate(R.layout.anchor_button, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        anchorButton = (Button) findViewById(R.id.anchor_button_btn);
        anchorButton.setOnClickListener(this);
        if (anchorBackground != null)
            anchorButton.setBackground(anchorBackground);

        anchorTextView = (TextView) findViewById(R.id.anchor_button_txt);
        anchorTextView.setText(anchorText);
    }

    /**
     * Forwards the inner button as the clicked view, so the caller receives the button and not
     * this layout.
     */
    @Override
    public void onClick(View view) {
        if (onClickListener != null)
            onClickListener.onClick(view);
    }

    /**
     * Needs onFinishInflate to have run, since the text view is only found there; the field is
     * kept in step with the shown text.
     */
    public void setAnchorText(String value) {
        anchorTextView.setText(value);
        anchorText = value;
    }

    /**
     * The listener is stored instead of being registered on the layout itself, so only taps on the
     * inner button reach it.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        onClickListener = l;
    }
}
