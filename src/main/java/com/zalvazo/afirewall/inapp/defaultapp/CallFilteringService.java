/*
 * Screens each incoming call: the caller's number is read from the call's intent extras and
 * checked against the blocking rules through Controller.isBlock, and the call is then either
 * rejected silently or allowed.
 */
package com.zalvazo.afirewall.inapp.defaultapp;

import android.net.Uri;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.TelecomManager;

import com.zalvazo.afirewall.inapp.kernel.Controller;

public class CallFilteringService extends CallScreeningService {

    @Override
    public void onScreenCall(Call.Details details) {
        if (details.getIntentExtras() != null && details.getIntentExtras().containsKey(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS)) {
            Uri incomingNumberUri = (Uri) details.getIntentExtras().getParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS);
            // For a tel URI the scheme-specific part is the bare number, so tel:5551234 gives
            // 5551234.
            String incomingNumber = incomingNumberUri.getSchemeSpecificPart();
            if (Controller.isBlock(incomingNumber, Controller.SupportedBlockType.CALL, null)) {
                CallResponse.Builder callResponse = new CallResponse.Builder();
                callResponse.setDisallowCall(true)
                        .setRejectCall(true)
                        .setSkipNotification(true)
                        .setSkipCallLog(false);
                // A blocked call is rejected with no notification but is still kept in the call
                // log, and the return keeps this to a single respondToCall per call.
                this.respondToCall(details, callResponse.build());
                return;
            }
        }
        // Calls with no address extra, and numbers that are not blocked, are let through
        // unchanged.
        CallResponse.Builder callResponse = new CallResponse.Builder();
        callResponse.setDisallowCall(false)
                .setRejectCall(false)
                .setSkipNotification(false)
                .setSkipCallLog(false);
        this.respondToCall(details, callResponse.build());
    }
}
