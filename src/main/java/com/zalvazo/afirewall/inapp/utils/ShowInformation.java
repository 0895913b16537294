package com.zalvazo.afirewall.inapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.SubmitComments;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;

import java.io.IOException;
import java.util.List;

/**
 * Tip pages, short tips, the feedback mail and small drawing helpers shared by the screens.
 */
public class ShowInformation {

	/**
	 * Shows a bundled HTML page (assets, localised folder first) in a dialog. An automatic pop-up
	 * (isAutoPopup) is skipped while its tip key holds "0#<version>" (see ParameterHelper.isShowTips)
	 * and offers "do not" to store that; an explicit tap always shows the page. With
	 * isFinishActivity the activity is closed when the dialog goes.
	 */
	public static void showWebview(final Context context, String htmlFile, final String tipKey,
			boolean isAutoPopup, final boolean isFinishActivity) {
		if (isAutoPopup && !ParameterHelper.isShowTips(tipKey)) {
			if (isFinishActivity) {
				((Activity) context).finish();
			}
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.about_dialog, null, false);
		WebView web = (WebView) view.findViewById(R.id.about_content);
		String localized = LocalizationForHtml.getLocalize() + htmlFile;
		try {
			context.getAssets().open(localized).close();
		} catch (IOException e) {
			// no translated page: the plain one
			localized = htmlFile;
		}
		web.loadUrl("file:///android_asset/" + localized);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.small_icon);
		builder.setTitle(R.string.tips);
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, null);
		if (isAutoPopup) {
			builder.setNegativeButton(R.string.do_not, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ParameterHelper.setValue(tipKey, "0#" + AFirewallApp.getVersionName());
				}
			});
		}
		AlertDialog dialog = builder.create();
		if (isFinishActivity) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					((Activity) context).finish();
				}
			});
		}
		dialog.show();
	}

	/** A text tip from a string resource in a dialog. */
	public static void showTips(Context context, int tipsId) {
		new AlertDialog.Builder(context).setIcon(R.drawable.small_icon).setTitle(R.string.tips)
				.setMessage(tipsId).setPositiveButton(android.R.string.ok, null).create().show();
	}

	/**
	 * Opens a mail with the version and device details, for the user to write a comment above.
	 */
	public static void sendComment() {
		Context context = AFirewallApp.mContext;
		String content = "\r\n\r\n";
		content += "aFirewall Version:" + AFirewallApp.getVersionName() + "\r\n";
		content += "packageName:" + context.getPackageName() + "\r\n";
		content += "sdkVer:" + android.os.Build.VERSION.RELEASE + "\r\n";
		content += "MODEL:" + android.os.Build.MODEL + "\r\n";
		content += "BRAND:" + android.os.Build.BRAND + "\r\n";
		content += "DISPLAY:" + android.os.Build.DISPLAY + "\r\n";
		content += "PRODUCT:" + android.os.Build.PRODUCT + "\r\n";
		content += "FINGERPRINT:" + android.os.Build.FINGERPRINT + "\r\n";
		content += "MobileCountryCode:" + context.getResources().getConfiguration().mcc + "\r\n";
		email("support@mail.example", "Comments for aFirewall", content, null);
	}

	/** The mail is SubmitComments'. */
	public static void email(String emailTo, String subject, String emailText, List<String> filePaths) {
		SubmitComments.email(emailTo, subject, emailText, filePaths);
	}

	/** The current call stack as text. */
	public static String printStackTrace() {
		return Log.getStackTraceString(new Throwable());
	}

	/** Draws the drawable into a bitmap of the given size. */
	public static Bitmap zoomImage(Drawable drawable, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
