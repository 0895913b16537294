package com.zalvazo.afirewall.inapp.provider.grouplist;

import android.database.Cursor;

import com.zalvazo.afirewall.inapp.provider.base.AbstractCursor;

/**
 * Cursor wrapper for the {@code grouplist} table.
 */
public class GrouplistCursor extends AbstractCursor implements GrouplistModel {
    /**
     * Getters look columns up by name, so the wrapped query's projection must include every column
     * that is read.
     */
    public GrouplistCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public long getId() {
        // _id and group_title are required. A stored null throws a NullPointerException naming the
        // column instead of returning null. The other three getters pass null through.
        Long res = getLongOrNull(GrouplistColumns._ID);
        if (res == null)
            throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * Get the {@code groupTitle} value.
     * Cannot be {@code null}.
     */
    @Override
    public String getGroupTitle() {
        String res = getStringOrNull(GrouplistColumns.GROUP_TITLE);
        if (res == null)
            throw new NullPointerException("The value of 'group_title' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * Get the {@code group_account_name} value.
     * Can be {@code null}.
     */
    @Override
    public String getGroupAccountName() {
        String res = getStringOrNull(GrouplistColumns.GROUP_ACCOUNT_NAME);
        return res;
    }

    /**
     * Get the {@code group_account_type} value.
     * Can be {@code null}.
     */
    @Override
    public Integer getGroupAccountType() {
        // Returns a boxed Integer, so a NULL account type comes back as null, not 0.
        Integer res = getIntegerOrNull(GrouplistColumns.GROUP_ACCOUNT_TYPE);
        return res;
    }

    /**
     * Get the {@code group_size} value.
     * Can be {@code null}.
     */
    @Override
    public Integer getGroupSize() {
        Integer res = getIntegerOrNull(GrouplistColumns.GROUP_SIZE);
        return res;
    }
}
