/*
 * Loads drawables by their resource name rather than by a compiled id.
 */
package com.sellalio.sellalio.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class ResourcesHelper
{
	/**
	 * Loads a drawable resource, given its identifier string.
	 */
	public static Drawable getDrawable(Context context, String imgName)
	{
		// getIdentifier returns 0 when no drawable has this name.
		int resId = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
		return ContextCompat.getDrawable(context, resId);
	}
}
