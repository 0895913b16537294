/*
 * Decides whether an incoming call or message is blocked and whether an automatic SMS reply goes
 * back to the sender. Every decision reads the currently applied rule held in AFirewallApp,
 * together with the number-list and contacts caches. isBlock runs a fixed order of checks: the
 * global switch, normalising unknown numbers, hangup-mode overrides, the protected list, the
 * number-list groups, contact and non-contact flags, unknown callers, and finally a default that
 * depends on accept mode plus SMS keywords. isUnknown and isPhoneNumber classify raw numbers, and
 * each step of the block decision is written to Tracker.
 */
package com.zalvazo.afirewall.inapp.kernel;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.messaging.datamodel.action.InsertNewMessageAction;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.cache.ContactsCache;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.provider.NumberGroupColumns;
import com.zalvazo.afirewall.inapp.tracker.SanityTest;
import com.zalvazo.afirewall.inapp.tracker.Tracker;

/**
 * Controller for block number.
 * Including call & message blocking
 */
public class Controller {
    public enum SupportedBlockType {
        CALL,
        MESSAGE
    };
    /**
     * The only non-digit characters isPhoneNumber accepts, apart from a leading plus sign.
     */
    private static final String PHONE_NUMBER_SEPARATORS = " ()-./";

    public static void sendSmsToCaller(final String number, final String content) {
        // Delegates the reply to the messaging layer's InsertNewMessageAction.insertNewMessage.
        InsertNewMessageAction.insertNewMessage(-1,
                number, content, "");
    }

