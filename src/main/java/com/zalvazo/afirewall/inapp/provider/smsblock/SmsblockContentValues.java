/*
 * Collects column values for a smsblock row through chainable put methods and applies them with
 * update. update sends those values to the SmsblockColumns content URI, filtered by an optional
 * SmsblockSelection. Each putX stores its value in the inherited mContentValues under the matching
 * SmsblockColumns key and returns this, so several puts can be chained before the one update call.
 * The putXNull variants store an explicit null for their column instead of a value.
 */
package com.zalvazo.afirewall.inapp.provider.smsblock;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.provider.base.AbstractContentValues;

/**
 * 短信日志
 */
public class SmsblockContentValues extends AbstractContentValues {
	@Override
	public Uri uri() {
		// Fixed to the smsblock URI, and both update overloads send their writes here.
		return SmsblockColumns.CONTENT_URI;
	}

	/**
	 * Update row(s) using the values stored by this object and the given selection.
	 *
	 * @param contentResolver The content resolver to use.
	 * @param where The selection to use (can be null).
	 */
	public int update(ContentResolver contentResolver, SmsblockSelection where) {
		// A null where passes null for both the selection and its arguments, so no row filter is
		// sent. By ContentResolver convention that lets every row be updated, and the result is
		// the row count the provider reports.
		return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
	}

    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param context The context to use.
     * @param where The selection to use (can be null).
     */
    public int update(Context context, SmsblockSelection where) {
        // Same as the ContentResolver overload, except that it takes the resolver from the context
        // first.
        return context.getContentResolver().update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

	/**
	 * 手机号码
	 */
    public SmsblockContentValues putPhone(String value) {
		mContentValues.put(SmsblockColumns.PHONE, value);
		return this;
	}

	public SmsblockContentValues putPhoneNull() {
		// Writes an explicit null for the column. Leaving the key out instead would keep the
		// stored value untouched on update.
		mContentValues.putNull(SmsblockColumns.PHONE);
		return this;
	}

	/**
	 * 联系人名称
	 */
    public SmsblockContentValues putName(String value) {
		mContentValues.put(SmsblockColumns.NAME, value);
		return this;
	}

	public SmsblockContentValues putNameNull() {
		mContentValues.putNull(SmsblockColumns.NAME);
		return this;
	}

	/**
	 * 短信内容
	 */
    public SmsblockContentValues putBody(String value) {
		mContentValues.put(SmsblockColumns.BODY, value);
		return this;
	}

	public SmsblockContentValues putBodyNull() {
		mContentValues.putNull(SmsblockColumns.BODY);
		return this;
	}

	/**
	 * 短信主题
	 */
    public SmsblockContentValues putSubject(String value) {
		mContentValues.put(SmsblockColumns.SUBJECT, value);
		return this;
	}

	public SmsblockContentValues putSubjectNull() {
		mContentValues.putNull(SmsblockColumns.SUBJECT);
		return this;
	}

	/**
	 * 收到时间
	 */
    public SmsblockContentValues putTime(String value) {
		// The time is kept as a String rather than a number, matching getTime in SmsblockCursor.
		mContentValues.put(SmsblockColumns.TIME, value);
		return this;
	}

	public SmsblockContentValues putTimeNull() {
		mContentValues.putNull(SmsblockColumns.TIME);
		return this;
	}

    public SmsblockContentValues putNumbertype(Integer value) {
		mContentValues.put(SmsblockColumns.NUMBERTYPE, value);
		return this;
	}

	public SmsblockContentValues putNumbertypeNull() {
		mContentValues.putNull(SmsblockColumns.NUMBERTYPE);
		return this;
	}

    public SmsblockContentValues putMessagetype(Integer value) {
		mContentValues.put(SmsblockColumns.MESSAGETYPE, value);
		return this;
	}

	public SmsblockContentValues putMessagetypeNull() {
		mContentValues.putNull(SmsblockColumns.MESSAGETYPE);
		return this;
	}

    public SmsblockContentValues putMmsorsms(String value) {
		mContentValues.put(SmsblockColumns.MMSORSMS, value);
		return this;
	}

	public SmsblockContentValues putMmsorsmsNull() {
		mContentValues.putNull(SmsblockColumns.MMSORSMS);
		return this;
	}

    public SmsblockContentValues putTrimmednumber(String value) {
		mContentValues.put(SmsblockColumns.TRIMMEDNUMBER, value);
		return this;
	}

	public SmsblockContentValues putTrimmednumberNull() {
		mContentValues.putNull(SmsblockColumns.TRIMMEDNUMBER);
		return this;
	}
}
