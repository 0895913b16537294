/*
 * Call-blocking test case that sets its call target to the stored own number just before the
 * inherited test runs.
 */
package com.zalvazo.afirewall.inapp.test;

public class TestcaseProtectedCall extends TestcaseCallBlockingBase{

    public TestcaseProtectedCall(int id){
        super();
        mId = id;
        mTestCaseName = mId + ". Protected call";
        newRow();
    }
    @Override
    public void doInBackground(){
        mCallNumber = mMyOwnNumber;
        super.doInBackground();
    }
}