    /**
     * Accepts only digits, the separators above and a '+' at index 0, and requires at least one
     * digit; "+1 (555) 010" gives true, "1+2" fails at the plus, and "()" fails for having no
     * digits. Empty or null input gives false.
     */
    public static boolean isPhoneNumber(final String recipient) {
        boolean result = false;

        if(!TextUtils.isEmpty(recipient)) {
            int len = recipient.length();
            int digits = 0;// the number of digits in the recipient
            for(int i = 0; i < len; i++) {
                char c  = recipient.charAt(i);
                if (Character.isDigit(c)) {
                    digits++;
                } else if((PHONE_NUMBER_SEPARATORS.indexOf(c) < 0) && (c != '+' || i != 0)) {
                    return result; // not a separator or leading plus sign
                }
            }
            if(digits != 0) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    public static boolean isUnknown(final String number) {
        if(TextUtils.isEmpty(number)) {
            return true;
        }

        // Trimmed first, so " 7 " counts as the single character "7" and is reported as unknown.
        String number_ = number.trim();

        if(number_.length() == 1) {
            return true;
        }

        // A sign followed by one character, such as "+5", counts as unknown; "+12" goes on to
        // isPhoneNumber and is known.
        if((number_.startsWith("+") || number_.startsWith("-")) && number_.length() == 2) {
            return true;
        }

        return !isPhoneNumber(number_);
    }

    public static boolean isResponseSms(String number, boolean bIsCall) {
        boolean ret = false;

        // When sanity testing is enabled, the sanity test number never triggers a reply.
        if(SanityTest.isSanityTestEnabled && SanityTest.isSanityNumber(number)) {
            return ret;
        }

        if(ParameterHelper.isResponseToIt(number, bIsCall)) {
            String content = null;
            boolean setup = false;
            int people = 0;

            // Calls and messages keep separate reply settings in the rule, and bIsCall selects
            // which set applies.
            if(bIsCall) {
                content = AFirewallApp.sCurrentAppliedRule.mSmsResponseContent;
                setup = AFirewallApp.sCurrentAppliedRule.mSmsResponseSetup;
                people  = AFirewallApp.sCurrentAppliedRule.mSmsResponsePeople;
            } else {
                content = AFirewallApp.sCurrentAppliedRule.mSmsSmsResponseContent;
                setup = AFirewallApp.sCurrentAppliedRule.mSmsSmsResponseSetup;
                people  = AFirewallApp.sCurrentAppliedRule.mSmsSmsResponsePeople;
            }
            // A reply is sent only when it is switched on and has non-empty text.
            if(content != null && setup && content.length() > 0) {
                // The audience values 0, 1 and 2 match Rule's WHITE_LIST_ONLY, CONTACTS and
                // EVERYONE constants; any other value sends nothing and returns false.
                switch (people) {
                    case 0: {
                        // Audience 0 replies only when the number-list cache returns a block type
                        // for group 1 with the accept flag set.
                        BlockType type = NumberListCache.init().getNumberBlockType(number, 1, true);
                        if (type != null) {
                            sendSmsToCaller(number, content);
                            ret = true;
                        }
                    }
                    break;
                    case 1: {
                        boolean isContact = ContactsCache.getInstance().isContact(number);
                        if (isContact) {
                            sendSmsToCaller(number, content);
                            ret = true;
                        }
                    }
                    break;
                    case 2: {
                        sendSmsToCaller(number, content);
                        ret = true;
                    }
                    break;
                    default: {

                    }
                }
            }
        }

        return ret;
    }

    /**
     * @param number phone number
     * @return true if the number should be blocked
     */
    public static synchronized boolean isBlock(final String number, final SupportedBlockType supportType, final String smsBody) {
        boolean ret = false;

        if(!AFirewallApp.mAFirewallEnable) {
            return ret;
        }

        String _number = number;
        // Unknown or malformed numbers are replaced by the same "Unknown and private" label that
        // ActionForNonContacts stores, so list lookups match those entries.
        if(isUnknown(_number)) {
            _number = "Unknown and private";
        }

        // Hangup modes are compared by enum ordinal, so stored mode ints must follow
        // SceneHelper.HangupMode's declaration order. Silent-without-log mode never blocks, and
        // airplane mode always blocks, before any list is consulted.
        if(AFirewallApp.sCurrentAppliedRule.mHangupMode == SceneHelper.HangupMode.BE_SILENT_AND_DO_NOT_MOVE_LOG.ordinal()) {
            return ret;
        }

        if(AFirewallApp.sCurrentAppliedRule.mHangupMode == SceneHelper.HangupMode.AIRPLANE_MODE.ordinal()) {
            return true;
        }

        Long current = Long.valueOf(System.currentTimeMillis());
        // Logging the current time is wrapped so that a formatting failure cannot stop the
        // decision.
        try {
            CharSequence formattedDateRange = DateUtils.formatDateRange(AFirewallApp.mContext, current, current, DateUtils.FORMAT_SHOW_WEEKDAY
                    | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_SHOW_TIME);
            Tracker.addALine(_number + ", Now it is " + formattedDateRange);
        } catch (Exception e) {

        }

        // A protected number skips every later check, and the result depends only on the event
        // type: true for MESSAGE, false for CALL.
        if(NumberListCache.init().isProtected(_number)) {
            Tracker.addALine(_number + "is in protected list");
            if (supportType == Controller.SupportedBlockType.MESSAGE) {
                return true;
            } else {
                return false;
            }
        }

        // The mode is a bit set: bits 0-15 choose number-list groups, 0x10000 contacts, 0x20000
        // non-contacts, 0x40000 unknown callers, and ACCEPT_ACTION_MASK switches from block mode
        // to accept mode.
        int mode = 0;
        if(supportType == Controller.SupportedBlockType.CALL) {
            mode = AFirewallApp.sCurrentAppliedRule.mCallBlockMode;
            Tracker.addALine("Call blocking mode:" + mode + " " +
                    Utils.getString(AFirewallApp.sCurrentAppliedRule.mHangupMode, AFirewallApp.sCurrentAppliedRule.mCallBlockMode, true));
        }
        else {
            mode = AFirewallApp.sCurrentAppliedRule.mSmsBlockMode;
            Tracker.addALine("Message blocking mode:" + mode + " " +
                    Utils.getString(AFirewallApp.sCurrentAppliedRule.mHangupMode, AFirewallApp.sCurrentAppliedRule.mSmsBlockMode, true));
        }

        // Bit 30 of the mode selects accept-list behaviour, bits 0-15 select number list groups
        boolean bIsAcceptAction = false;
        if((mode & NumberGroupColumns.ACCEPT_ACTION_MASK) > 0) {
            bIsAcceptAction = true;
        }
        // Groups are checked in ascending order and the first decisive match wins. With mode
        // 0x10005 in block mode, groups 0 and 2 are checked and then the contacts flag.
        for(int i = 0; i < 16; i++) {
            boolean bIsBlockGroup = false;
            if (((1 << i) & mode) > 0) {
                bIsBlockGroup = true;
            }
            if(bIsBlockGroup) {
                // A null result means the number is not in that group.
                BlockType type = NumberListCache.init().getNumberBlockType(_number, i, bIsAcceptAction);
                if (type != null) {
                    // In accept mode any group match allows the event, whatever the entry's block
                    // type.
                    if(bIsAcceptAction) {
                        Tracker.addALine("Accept this number as groupID " + i + " is accepted.");
                        ret = false;
                        return ret;
                    } else {
                        // In block mode, an entry whose type does not cover the current event,
                        // such as a call-only entry for a message, is not decisive and the loop
                        // goes on to the next group.
                        if (supportType == SupportedBlockType.CALL) {
                            if (type.isBlockCall()) {
                                Tracker.addALine("Block this number's call as groupID " + i + " is blocked.");
                                ret = true;
                                return ret;
                            }
                        } else if (supportType == SupportedBlockType.MESSAGE) {
                            if (type.isBlockMessage()) {
                                Tracker.addALine("Block this number's message as groupID " + i + " is blocked.");
                                ret = true;
                                return ret;
                            }
                        }
                    }
                } else {
                    Tracker.addALine("The number is not in groupID " + i);
                }
            }
        }

        boolean bIsContactsBlock = false;
        if((mode & 0x10000) > 0) {
            bIsContactsBlock = true;
        }
        boolean bIsNonContactsBlock = false;
        if((mode & 0x20000) > 0) {
            bIsNonContactsBlock = true;
        }
        // The contacts cache is queried only when bit 16 or bit 17 is set. A match on the flag
        // that is not set, such as a non-contact when only bit 16 is set, falls through to the
        // later checks.
        if(bIsContactsBlock || bIsNonContactsBlock) {
            boolean bIsContact = ContactsCache.getInstance().isContact(_number);
            if(bIsContact){
                if(bIsAcceptAction) {
                    if (bIsContactsBlock) {
                        Tracker.addALine("Accept this number as Contacts is accepted.");
                        ret = false;
                        return ret;
                    }
                } else {
                    if (bIsContactsBlock) {
                        Tracker.addALine("Block this number as Contacts is blocked.");
                        ret = true;
                        return ret;
                    }
                }
            } else {
                if(bIsAcceptAction) {
                    if (bIsNonContactsBlock) {
                        Tracker.addALine("Accept this number as Non-Contacts is accepted.");
                        ret = false;
                        return ret;
                    }
                } else {
                    if (bIsNonContactsBlock) {
                        Tracker.addALine("Block this number as Non-Contacts is blocked.");
                        ret = true;
                        return ret;
                    }
                }
            }
        }

        boolean bIsUnknownAndPrivateBlock = false;
        if((mode & 0x40000) > 0) {
            bIsUnknownAndPrivateBlock = true;
        }

        // Bit 18 applies only when Utils.isBlankNumber accepts the number after the normalisation
        // above.
        if(bIsUnknownAndPrivateBlock && Utils.isBlankNumber(_number)) {
            if(bIsAcceptAction) {
                Tracker.addALine("Accept this number as unknown and private is accepted.");
                ret = false;
            } else {
                Tracker.addALine("Block this number as unknown and private is blocked.");
                ret = true;
            }
            return ret;
        }

        // The default reverses by mode: in accept mode a number that matched nothing is blocked,
        // and in block mode it is allowed unless it is a message that
        // NumberListCache.isBlockByKeywords flags.
        if(!bIsAcceptAction) {
            if(supportType == SupportedBlockType.MESSAGE && NumberListCache.init().isBlockByKeywords(_number, smsBody)) {
                Tracker.addALine("Blocked by Sms keywords.");
                ret = true;
            } else {
                Tracker.addALine("Accept this number after checking all groups and keywords for message blocking");
                ret = false;
            }
        } else {
            Tracker.addALine("Block this number as it is not in accepting nuber lists");
            ret = true;
        }

        return ret;
    }
}
