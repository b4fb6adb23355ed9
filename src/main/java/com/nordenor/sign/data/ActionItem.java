/*
 * Holds a drawable and a title for one action entry, built from given objects or from resource ids
 * looked up through a Context.
 */
package com.nordenor.sign.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Drawable drawable, CharSequence title) {
		this.mDrawable = drawable;
		this.mTitle = title;
	}

	/**
	 * The argument order is title resource then drawable resource.
	 */
	public ActionItem(Context context, int titleRes, int drawableRes) {
		this.mTitle = context.getResources().getText(titleRes);
		this.mDrawable = context.getResources().getDrawable(drawableRes);
	}

	public ActionItem(Context context, CharSequence title,
			int drawableRes) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableRes);
	}
}
