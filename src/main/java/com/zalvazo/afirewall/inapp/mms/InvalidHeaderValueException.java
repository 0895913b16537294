/*
 * Checked MMS exception for a bad PDU header value, built with or without a detail message.
 */
package com.zalvazo.afirewall.inapp.mms;

import com.google.android.mms.MmsException;

public class InvalidHeaderValueException extends MmsException {
	private static final long serialVersionUID = -2053384496042052262L;

	public InvalidHeaderValueException() {
        super();
    }

    public InvalidHeaderValueException(String detailMessage) {
        super(detailMessage);
    }
}
