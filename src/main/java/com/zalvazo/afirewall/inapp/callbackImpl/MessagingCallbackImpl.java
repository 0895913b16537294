/*
 * Answers the messaging module's AFirewallCallBack by delegating to the firewall: NumberListCache
 * for protection checks and labels, Controller for blocking decisions and auto-replies, the
 * notification classes, default preferences for the theme and AppLockManager for the conversation
 * screen's lock status. It keeps no state of its own, and every call reads shared application
 * state.
 */
package com.zalvazo.afirewall.inapp.callbackImpl;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.messaging.ui.conversation.ConversationActivity;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.kernel.Controller;
import com.zalvazo.afirewall.inapp.mmsutils.AFirewallCallBack;
import com.zalvazo.afirewall.inapp.notification.BlockedMessageNotification;
import com.zalvazo.afirewall.inapp.notification.ProtectedMessageNotification;
import com.zalvazo.afirewall.inapp.settings.BlockedConversationSettingsUtils;
import com.zalvazo.afirewall.inapp.tracker.Tracker;
import com.zalvazo.afirewall.inapp.ui.activity.AppHiddenActivity;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;

import org.wordpress.passcodelock.AppLockManager;

public class MessagingCallbackImpl implements AFirewallCallBack {
	@Override
	public void addNumberToGroup(String originalNumber, String groupId) {
		// groupId must be a decimal integer string; otherwise Integer.valueOf throws
		// NumberFormatException before anything is stored.
		NumberListHelper.updateNumber(originalNumber, Integer.valueOf(groupId), new BlockType(3), null, NumberListHelper.NumberFormat.CLASSIC, false);
	}

	@Override
	public void messageReceived(String sentNumber, String subject, String body) {
		// Exactly one notification is raised per message: the protected kind for protected
		// senders, otherwise the blocked kind.
		if (NumberListCache.init().isProtected(sentNumber)) {
			new ProtectedMessageNotification(AFirewallApp.mContext, sentNumber, subject);
		} else {
			new BlockedMessageNotification(AFirewallApp.mContext, sentNumber, subject);
		}
		Tracker.addALine("MMS handle 3:" + sentNumber + "Blocking log");
		// Protected senders get no auto-reply, as protected callers get none.
		if (!NumberListCache.init().isProtected(sentNumber)) {
			Controller.isResponseSms(sentNumber, false);
		}
	}

	@Override
	public boolean isBlock(String phone, String sms) {
		// The SMS body is passed along, so a block decision can depend on message content as well
		// as on the number.
		return Controller.isBlock(phone, Controller.SupportedBlockType.MESSAGE, sms);
	}

	@Override
	public boolean isStartedWithFakePassword() {
		return AFirewallApp.isStartedWithFakePassword();
	}

	@Override
	public boolean isProtected(String sender) {
		return NumberListCache.init().isProtected(sender);
	}

	@Override
	public void clearAFirewallMessageNotification() {
		BlockedMessageNotification.clearNumber();
		ProtectedMessageNotification.clearNumber();
	}

	@Override
	public boolean isShowEmptyForAfirewallMessageConversationList(String className) {
		// Both conditions are needed: an empty list is shown only when started with the fake
		// password and the caller's class name exactly matches the fully qualified name of
		// HomeActivity or AppHiddenActivity.
		if (AFirewallApp.isStartedWithFakePassword() && (HomeActivity.class.getName().equals(className) || AppHiddenActivity.class.getName().equals(className))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getUnknownAndPrivate() {
		return "Unknown and private";
	}

	@Override
	public boolean isRequireDeliveryReport() {
		return BlockedConversationSettingsUtils.getDeliveryReport();
	}

	@Override
	public boolean isLightTheme() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);
		// A missing preference defaults to "0", so light is the default; any other stored value
		// means dark.
		String themeValue = preferences.getString("app_theme_key", "0");
		if ("0".equals(themeValue)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getNumberLabel(String number) {
		return NumberListCache.init().getNumberLabel(number);
	}

	@Override
	public void setConversationActivityAppLockStatus(boolean isRemoveDisableActivity) {
		// true removes ConversationActivity's class name from the current lock's disable list, and
		// false adds it back.
		if (isRemoveDisableActivity) {
			AppLockManager.getInstance().getCurrentAppLock().removeDisableActivity(ConversationActivity.class.getName());
		} else {
			AppLockManager.getInstance().getCurrentAppLock().addDisableActivity(ConversationActivity.class.getName());
		}
	}
}
