/*
 * Builds a filter and sort order for smsblock rows through chained methods, then runs it with
 * query against the smsblock content URI and wraps the result in a SmsblockCursor. Every filter
 * method passes a SmsblockColumns key and its values to an inherited add helper and returns this,
 * so the conditions build up on one object, and each orderByX call adds a sort key the same way.
 * sel(), args() and order() then give that state to query. SmsblockContentValues.update reads
 * sel() and args() from the same kind of object, so one selection can drive both reads and writes.
 */
package com.zalvazo.afirewall.inapp.provider.smsblock;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.provider.base.AbstractSelection;

/**
 * 短信日志
 */
public class SmsblockSelection extends AbstractSelection<SmsblockSelection> {
	/**
	 * Ties this selection to the URI of the smsblock table.
	 */
	@Override
	protected Uri baseUri() {
		return SmsblockColumns.CONTENT_URI;
	}

	/**
	 * Query the given content resolver using this selection.
	 *
	 * @param contentResolver The content resolver to query.
	 * @param projection A list of which columns to return. Passing null will return all columns, which is inefficient.
	 * @return A {@code SmsblockCursor} object, which is positioned before the first entry, or null.
	 */
	public SmsblockCursor query(ContentResolver contentResolver, String[] projection) {
		// The selection text, its arguments and the sort order all come from the state that the
		// filter and orderBy calls built up, so those calls must be made before query.
		Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), order());
		// A null result is returned as null, so callers must check for it before reading; any
		// other Cursor is wrapped to give typed getters.
		if (cursor == null) return null;
		return new SmsblockCursor(cursor);
	}


    /**
     * Equivalent of calling {@code query(contentResolver, null)}.
     */
    public SmsblockCursor query(ContentResolver contentResolver) {
        return query(contentResolver, null);
    }


    /**
     * Query the given context using this selection.
     *
     * @param context The context to query.
     * @param projection A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @return A {@code SmsblockCursor} object, which is positioned before the first entry, or null.
     */
    public SmsblockCursor query(Context context, String[] projection) {
        // Same steps as the ContentResolver overload, with the resolver taken from the context.
        Cursor cursor = context.getContentResolver().query(uri(), projection, sel(), args(), order());
        if (cursor == null) return null;
        return new SmsblockCursor(cursor);
    }

    /**
     * Equivalent of calling {@code query(context, null)}.
     */
    public SmsblockCursor query(Context context) {
        return query(context, null);
    }

	public SmsblockSelection id(long... value) {
		// _id is qualified with the table name, in the same form as DEFAULT_ORDER, so it names
		// this table's key even when another table in a join also has an _id. The long values go
		// through toObjectArray before reaching addEquals.
		addEquals(SmsblockColumns.TABLE_NAME + "." + SmsblockColumns._ID, toObjectArray(value));
		return this;
	}

	public SmsblockSelection idNot(long... value) {
		// Negated counterpart of id, using the same qualified column name.
		addNotEquals(SmsblockColumns.TABLE_NAME + "." + SmsblockColumns._ID, toObjectArray(value));
		return this;
	}

				public SmsblockSelection orderById(boolean desc) {
			// desc chooses descending order, and the no-argument form below sorts ascending.
			orderBy(SmsblockColumns.TABLE_NAME + "." + SmsblockColumns._ID, desc);
			return this;
		}

		public SmsblockSelection orderById() {
			return orderById(false);
		}

	public SmsblockSelection phone(String... value) {
		// Unlike _id, the other columns are passed unqualified. The varargs array goes to
		// addEquals as it is.
		addEquals(SmsblockColumns.PHONE, value);
		return this;
	}

	public SmsblockSelection phoneNot(String... value) {
		addNotEquals(SmsblockColumns.PHONE, value);
		return this;
	}

	public SmsblockSelection phoneLike(String... value) {
		// The Like, Contains, StartsWith and EndsWith variants differ only in which inherited
		// helper receives the values for the column.
		addLike(SmsblockColumns.PHONE, value);
		return this;
	}

	public SmsblockSelection phoneContains(String... value) {
		addContains(SmsblockColumns.PHONE, value);
		return this;
	}

	public SmsblockSelection phoneStartsWith(String... value) {
		addStartsWith(SmsblockColumns.PHONE, value);
		return this;
	}

	public SmsblockSelection phoneEndsWith(String... value) {
		addEndsWith(SmsblockColumns.PHONE, value);
		return this;
	}

				public SmsblockSelection orderByPhone(boolean desc) {
			orderBy(SmsblockColumns.PHONE, desc);
			return this;
		}

		public SmsblockSelection orderByPhone() {
			// Calls orderBy with false directly rather than going through orderByPhone(false), and
			// the result is the same ascending sort.
			orderBy(SmsblockColumns.PHONE, false);
			return this;
		}

	public SmsblockSelection name(String... value) {
		addEquals(SmsblockColumns.NAME, value);
		return this;
	}

	public SmsblockSelection nameNot(String... value) {
		addNotEquals(SmsblockColumns.NAME, value);
		return this;
	}

	public SmsblockSelection nameLike(String... value) {
		addLike(SmsblockColumns.NAME, value);
		return this;
	}

	public SmsblockSelection nameContains(String... value) {
		addContains(SmsblockColumns.NAME, value);
		return this;
	}

	public SmsblockSelection nameStartsWith(String... value) {
		addStartsWith(SmsblockColumns.NAME, value);
		return this;
	}

	public SmsblockSelection nameEndsWith(String... value) {
		addEndsWith(SmsblockColumns.NAME, value);
		return this;
	}

				public SmsblockSelection orderByName(boolean desc) {
			orderBy(SmsblockColumns.NAME, desc);
			return this;
		}

		public SmsblockSelection orderByName() {
			orderBy(SmsblockColumns.NAME, false);
			return this;
		}

	public SmsblockSelection body(String... value) {
		addEquals(SmsblockColumns.BODY, value);
		return this;
	}

	public SmsblockSelection bodyNot(String... value) {
		addNotEquals(SmsblockColumns.BODY, value);
		return this;
	}

	public SmsblockSelection bodyLike(String... value) {
		addLike(SmsblockColumns.BODY, value);
		return this;
	}

	public SmsblockSelection bodyContains(String... value) {
		addContains(SmsblockColumns.BODY, value);
		return this;
	}

	public SmsblockSelection bodyStartsWith(String... value) {
		addStartsWith(SmsblockColumns.BODY, value);
		return this;
	}

	public SmsblockSelection bodyEndsWith(String... value) {
		addEndsWith(SmsblockColumns.BODY, value);
		return this;
	}

				public SmsblockSelection orderByBody(boolean desc) {
			orderBy(SmsblockColumns.BODY, desc);
			return this;
		}

		public SmsblockSelection orderByBody() {
			orderBy(SmsblockColumns.BODY, false);
			return this;
		}

	public SmsblockSelection subject(String... value) {
		addEquals(SmsblockColumns.SUBJECT, value);
		return this;
	}

	public SmsblockSelection subjectNot(String... value) {
		addNotEquals(SmsblockColumns.SUBJECT, value);
		return this;
	}

	public SmsblockSelection subjectLike(String... value) {
		addLike(SmsblockColumns.SUBJECT, value);
		return this;
	}

	public SmsblockSelection subjectContains(String... value) {
		addContains(SmsblockColumns.SUBJECT, value);
		return this;
	}

	public SmsblockSelection subjectStartsWith(String... value) {
		addStartsWith(SmsblockColumns.SUBJECT, value);
		return this;
	}

	public SmsblockSelection subjectEndsWith(String... value) {
		addEndsWith(SmsblockColumns.SUBJECT, value);
		return this;
	}

				public SmsblockSelection orderBySubject(boolean desc) {
			orderBy(SmsblockColumns.SUBJECT, desc);
			return this;
		}

		public SmsblockSelection orderBySubject() {
			orderBy(SmsblockColumns.SUBJECT, false);
			return this;
		}

	public SmsblockSelection time(String... value) {
		// Time is held as a String, so it gets only the text filters. Unlike numbertype, it has no
		// Gt or Lt comparisons.
		addEquals(SmsblockColumns.TIME, value);
		return this;
	}

	public SmsblockSelection timeNot(String... value) {
		addNotEquals(SmsblockColumns.TIME, value);
		return this;
	}

	public SmsblockSelection timeLike(String... value) {
		addLike(SmsblockColumns.TIME, value);
		return this;
	}

	public SmsblockSelection timeContains(String... value) {
		addContains(SmsblockColumns.TIME, value);
		return this;
	}

	public SmsblockSelection timeStartsWith(String... value) {
		addStartsWith(SmsblockColumns.TIME, value);
		return this;
	}

	public SmsblockSelection timeEndsWith(String... value) {
		addEndsWith(SmsblockColumns.TIME, value);
		return this;
	}

				public SmsblockSelection orderByTime(boolean desc) {
			orderBy(SmsblockColumns.TIME, desc);
			return this;
		}

		public SmsblockSelection orderByTime() {
			orderBy(SmsblockColumns.TIME, false);
			return this;
		}

	public SmsblockSelection numbertype(Integer... value) {
		// The equality filters take Integer varargs, while the comparison methods below take a
		// single primitive int, so each comparison needs a concrete value and cannot be given
		// null.
		addEquals(SmsblockColumns.NUMBERTYPE, value);
		return this;
	}

	public SmsblockSelection numbertypeNot(Integer... value) {
		addNotEquals(SmsblockColumns.NUMBERTYPE, value);
		return this;
	}

	public SmsblockSelection numbertypeGt(int value) {
		// A strict bound: numbertypeGt(2) leaves out rows whose value is 2, while
		// numbertypeGtEq(2) keeps them.
		addGreaterThan(SmsblockColumns.NUMBERTYPE, value);
		return this;
	}

	public SmsblockSelection numbertypeGtEq(int value) {
		addGreaterThanOrEquals(SmsblockColumns.NUMBERTYPE, value);
		return this;
	}

	public SmsblockSelection numbertypeLt(int value) {
		addLessThan(SmsblockColumns.NUMBERTYPE, value);
		return this;
	}

	public SmsblockSelection numbertypeLtEq(int value) {
		addLessThanOrEquals(SmsblockColumns.NUMBERTYPE, value);
		return this;
	}

				public SmsblockSelection orderByNumbertype(boolean desc) {
			orderBy(SmsblockColumns.NUMBERTYPE, desc);
			return this;
		}

		public SmsblockSelection orderByNumbertype() {
			orderBy(SmsblockColumns.NUMBERTYPE, false);
			return this;
		}

	public SmsblockSelection messagetype(Integer... value) {
		// The same set of filters as numbertype, applied to the messagetype column.
		addEquals(SmsblockColumns.MESSAGETYPE, value);
		return this;
	}

	public SmsblockSelection messagetypeNot(Integer... value) {
		addNotEquals(SmsblockColumns.MESSAGETYPE, value);
		return this;
	}

	public SmsblockSelection messagetypeGt(int value) {
		addGreaterThan(SmsblockColumns.MESSAGETYPE, value);
		return this;
	}

	public SmsblockSelection messagetypeGtEq(int value) {
		addGreaterThanOrEquals(SmsblockColumns.MESSAGETYPE, value);
		return this;
	}

	public SmsblockSelection messagetypeLt(int value) {
		addLessThan(SmsblockColumns.MESSAGETYPE, value);
		return this;
	}

	public SmsblockSelection messagetypeLtEq(int value) {
		addLessThanOrEquals(SmsblockColumns.MESSAGETYPE, value);
		return this;
	}

				public SmsblockSelection orderByMessagetype(boolean desc) {
			orderBy(SmsblockColumns.MESSAGETYPE, desc);
			return this;
		}

		public SmsblockSelection orderByMessagetype() {
			orderBy(SmsblockColumns.MESSAGETYPE, false);
			return this;
		}

	public SmsblockSelection mmsorsms(String... value) {
		// mmsorsms is a String column, so it gets the same text filters as phone.
		addEquals(SmsblockColumns.MMSORSMS, value);
		return this;
	}

	public SmsblockSelection mmsorsmsNot(String... value) {
		addNotEquals(SmsblockColumns.MMSORSMS, value);
		return this;
	}

	public SmsblockSelection mmsorsmsLike(String... value) {
		addLike(SmsblockColumns.MMSORSMS, value);
		return this;
	}

	public SmsblockSelection mmsorsmsContains(String... value) {
		addContains(SmsblockColumns.MMSORSMS, value);
		return this;
	}

	public SmsblockSelection mmsorsmsStartsWith(String... value) {
		addStartsWith(SmsblockColumns.MMSORSMS, value);
		return this;
	}

	public SmsblockSelection mmsorsmsEndsWith(String... value) {
		addEndsWith(SmsblockColumns.MMSORSMS, value);
		return this;
	}

				public SmsblockSelection orderByMmsorsms(boolean desc) {
			orderBy(SmsblockColumns.MMSORSMS, desc);
			return this;
		}

		public SmsblockSelection orderByMmsorsms() {
			orderBy(SmsblockColumns.MMSORSMS, false);
			return this;
		}

	public SmsblockSelection trimmednumber(String... value) {
		// trimmednumber has the same text filters as phone, applied to its own column.
		addEquals(SmsblockColumns.TRIMMEDNUMBER, value);
		return this;
	}

	public SmsblockSelection trimmednumberNot(String... value) {
		addNotEquals(SmsblockColumns.TRIMMEDNUMBER, value);
		return this;
	}

	public SmsblockSelection trimmednumberLike(String... value) {
		addLike(SmsblockColumns.TRIMMEDNUMBER, value);
		return this;
	}

	public SmsblockSelection trimmednumberContains(String... value) {
		addContains(SmsblockColumns.TRIMMEDNUMBER, value);
		return this;
	}

	public SmsblockSelection trimmednumberStartsWith(String... value) {
		addStartsWith(SmsblockColumns.TRIMMEDNUMBER, value);
		return this;
	}

	public SmsblockSelection trimmednumberEndsWith(String... value) {
		addEndsWith(SmsblockColumns.TRIMMEDNUMBER, value);
		return this;
	}

				public SmsblockSelection orderByTrimmednumber(boolean desc) {
			orderBy(SmsblockColumns.TRIMMEDNUMBER, desc);
			return this;
		}

		public SmsblockSelection orderByTrimmednumber() {
			// Sorts ascending on trimmednumber; the boolean form above allows a descending sort.
			orderBy(SmsblockColumns.TRIMMEDNUMBER, false);
			return this;
		}

}
