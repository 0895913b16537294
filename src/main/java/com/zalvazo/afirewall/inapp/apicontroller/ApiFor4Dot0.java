/*
 * Clipboard and notification helpers built on the application context AFirewallApp.mContext, so
 * callers need no Context of their own.
 */
package com.zalvazo.afirewall.inapp.apicontroller;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.zalvazo.afirewall.inapp.AFirewallApp;

public class ApiFor4Dot0 {

	public static void copyTextToClipboard(String text) {
		ClipboardManager clip = (ClipboardManager) AFirewallApp.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has a null label and holds only the plain text, replacing whatever was on the
		// primary clip.
		clip.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static Notification buildNotification(int icon_id, PendingIntent contentIntent, String title, String contentText) {
		// The notification is stamped with the current time and opens contentIntent when it is
		// tapped.
		return new Notification.Builder(AFirewallApp.mContext)
				.setSmallIcon(icon_id)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(title)
				.setContentText(contentText)
				.setContentIntent(contentIntent)
				.build();
	}
}
