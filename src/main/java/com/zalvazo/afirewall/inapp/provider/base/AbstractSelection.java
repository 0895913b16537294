package com.zalvazo.afirewall.inapp.provider.base;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * Base of the generated {@code *Selection} classes: builds a where clause with {@code ?}
 * placeholders and its arguments, and an order. Conditions follow each other as written; the
 * caller puts {@link #and()} or {@link #or()} between them.
 */
public abstract class AbstractSelection<T extends AbstractSelection<?>> {
    private static final String EQ = "=?";
    private static final String PAREN_OPEN = "(";
    private static final String PAREN_CLOSE = ")";
    private static final String AND = " AND ";
    private static final String OR = " OR ";
    private static final String IS_NULL = " IS NULL";
    private static final String IS_NOT_NULL = " IS NOT NULL";
    private static final String IN = " IN (";
    private static final String NOT_IN = " NOT IN (";
    private static final String COMMA = ",";
    private static final String GT = ">?";
    private static final String LT = "<?";
    private static final String GT_EQ = ">=?";
    private static final String LT_EQ = "<=?";
    private static final String NOT_EQ = "<>?";
    private static final String LIKE = " LIKE ?";
    private static final String DESC = " DESC";

    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<String>();
    private final StringBuilder mOrderBy = new StringBuilder();

    protected abstract Uri baseUri();

    protected void addEquals(String column, Object[] value) {
        addIn(column, value, EQ, IS_NULL, IN);
    }

    protected void addNotEquals(String column, Object[] value) {
        addIn(column, value, NOT_EQ, IS_NOT_NULL, NOT_IN);
    }

    /**
     * One value gives {@code column=?}, several give {@code column IN (?,?)}, a null value gives
     * {@code column IS NULL} (the "not" forms likewise).
     */
    private void addIn(String column, Object[] value, String one, String isNull, String in) {
        mSelection.append(column);
        if (value == null) {
            // Single null argument
            mSelection.append(isNull);
        } else if (value.length > 1) {
            mSelection.append(in);
            for (int i = 0; i < value.length; i++) {
                mSelection.append("?");
                if (i < value.length - 1) {
                    mSelection.append(COMMA);
                }
                mSelectionArgs.add(valueOf(value[i]));
            }
            mSelection.append(PAREN_CLOSE);
        } else {
            if (value.length == 0 || value[0] == null) {
                mSelection.append(isNull);
            } else {
                mSelection.append(one);
                mSelectionArgs.add(valueOf(value[0]));
            }
        }
    }

    protected void addLike(String column, String[] values) {
        addLike(column, values, "", "");
    }

    protected void addContains(String column, String[] values) {
        addLike(column, values, "%", "%");
    }

    protected void addStartsWith(String column, String[] values) {
        addLike(column, values, "", "%");
    }

    protected void addEndsWith(String column, String[] values) {
        addLike(column, values, "%", "");
    }

    /**
     * Several values are joined with OR inside parentheses.
     */
    private void addLike(String column, String[] values, String before, String after) {
        mSelection.append(PAREN_OPEN);
        for (int i = 0; i < values.length; i++) {
            mSelection.append(column);
            mSelection.append(LIKE);
            mSelectionArgs.add(before + values[i] + after);
            if (i < values.length - 1) {
                mSelection.append(OR);
            }
        }
        mSelection.append(PAREN_CLOSE);
    }

    protected void addGreaterThan(String column, Object value) {
        addCompare(column, GT, value);
    }

    protected void addGreaterThanOrEquals(String column, Object value) {
        addCompare(column, GT_EQ, value);
    }

    protected void addLessThan(String column, Object value) {
        addCompare(column, LT, value);
    }

    protected void addLessThanOrEquals(String column, Object value) {
        addCompare(column, LT_EQ, value);
    }

    private void addCompare(String column, String op, Object value) {
        mSelection.append(column);
        mSelection.append(op);
        mSelectionArgs.add(valueOf(value));
    }

    private String valueOf(Object obj) {
        if (obj instanceof Boolean) {
            // SQLite stores booleans as 0 and 1
            return (Boolean) obj ? "1" : "0";
        }
        return String.valueOf(obj);
    }

    @SuppressWarnings("unchecked")
    public T and() {
        mSelection.append(AND);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T or() {
        mSelection.append(OR);
        return (T) this;
    }

    protected Object[] toObjectArray(int... array) {
        Object[] res = new Object[array.length];
        for (int i = 0; i < array.length; i++) {
            res[i] = array[i];
        }
        return res;
    }

    protected Object[] toObjectArray(long... array) {
        Object[] res = new Object[array.length];
        for (int i = 0; i < array.length; i++) {
            res[i] = array[i];
        }
        return res;
    }

    /**
     * Returns the {@code selection} argument to pass to the {@code ContentResolver} methods, or
     * null when there is no condition.
     */
    public String sel() {
        return mSelection.length() > 0 ? mSelection.toString() : null;
    }

    /**
     * Returns the {@code selectionArgs} argument to pass to the {@code ContentResolver} methods,
     * or null when there are none.
     */
    public String[] args() {
        int size = mSelectionArgs.size();
        if (size == 0) return null;
        return mSelectionArgs.toArray(new String[size]);
    }

    /**
     * Returns the {@code sortOrder} argument to pass to the {@code ContentResolver} methods, or
     * null when no order was set.
     */
    public String order() {
        return mOrderBy.length() > 0 ? mOrderBy.toString() : null;
    }

    /**
     * Returns the {@code uri} argument to pass to the {@code ContentResolver} methods.
     */
    public Uri uri() {
        return baseUri();
    }

    /**
     * Adds an order; several orders apply in the sequence they were added.
     */
    @SuppressWarnings("unchecked")
    public T orderBy(String column, boolean desc) {
        if (mOrderBy.length() > 0) mOrderBy.append(COMMA);
        mOrderBy.append(column);
        if (desc) mOrderBy.append(DESC);
        return (T) this;
    }

    /**
     * Deletes the rows that this selection matches, and returns how many there were.
     */
    public int delete(ContentResolver contentResolver) {
        return contentResolver.delete(uri(), sel(), args());
    }

    public int delete(Context context) {
        return delete(context.getContentResolver());
    }
}
