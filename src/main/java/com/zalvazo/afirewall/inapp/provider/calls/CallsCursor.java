package com.zalvazo.afirewall.inapp.provider.calls;

import android.database.Cursor;

import com.zalvazo.afirewall.inapp.provider.base.AbstractCursor;

/**
 * The contents of the "calls" table.
 */
public class CallsCursor extends AbstractCursor implements CallsModel {
    /**
     * Wraps the given cursor, and every getter reads from its current row.
     */
    public CallsCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Primary key.
     * Cannot be {@code null}.
     */
    @Override
    public long getId() {
        // The id is required, so a null _id throws instead of being returned as null.
        Long res = getLongOrNull(CallsColumns._ID);
        if (res == null)
            throw new NullPointerException("The value of '" + CallsColumns._ID + "' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * Get the {@code number} value.
     * Can be {@code null}.
     */
    @Override
    public String getNumber() {
        String res = null;
        // If the lower-case lookup throws, the upper-case name, here "NUMBER", is tried. An
        // exception from that second lookup reaches the caller.
        try {
            res = getStringOrNull(CallsColumns.NUMBER);
        } catch (Exception ignored) {
            res = getStringOrNull(CallsColumns.NUMBER.toUpperCase());
        }
        return res;
    }

    /**
     * Get the {@code date} value.
     * Can be {@code null}.
     */
    @Override
    public Long getDate() {
        Long res = null;
        try {
            // Same upper-case fallback as getNumber, here with "DATE".
            res = getLongOrNull(CallsColumns.DATE);
        } catch (Exception ignored) {
            res = getLongOrNull(CallsColumns.DATE.toUpperCase());
        }
        return res;
    }

    /**
     * Get the {@code duration} value.
     * Can be {@code null}.
     */
    @Override
    public Integer getDuration() {
        // Unlike number, date and new, this has no upper-case fallback, so a failed lookup reaches
        // the caller directly.
        Integer res = getIntegerOrNull(CallsColumns.DURATION);
        return res;
    }

    /**
     * Get the {@code type} value.
     * Can be {@code null}.
     */
    @Override
    public Integer getType() {
        Integer res = getIntegerOrNull(CallsColumns.TYPE);
        return res;
    }

    /**
     * Get the {@code new} value.
     * Can be {@code null}.
     */
    @Override
    public Integer getNew() {
        Integer res = null;
        try {
            // Same upper-case fallback as getNumber, here with "NEW".
            res = getIntegerOrNull(CallsColumns.NEW);
        } catch (Exception ignored) {
            res = getIntegerOrNull(CallsColumns.NEW.toUpperCase());
        }
        return res;
    }

    /**
     * Get the {@code name} value.
     * Can be {@code null}.
     */
    @Override
    public String getName() {
        String res = getStringOrNull(CallsColumns.NAME);
        return res;
    }

    /**
     * Get the {@code numbertype} value.
     * Can be {@code null}.
     */
    @Override
    public Integer getNumbertype() {
        Integer res = getIntegerOrNull(CallsColumns.NUMBERTYPE);
        return res;
    }

    /**
     * Get the {@code numberlabel} value.
     * Can be {@code null}.
     */
    @Override
    public String getNumberlabel() {
        String res = getStringOrNull(CallsColumns.NUMBERLABEL);
        return res;
    }

    /**
     * Get the {@code logtype} value.
     * Can be {@code null}.
     */
    @Override
    public String getLogtype() {
        String res = getStringOrNull(CallsColumns.LOGTYPE);
        return res;
    }
}
