package com.zalvazo.afirewall.inapp.provider.numberlist;

import android.database.Cursor;

import com.zalvazo.afirewall.inapp.provider.base.AbstractCursor;

/**
 * Cursor wrapper for the {@code numberlist} table.
 */
public class NumberlistCursor extends AbstractCursor implements NumberlistModel {
    /**
     * Getters look columns up by name, so the wrapped query's projection must include every column
     * that is read.
     */
    public NumberlistCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public long getId() {
        // _id is required. A stored null throws a NullPointerException naming the column.
        Long res = getLongOrNull(NumberlistColumns._ID);
        if (res == null)
            throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * Get the {@code number} value.
     * Cannot be {@code null}.
     */
    @Override
    public String getNumber() {
        // number is required. A stored null throws instead of returning null.
        String res = getStringOrNull(NumberlistColumns.NUMBER);
        if (res == null)
            throw new NullPointerException("The value of 'number' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * Get the {@code groupid} value.
     * Cannot be {@code null}.
     */
    @Override
    public int getGroupid() {
        // The value is read as a boxed Integer and checked before it is unboxed into the int
        // return. A NULL groupid therefore fails with a message naming the column, not with a bare
        // unboxing error. blocktype and numberformat follow the same rule.
        Integer res = getIntegerOrNull(NumberlistColumns.GROUPID);
        if (res == null)
            throw new NullPointerException("The value of 'groupid' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * Get the {@code blocktype} value.
     * Cannot be {@code null}.
     */
    @Override
    public int getBlocktype() {
        Integer res = getIntegerOrNull(NumberlistColumns.BLOCKTYPE);
        if (res == null)
            throw new NullPointerException("The value of 'blocktype' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * Get the {@code numberformat} value.
     * Cannot be {@code null}.
     */
    @Override
    public int getNumberformat() {
        Integer res = getIntegerOrNull(NumberlistColumns.NUMBERFORMAT);
        if (res == null)
            throw new NullPointerException("The value of 'numberformat' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * Get the {@code isapplyforcontacts} value.
     * Can be {@code null}.
     */
    @Override
    public Integer getIsapplyforcontacts() {
        // Optional. A NULL comes back as null, not 0.
        Integer res = getIntegerOrNull(NumberlistColumns.ISAPPLYFORCONTACTS);
        return res;
    }

    /**
     * Get the {@code label} value.
     * Can be {@code null}.
     */
    @Override
    public String getLabel() {
        // Optional. A NULL comes back as null.
        String res = getStringOrNull(NumberlistColumns.LABEL);
        return res;
    }
}
