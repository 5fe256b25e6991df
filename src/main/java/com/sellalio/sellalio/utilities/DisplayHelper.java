package com.sellalio.sellalio.utilities;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellalio.sellalio.R;

public class DisplayHelper
{
	/**
	 * Gives the picker's inner number texts the app's text colour; used for time and date pickers.
	 */
	public static void applyStyling(View picker)
	{
		applyTextColor(picker, ContextCompat.getColor(picker.getContext(), R.color.textColor));
	}

	private static void applyTextColor(View view, int color)
	{
		if (view instanceof TextView)
			((TextView) view).setTextColor(color);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				applyTextColor(((ViewGroup) view).getChildAt(i), color);
	}

	/**
	 * Shows text with its first placeholder replaced by the drawable, scaled to the text height.
	 */
	public static void replaceTextWithImage(TextView textView, String text, String placeholder, Drawable image)
	{
		SpannableString span = new SpannableString(text);
		int start = text.indexOf(placeholder);

		if (start >= 0)
		{
			int height = (int) textView.getTextSize();
			int width = image.getIntrinsicHeight() > 0 ? height * image.getIntrinsicWidth() / image.getIntrinsicHeight() : height;
			image.setBounds(0, 0, width, height);
			span.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BASELINE), start, start + placeholder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		textView.setText(span);
	}
}
