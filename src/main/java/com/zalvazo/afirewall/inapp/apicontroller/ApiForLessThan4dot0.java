/*
 * Older-platform versions of the operations ApiController dispatches, built on the deprecated
 * clipboard, background and notification calls and on the application-wide context in
 * AFirewallApp.mContext.
 */
package com.zalvazo.afirewall.inapp.apicontroller;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.view.View;

import com.zalvazo.afirewall.inapp.AFirewallApp;

public class ApiForLessThan4dot0 {

	@SuppressWarnings("deprecation")
	public static void copyTextToClipboard(String text) {
		ClipboardManager clip = (ClipboardManager)AFirewallApp.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(text);
	}
	
	public static void setBackground(View view,Drawable d) {
		// A null view or a null drawable leaves the background unchanged.
		if (view != null && d != null) {
			view.setBackgroundDrawable(d);
		}
	}

	@SuppressWarnings("deprecation")
	public static Notification buildNotification(int icon_id, PendingIntent contentIntent, String title, String contentText) {
		// The notification gets no ticker text and the current time as its timestamp.
		// setLatestEventInfo then fills in the title, the text and the tap intent.
		Notification mNotification = new Notification(icon_id, null, System.currentTimeMillis());
		mNotification.setLatestEventInfo(AFirewallApp.mContext, title, contentText, contentIntent);
		
		return mNotification;
	}
}
