/*
 * Routes clipboard copying, view background setting and notification building to a helper class
 * chosen by the running SDK level. Callers make one static call whatever the platform version is.
 */
package com.zalvazo.afirewall.inapp.apicontroller;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;

public class ApiController {
	
	public static void copyTextToClipboard(String text) {
		Log.i("ClipBoard","Sdk is:"+Build.VERSION.SDK_INT);
		// Devices below Ice Cream Sandwich use the older-platform helper, and every other device
		// goes to ApiFor4Dot0.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ApiForLessThan4dot0.copyTextToClipboard(text);
		}
		else {
			ApiFor4Dot0.copyTextToClipboard(text);
		}
	}
	
	public static void setBackground(View view,Drawable d) {
		Log.i("ClipBoard","Sdk is:"+Build.VERSION.SDK_INT);
		// Background setting splits at Jelly Bean instead, so Ice Cream Sandwich devices still
		// take the older-platform path.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			ApiForLessThan4dot0.setBackground(view, d);
		}
		else {
			ApiFor4Dot1.setBackground(view, d);
		}
	}
	
	@SuppressWarnings("deprecation")
	public static Notification buildNotification(int icon_id, PendingIntent contentIntent, String title, String contentText) {
		Log.i("aFirewall","Sdk is:"+Build.VERSION.SDK_INT);
		Notification mNotification = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mNotification = ApiForLessThan4dot0.buildNotification(icon_id, contentIntent, title, contentText);
		}
		else {
			mNotification = ApiFor4Dot0.buildNotification(icon_id, contentIntent, title, contentText);
		}
		return mNotification;
	}
}
