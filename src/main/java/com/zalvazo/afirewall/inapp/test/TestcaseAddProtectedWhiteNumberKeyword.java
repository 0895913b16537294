/*
 * Seeds the firewall number lists for later tests: it removes the own number's entry, saves three
 * numbers labelled as black, protected and white, adds a keyword and reports passed.
 */
package com.zalvazo.afirewall.inapp.test;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.kernel.BlockType;

public class TestcaseAddProtectedWhiteNumberKeyword extends TestcaseModelBase {

  public TestcaseAddProtectedWhiteNumberKeyword(int id) {
    mId = id;
    mTestCaseName = id + ". Add protected number, white number and keyword";
    newRow();
  }

  @Override
  public void doInBackground() {
    NumberListHelper.delete(mMyOwnNumber, 0);
    NumberListHelper.updateNumber("88888888888", 0, new BlockType(3), "Black number", NumberListHelper.NumberFormat.CLASSIC, true);
    NumberListHelper.updateNumber(mMyOwnNumber,  15, new BlockType(3), "Protected Number", NumberListHelper.NumberFormat.CLASSIC, true);
    NumberListHelper.updateNumber("99999999999",               1,   new BlockType(3), "White Number",     NumberListHelper.NumberFormat.CLASSIC, true);
    NumberListHelper.addKeyword("testkeyword");
    // Passed is set without checking any helper result; only an exception from a helper would skip
    // it.
    mStatus = mContext.getString(R.string.test_passed);
    publishProgress();
  }
}
