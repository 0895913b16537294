/*
 * Builds the persistent status-bar notification that sums up AFirewallApp.sCurrentAppliedRule: the
 * scene label as title and the call blocking mode as text. An expanded inbox view adds the message
 * mode and the rule time. Tapping the notification opens HomeActivity on the group list, and two
 * action buttons open it on the call log or the rule-change screen. The field initializers and the
 * constructor both read AFirewallApp.mContext, so it must be set before an instance is created.
 * The finished notification is left in mNotification.
 */
package com.zalvazo.afirewall.inapp.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.kernel.Utils;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;

public class StatusBarNotification extends FirewallNotification {
	/**
	 * Each PendingIntent uses its SubActivityType ordinal as request code. All three intents
	 * target the same activity and differ only in extras, which PendingIntent matching ignores, so
	 * distinct codes stop FLAG_UPDATE_CURRENT from overwriting one intent's extras with another's.
	 */
	PendingIntent changeRuleIntent = PendingIntent.getActivity(AFirewallApp.mContext, HomeActivity.SubActivityType.CHANGE_RULE.ordinal(), 
																new Intent(AFirewallApp.mContext, HomeActivity.class)
																.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
																.putExtras(HomeActivity.getArguments(HomeActivity.SubActivityType.CHANGE_RULE)), 
																PendingIntent.FLAG_UPDATE_CURRENT);
	PendingIntent blockedCallsIntent = PendingIntent.getActivity(AFirewallApp.mContext, HomeActivity.SubActivityType.CALL_LOG.ordinal(), 
																new Intent(AFirewallApp.mContext, HomeActivity.class)
																.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
																.putExtras(HomeActivity.getArguments(HomeActivity.SubActivityType.CALL_LOG)), 
																PendingIntent.FLAG_UPDATE_CURRENT);
	NotificationCompat.Action callLogAction = new NotificationCompat.Action.Builder(R.drawable.call, AFirewallApp.mContext.getString(R.string.call_rejection_record), blockedCallsIntent).build();
	NotificationCompat.Action changeRuleAction = new NotificationCompat.Action.Builder(R.drawable.notification_change_rule, AFirewallApp.mContext.getString(R.string.change_rule), changeRuleIntent).build();

	public StatusBarNotification(Context context) {
		super(context);

		mContext = context;
		
		/* Summary basic info for notification */
		mContentTitle = String.valueOf(AFirewallApp.sCurrentAppliedRule.mSceneLabel);
		mContentText = context.getResources().getString(R.string.call) + ": "
				+ Utils.getString(AFirewallApp.sCurrentAppliedRule.mHangupMode, 
							      AFirewallApp.sCurrentAppliedRule.mCallBlockMode, 
							      true);
		mContentIntent = PendingIntent.getActivity(
				AFirewallApp.mContext, 
				HomeActivity.SubActivityType.GROUP_LIST.ordinal(), 
				new Intent(AFirewallApp.mContext, HomeActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.putExtras(HomeActivity.getArguments(HomeActivity.SubActivityType.GROUP_LIST)), 
				PendingIntent.FLAG_UPDATE_CURRENT);
		mIconId = R.drawable.icon;
		
		NotificationCompat.Builder  mNotificationBuilder = 	new NotificationCompat.Builder(AFirewallApp.mContext)
			.setContentTitle(mContentTitle)
			.setContentText(mContentText).setContentIntent(mContentIntent)
			.setSmallIcon(R.drawable.afirewall_enable)
			.addAction(callLogAction)
			.addAction(changeRuleAction);

		/* InboxStyle notification */
		String mMessageContentText = AFirewallApp.mContext.getResources().getString(R.string.message) + ": "
				+ Utils.getString(AFirewallApp.sCurrentAppliedRule.mHangupMode, 
								  AFirewallApp.sCurrentAppliedRule.mSmsBlockMode, 
								  true);
		
		// Building through the style keeps both action buttons. Collapsed, the notification shows
		// the call line; expanded, it shows the call line, the message line and the rule's time.
		mNotification = new NotificationCompat.InboxStyle(mNotificationBuilder)
		.addLine(mContentText)
		.addLine(mMessageContentText)
		.addLine(AFirewallApp.sCurrentAppliedRule.getRuleTime())
		.build();
	}
}
