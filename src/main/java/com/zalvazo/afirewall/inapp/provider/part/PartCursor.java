/*
 * Wraps a Cursor over the part table and exposes each column of the current row through the
 * PartModel getters, reading by column name via the base class helpers. Callers move the cursor
 * themselves and then call the getters for the row it is on. Each getter returns null when its
 * column is NULL, except getId, which throws.
 */
package com.zalvazo.afirewall.inapp.provider.part;

import android.database.Cursor;

import com.zalvazo.afirewall.inapp.provider.base.AbstractCursor;

/**
 * Cursor wrapper for the {@code part} table.
 */
public class PartCursor extends AbstractCursor implements PartModel {
    public PartCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Primary key.
     */
    @Override
    public long getId() {
        // _id is declared non-null in the model, so a NULL here is treated as a broken row. A
        // NullPointerException with an explanatory message is thrown rather than unboxing null
        // into a long.
        Long res = getLongOrNull("_id");
        if (res == null)
            throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    @Override
    public Integer getMid() {
        // Returns the Integer as stored, null included, so callers must check it before unboxing
        // to int.
        Integer res = getIntegerOrNull("mid");
        return res;
    }

    @Override
    public Integer getSeq() {
        Integer res = getIntegerOrNull("seq");
        return res;
    }

    @Override
    public String getCt() {
        String res = getStringOrNull("ct");
        return res;
    }

    @Override
    public String getName() {
        String res = getStringOrNull("name");
        return res;
    }

    @Override
    public Integer getChset() {
        Integer res = getIntegerOrNull("chset");
        return res;
    }

    @Override
    public String getCd() {
        String res = getStringOrNull("cd");
        return res;
    }

    @Override
    public String getFn() {
        String res = getStringOrNull("fn");
        return res;
    }

    @Override
    public String getCid() {
        String res = getStringOrNull("cid");
        return res;
    }

    @Override
    public String getCl() {
        String res = getStringOrNull("cl");
        return res;
    }

    @Override
    public Integer getCttS() {
        Integer res = getIntegerOrNull("ctt_s");
        return res;
    }

    @Override
    public String getCttT() {
        String res = getStringOrNull("ctt_t");
        return res;
    }

    @Override
    public String getData() {
        // Reads the _data column, the same key that PartContentValues.putData writes.
        String res = getStringOrNull("_data");
        return res;
    }

    @Override
    public String getText() {
        String res = getStringOrNull("text");
        return res;
    }
}
