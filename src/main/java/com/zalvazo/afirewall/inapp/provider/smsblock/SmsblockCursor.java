/*
 * Wraps a query Cursor and reads the smsblock columns of the current row by name through the
 * AbstractCursor helpers, which gives the SmsblockModel getters. The caller moves the cursor, and
 * each getter reads whatever row the cursor is on at the time.
 */
package com.zalvazo.afirewall.inapp.provider.smsblock;

import android.database.Cursor;

import com.zalvazo.afirewall.inapp.provider.base.AbstractCursor;

/**
 * 短信日志
 */
public class SmsblockCursor extends AbstractCursor implements SmsblockModel {
	public SmsblockCursor(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Primary key.
	 */
	@Override
	public long getId() {
		Long res = getLongOrNull(SmsblockColumns._ID);
		// _id is the one column treated as required here: a null value throws instead of being
		// returned.
		if (res == null)
			throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
		return res;
	}

	/**
	 * 手机号码
	 */
	@Override
	public String getPhone() {
		// Unlike getId, there is no null check, so a null from getStringOrNull goes straight to
		// the caller.
		String res = getStringOrNull(SmsblockColumns.PHONE);
		return res;
	}

	/**
	 * 联系人名称
	 */
	@Override
	public String getName() {
		String res = getStringOrNull(SmsblockColumns.NAME);
		return res;
	}

	/**
	 * 短信内容
	 */
	@Override
	public String getBody() {
		String res = getStringOrNull(SmsblockColumns.BODY);
		return res;
	}

	/**
	 * 短信主题
	 */
	@Override
	public String getSubject() {
		String res = getStringOrNull(SmsblockColumns.SUBJECT);
		return res;
	}

	/**
	 * 收到时间
	 */
	@Override
	public String getTime() {
		String res = getStringOrNull(SmsblockColumns.TIME);
		return res;
	}

	@Override
	public Integer getNumbertype() {
		// Returns a boxed Integer so that a missing value can come back as null.
		Integer res = getIntegerOrNull(SmsblockColumns.NUMBERTYPE);
		return res;
	}

	@Override
	public Integer getMessagetype() {
		Integer res = getIntegerOrNull(SmsblockColumns.MESSAGETYPE);
		return res;
	}

	@Override
	public String getMmsorsms() {
		String res = getStringOrNull(SmsblockColumns.MMSORSMS);
		return res;
	}

	@Override
	public String getTrimmednumber() {
		String res = getStringOrNull(SmsblockColumns.TRIMMEDNUMBER);
		return res;
	}
}
