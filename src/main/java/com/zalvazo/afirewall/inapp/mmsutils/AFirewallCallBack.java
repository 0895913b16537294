package com.zalvazo.afirewall.inapp.mmsutils;

/**
 * What the embedded messaging module asks of the firewall. The app hands its implementation
 * (callbackImpl.MessagingCallbackImpl) to BugleApplication.onCreate at start.
 */
public interface AFirewallCallBack {
    void addNumberToGroup(String originalNumber, String groupId);

    void messageReceived(String sentNumber, String subject, String body);

    boolean isBlock(String phone, String sms);

    boolean isStartedWithFakePassword();

    boolean isProtected(String sender);

    void clearAFirewallMessageNotification();

    boolean isShowEmptyForAfirewallMessageConversationList(String className);

    String getUnknownAndPrivate();

    boolean isRequireDeliveryReport();

    boolean isLightTheme();

    String getNumberLabel(String number);

    void setConversationActivityAppLockStatus(boolean isRemoveDisableActivity);
}
