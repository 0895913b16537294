/*
 * Resolves a raw phone number against the contact cache and the number-list cache by expanding it,
 * through PhoneNumber.getPossibleNumber, into every spelling it might be stored under and trying
 * the spellings in order until one matches. Before each lookup loop the relevant cache is
 * initialised or refreshed unless its identifier field already reads 100. getNumberBlockType
 * combines these steps: an exact entry in the group wins, otherwise a contact flag is computed and
 * passed into wildcard prefix matching, and null means nothing matched.
 */
package com.zalvazo.afirewall.inapp.kernel;

import android.content.Context;
import android.text.TextUtils;

import com.zalvazo.afirewall.inapp.contacts.Contact;
import com.zalvazo.afirewall.inapp.contacts.ContactCache;
import com.zalvazo.afirewall.inapp.numbers.group.NumberInfo;
import com.zalvazo.afirewall.inapp.numbers.group.NumberListCache;
import com.zalvazo.afirewall.inapp.provider.NumberListColumns;
import com.zalvazo.afirewall.inapp.utils.GetLocationFromDatabase;

import java.io.IOException;

public abstract class NumberProcess {

    /**
     * Returns the first contact in ContactCache.mContactMapForBlock keyed by one of the number's
     * spellings, tried in getPossibleNumber order, or null when none match.
     */
    public static Contact getContactInfoForBlocking(String number) {
        Contact contactInfo = null;

        PhoneNumber responseNumber = new PhoneNumber(number);

        // cache table
        String[] possibleNumberList = responseNumber.getPossibleNumber();
        if (null == possibleNumberList) {
            return null;
        }

        if (ContactCache.identifier != 100) {
            ContactCache.getInstance().cacheContactsForBlocking(true);
        }

        for (int i = 0; i < possibleNumberList.length; i++) {
            contactInfo = ContactCache.mContactMapForBlock
                    .get(possibleNumberList[i]);
            if (null != contactInfo) {
                return contactInfo;
            }
        }

        return contactInfo;
    }

    /**
     * Same spelling-by-spelling lookup as getContactInfoForBlocking, but the cache is initialised
     * only when its instance is missing. On a hit, the contact's location is filled from
     * GetLocationFromDatabase using the spelling that matched. A failed location read is only
     * logged, and the contact is still returned with its location unchanged.
     */
    public static Contact getContactInfo(String number, Context context) {
        Contact contactInfo = null;

        PhoneNumber responseNumber = new PhoneNumber(number);

        // cache table
        String[] possibleNumberList = responseNumber.getPossibleNumber();
        if (null == possibleNumberList) {
            return null;
        }

        if (ContactCache.contactCache == null) {
            ContactCache.getInstance().init();
        }

        for (int i = 0; i < possibleNumberList.length; i++) {
            contactInfo = ContactCache.mContactMapForBlock
                    .get(possibleNumberList[i]);
            if (null != contactInfo) {
                try {
                    String loc = GetLocationFromDatabase.sLocationFile.getLocation(possibleNumberList[i], context);
                    contactInfo.location = loc;

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return contactInfo;
            }
        }

        return contactInfo;
    }

    /**
     * Decides how a number is treated inside group groupId by three passes over the same
     * spellings. The first pass looks for an exact (non-wildcard) entry in the group. Unless
     * isAccept is true, the second pass checks whether the number is a contact. The third matches
     * wildcard prefixes using that contact flag. The first hit is returned, and null means no
     * entry matched. For example, if "0207946" is listed exactly, its BlockType is returned before
     * contacts or wildcards are consulted.
     */
    public static BlockType getNumberBlockType(String number,
            int groupId, boolean isAccept) {
        int i;
        BlockType returnType = null;
        PhoneNumber responseNumber = new PhoneNumber(number);
        String[] possibleNumberList = responseNumber.getPossibleNumber();

        if (null == possibleNumberList) {
            return null;
        }

        if (NumberListCache.identifier != 100) {
            NumberListCache.refreshMaps();
        }

        // 1. in the table
        for (i = 0; i < possibleNumberList.length; i++) {
            NumberInfo numberInfo = NumberListCache
                    .getMatchedNoWildcardNumberFromGroup(groupId,
                            possibleNumberList[i]);
            if (numberInfo != null) {
                returnType = new BlockType(numberInfo.mBlockType);
                return returnType;
            }
        }

        // Stays false when isAccept is true, so the contact lookup is skipped and wildcard
        // matching runs as for a non-contact.
        boolean isContact = false;
        // 2. in the contacts list
        if (!isAccept) {
            Contact contactInfo = getContactInfoForBlocking(number);
            if (contactInfo != null) {
                isContact = true;
            } else {
                isContact = false;
            }
        }

        // 3. wildcard
        for (i = 0; i < possibleNumberList.length; i++) {
            returnType = NumberListCache.isContainsWildcardPrefix(
                    possibleNumberList[i], isContact, groupId);
            if (null != returnType) {
                return returnType;
            }
        }

        // 4. unknown
        return returnType;
    }

    /**
     * A number counts as protected when it is in group 15, as the live number cache holds it.
     */
    public static boolean isProtected(String number) {
        return com.zalvazo.afirewall.inapp.cache.NumberListCache.init().isProtected(number);
    }

    /**
     * Returns the first non-empty label NumberListColumns holds for any spelling of the number, or
     * null when no spelling has one.
     */
    public static String getNumberLabelFromNumberList(String number) {
        PhoneNumber responseNumber = new PhoneNumber(number);

        // cache table
        String[] possibleNumberList = responseNumber.getPossibleNumber();
        if (null == possibleNumberList) {
            return null;
        }

        if (NumberListCache.identifier != 100) {
            NumberListCache.init();
        }

        for (int i = 0; i < possibleNumberList.length; i++) {
            String label = NumberListColumns.getNumberLabel(possibleNumberList[i]);
            if (!TextUtils.isEmpty(label)) {
                return label;
            }
        }
        return null;
    }
}
