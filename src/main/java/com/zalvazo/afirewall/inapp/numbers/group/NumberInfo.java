/*
 * Plain holder for one number-list entry: its database id, number, block type, label, group id,
 * number format and apply-for-contacts flag.
 */
package com.zalvazo.afirewall.inapp.numbers.group;

public class NumberInfo {
    public int mIdInDatabase;
    public static final int mMemberVariableNumber = 7;
    public String mNumber;
    public int mBlockType;
    public String mLabel;
    public int mGroupId;
    public int mNumberFormat;
    public int mIsApplyForContacts;
}
