/*
 * Implements SerializeStatus by sending progress events to a Handler as messages and by keeping
 * two in-memory selections: checked list positions stored as strings, and selected numbers without
 * duplicates. The handler receives START_TO_ADD_TO_LIST, then ADD_RATE with arg1 set to the rate,
 * then FINISH_TO_ADD_TO_LIST, in the order the caller invokes the callbacks. init empties both
 * selections. The log type starts at SYSTEM_LOG_TYPE but is overwritten by the constructor
 * argument.
 */
package com.zalvazo.afirewall.inapp.provider.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.R;

import java.util.ArrayList;

public class NumberSerializeStatus implements SerializeStatus {
	private Context mContext;
	private Handler mHandler;
	ArrayList<String> mCheckedList = new ArrayList<String>();
	ArrayList<String> mSelectedNumberList = new ArrayList<String>();

	int mLogType = SYSTEM_LOG_TYPE;

	public NumberSerializeStatus(Context context, Handler hander, int type) {

		mLogType = type;
		mCheckedList.clear();
		mSelectedNumberList.clear();

		mContext = context;
		mHandler = hander;
	}

	@Override
	public void onAddRate(int rate) {
		Message msg = new Message();
		msg.what = ADD_RATE;
		msg.arg1 = rate;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onFinishToAdd() {
		Message msg = new Message();
		msg.what = FINISH_TO_ADD_TO_LIST;
		mHandler.sendMessage(msg);

		// The completion toast is shown here, right after the finish message is posted, not by the
		// handler.
		Toast.makeText(mContext, R.string.done, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onStartToAdd() {
		Message showDialog = new Message();
		showDialog.what = START_TO_ADD_TO_LIST;
		mHandler.sendMessage(showDialog);
	}

	@Override
	public boolean getCheckedStatusOfPos(int pos) {
		// Positions are compared as strings, so position 5 is looked up as "5".
		return mCheckedList.contains(String.valueOf(pos));
	}

	@Override
	public boolean setCheckedStatusOfPos(int pos, boolean isCheck) {
		// Returns true when nothing changes: checking position 3 when it is already checked adds
		// nothing and still returns true.
		boolean ret = true;

		String strPos = String.valueOf(pos);
		if (mCheckedList.contains(strPos)) {
			if (!isCheck)
				ret = mCheckedList.remove(strPos);
		} else {
			if (isCheck)
				ret = mCheckedList.add(strPos);
			
		}

		return ret;
	}

	@Override
	public void addSelectedNumbers(String[] selected) {
		if (selected != null) {
			for (int i = 0; i < selected.length; i++) {
				// The contains check keeps each number at most once, so the single remove in
				// deleteUnSelectedNumbers clears it completely.
				if (!mSelectedNumberList.contains(selected[i])) {
					mSelectedNumberList.add(selected[i]);
				}
			}
		}
	}

	@Override
	public void deleteUnSelectedNumbers(String[] unSelected) {
		if (unSelected != null) {
			for (int i = 0; i < unSelected.length; i++) {
				if (mSelectedNumberList.contains(unSelected[i])) {
					mSelectedNumberList.remove(unSelected[i]);
				}
			}
		}
	}

	@Override
	public void setLogType(int type) {
		mLogType = type;
	}

	@Override
	public int getLogType() {
		return mLogType;
	}

	@Override
	public ArrayList<String> getSelectedNumber() {
		// Returns the internal list itself, so a caller's changes alter this state, and init
		// clears the list the caller holds.
		return mSelectedNumberList;
	}

	@Override
	public int getCheckedItemSize() {
		return mCheckedList.size();
	}

	@Override
	public void init() {
		mCheckedList.clear();
		mSelectedNumberList.clear();
	}
}
