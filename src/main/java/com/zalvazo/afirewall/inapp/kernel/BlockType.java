/*
 * Holds a call/message blocking choice as bit flags and answers which kinds of event it covers.
 * Bit 1 is calls and bit 2 is messages, so 3 means both and 0 means neither.
 */
package com.zalvazo.afirewall.inapp.kernel;

import android.content.Context;

import com.zalvazo.afirewall.inapp.R;

public class BlockType {
    public final static int BLOCKTYPE_CALL = 1;
    public final static int BLOCKTYPE_MESSAGE = 2;
    public final static int BLOCKTYPE_CALL_AND_MESSAGE = BLOCKTYPE_MESSAGE | BLOCKTYPE_CALL;

    /**
     * Starts at 0, which covers neither calls nor messages until a value is set.
     */
    int mType = 0;
    public BlockType() {}
    public BlockType(int type) {
        mType  = type;
    }
    public void setBlockType(int type) {
        mType = type;
    }

    public int getValue() {
        return mType;
    }

    public boolean isBlockCall() {
        return (mType & BLOCKTYPE_CALL) == BLOCKTYPE_CALL;
    }

    public boolean isBlockMessage() {
        return (mType & BLOCKTYPE_MESSAGE) == BLOCKTYPE_MESSAGE;
    }

    /**
     * True when either bit is set, which is the same as mType & 3 being non-zero.
     */
    public boolean isBlockCallOrSms() {
        return (mType & BLOCKTYPE_MESSAGE) == BLOCKTYPE_MESSAGE || (mType & BLOCKTYPE_CALL) == BLOCKTYPE_CALL;
    }

    /**
     * Needs both bits: 3 gives true, while 1 or 2 give false.
     */
    public boolean isBlockCallAndSms() {
        return (mType & BLOCKTYPE_CALL_AND_MESSAGE) == BLOCKTYPE_CALL_AND_MESSAGE;
    }

    /**
     * Builds the block label followed by the covered kinds in parentheses, joining call and
     * message with one space when both are set; type 0 yields the label with empty parentheses.
     */
    public String toString(final Context context) {
        StringBuilder ret = new StringBuilder();
        boolean bCall = isBlockCall();
        String block = context.getResources().getString(R.string.action_block);
        ret.append(block);
        ret.append("(");
        if (bCall) {
            String call = context.getResources().getString(R.string.call);
            bCall = true;
            ret.append(call);
        }
        if (isBlockMessage()) {
            String sms = context.getResources().getString(R.string.message);
            if (bCall) {
                ret.append(" ");
            }
            ret.append(sms);
        }
        ret.append(")");

        return ret.toString();
    }
}
