/*
 * Exposes the text a sending test sent, for blocking tests to match.
 */
package com.zalvazo.afirewall.inapp.test;

public interface InterfaceForGetSentMessageText {
  String getSentMessageText();
}
