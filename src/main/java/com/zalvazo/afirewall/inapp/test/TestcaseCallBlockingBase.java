/*
 * Places a real outgoing call and judges the test by hanging it up. A run clears the shared
 * off-hook flag, dials mCallNumber, and waits while the listener watches call state until off-hook
 * is seen or the thread is interrupted. It then stops listening and reports passed only when
 * PhoneUtils.endCall returns true. Subclasses set mCallNumber before calling up.
 */
package com.zalvazo.afirewall.inapp.test;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.call.firewall.PhoneUtils;

public abstract class TestcaseCallBlockingBase extends TestcaseModelBase {
  /**
   * Static, so all instances share one flag, and each run resets it before dialing.
   */
  public static Boolean mIsOffhooked = false;
  protected String mCallNumber = "";

  /**
   * These field initializers use mContext, so it must already be set when an instance is built.
   */
  TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
  CallBlockingTestPhoneStateListener callBlockingTestPhoneStateListener = new CallBlockingTestPhoneStateListener();

  public class CallBlockingTestPhoneStateListener extends PhoneStateListener {
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      switch (state) {
      case TelephonyManager.CALL_STATE_IDLE:
        Log.d("DEBUG", "IDLE");
        break;
      case TelephonyManager.CALL_STATE_OFFHOOK:
        Log.d("DEBUG", "OFFHOOK");
        mIsOffhooked = true;
        break;
      case TelephonyManager.CALL_STATE_RINGING:
        Log.d("DEBUG", "RINGING");
        break;
      }
    }
  }

  @Override
  public void doInBackground() {
    // Clearing first keeps a true left by an earlier run from ending the wait at once.
    mIsOffhooked = false;
    Intent callIntent = new Intent(Intent.ACTION_CALL,
        Uri.fromParts("tel", mCallNumber, null));
    AFirewallApp.mContext.startActivity(callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    // The loop below ends when the listener reports OFFHOOK or the task is cancelled.
    tm.listen(callBlockingTestPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    for (int i = 1; !mIsOffhooked && !Thread.currentThread().isInterrupted(); i++) {
      mStatus = "" + i;
      publishProgress();
    }
    tm.listen(callBlockingTestPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    mStatus = mContext.getString(PhoneUtils.endCall() ? R.string.test_passed : R.string.test_failed);
    publishProgress();
  }
}
