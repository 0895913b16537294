// Stand-in for the embedded messaging app's participant (com.android.messaging.datamodel.data
// .ParticipantData), which no registry serves: a sender or recipient by canonical number, or the
// device's own (self) participant, which has an empty destination.
package com.android.messaging.datamodel.data;

import android.database.Cursor;

import com.android.messaging.util.PhoneUtils;

public class ParticipantData {
    public static final String[] PROJECTION = {"_id", "normalized_destination", "full_name"};
    private String mParticipantId;
    private String mNormalizedDestination;
    private String mFullName;

    /**
     * Both factories here ignore subId. The app's class canonicalizes a raw number with the
     * PhoneUtils of that subscription rather than the default one, and records the subscription on
     * the self participant.
     */
    public static ParticipantData getFromRawPhoneBySimLocale(final String rawPhone, final int subId) {
        final ParticipantData participant = new ParticipantData();
        participant.mNormalizedDestination = PhoneUtils.getDefault().getCanonicalBySimLocale(rawPhone);
        return participant;
    }

    public static ParticipantData getSelfParticipant(final int subId) {
        final ParticipantData participant = new ParticipantData();
        participant.mNormalizedDestination = "";
        return participant;
    }

    public static ParticipantData getFromCursor(final Cursor cursor) {
        final ParticipantData participant = new ParticipantData();
        participant.mParticipantId = cursor.getString(0);
        participant.mNormalizedDestination = cursor.getString(1);
        participant.mFullName = cursor.getString(2);
        return participant;
    }

    public String getId() {
        return mParticipantId;
    }

    public void setId(final String participantId) {
        mParticipantId = participantId;
    }

    public String getNormalizedDestination() {
        return mNormalizedDestination;
    }

    public String getFullName() {
        return mFullName;
    }
}
