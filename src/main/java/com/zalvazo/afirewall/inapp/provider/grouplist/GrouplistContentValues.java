package com.zalvazo.afirewall.inapp.provider.grouplist;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.provider.base.AbstractContentValues;

/**
 * Content values wrapper for the {@code grouplist} table.
 */
public class GrouplistContentValues extends AbstractContentValues {
    /**
     * Both update overloads write to this URI.
     */
    @Override
    public Uri uri() {
        return GrouplistColumns.CONTENT_URI;
    }


    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param contentResolver The content resolver to use.
     * @param where The selection to use.
     */
    public int update(ContentResolver contentResolver, GrouplistSelection where) {
        // A null where passes null for both the selection and its args, so the update is not
        // limited to any rows.
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param context The context to use.
     * @param where The selection to use.
     */
    public int update(Context context, GrouplistSelection where) {
        ContentResolver contentResolver = context.getContentResolver();
        // Same as the ContentResolver overload, but resolves through the context.
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    /**
     * group_title is the only column here that rejects null, and it has no Null setter. This
     * matches GrouplistCursor.getGroupTitle, which throws on a stored null.
     */
    public GrouplistContentValues putGroupTitle(String value) {
        if (value == null) {
            throw new IllegalArgumentException("groupTitle must not be null");
        }
        mContentValues.put(GrouplistColumns.GROUP_TITLE, value);
        return this;
    }


    /**
     * Passing null here stores SQL NULL, the same as putGroupAccountNameNull.
     */
    public GrouplistContentValues putGroupAccountName(String value) {
        mContentValues.put(GrouplistColumns.GROUP_ACCOUNT_NAME, value);
        return this;
    }

    public GrouplistContentValues putGroupAccountNameNull() {
        mContentValues.putNull(GrouplistColumns.GROUP_ACCOUNT_NAME);
        return this;
    }


    /**
     * Boxed Integer, so null is accepted and stored as NULL.
     */
    public GrouplistContentValues putGroupAccountType(Integer value) {
        mContentValues.put(GrouplistColumns.GROUP_ACCOUNT_TYPE, value);
        return this;
    }

    public GrouplistContentValues putGroupAccountTypeNull() {
        mContentValues.putNull(GrouplistColumns.GROUP_ACCOUNT_TYPE);
        return this;
    }


    public GrouplistContentValues putGroupSize(Integer value) {
        mContentValues.put(GrouplistColumns.GROUP_SIZE, value);
        return this;
    }

    public GrouplistContentValues putGroupSizeNull() {
        mContentValues.putNull(GrouplistColumns.GROUP_SIZE);
        return this;
    }

    /**
     * Writes the row key directly. In an update this changes the _id of every matched row.
     */
    public GrouplistContentValues putId(int value) {
        mContentValues.put(GrouplistColumns._ID, value);
        return this;
    }

}
