/*
 * Call blocking test that dials the user's own number; the base class dials, waits for off-hook
 * and hangs up.
 */
package com.zalvazo.afirewall.inapp.test;

import com.zalvazo.afirewall.inapp.R;

public class TestcaseCallBlocking extends TestcaseCallBlockingBase {

  public TestcaseCallBlocking(int id) {
    mId = id;
    mTestCaseName = id + ". " + mContext.getString(R.string.test_block_call);
    newRow();
  }

  @Override
  public void doInBackground() {
    mCallNumber = mMyOwnNumber;
    super.doInBackground();
  }
}
