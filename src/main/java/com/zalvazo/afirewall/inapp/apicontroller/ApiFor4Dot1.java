/*
 * Sets a view's background drawable, and does nothing when either the view or the drawable is
 * null.
 */
package com.zalvazo.afirewall.inapp.apicontroller;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ApiFor4Dot1 {

	public static void setBackground(View view, Drawable d) {
		if (view != null && d != null) {
			view.setBackground(d);
		}
	}
}
