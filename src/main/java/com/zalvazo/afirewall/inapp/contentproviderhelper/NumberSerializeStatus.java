/*
 * Keeps the selection state for a batch add and forwards its progress to a Handler. Checked list
 * positions are kept as decimal strings, and chosen numbers are kept in a list without duplicates.
 * onFinishToAdd also shows a Toast, so it has to run on a thread with a Looper.
 */
package com.zalvazo.afirewall.inapp.contentproviderhelper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.R;

import java.util.ArrayList;

/**
 * Holds the checked list positions and selected numbers for a batch add. Progress goes to the
 * handler as what codes 0 (start), 2 (rate, arg1 the index) and 1 (finished).
 */
public class NumberSerializeStatus implements SerializeStatus{
	ArrayList<String> mCheckedList = new ArrayList<String>();
	ArrayList<String> mSelectedNumberList = new ArrayList<String>();
	int mLogType = 255;
	
	private Context mContext;
	private Handler mHandler;
	
	public NumberSerializeStatus(Context context, Handler handler, int type){
		mLogType = type;
		mCheckedList.clear();
		mSelectedNumberList.clear();
		mContext = context;
		mHandler = handler;
	}
	
	@Override
	public void onAddRate(int num) {
		Message msgRate = new Message();
	  	msgRate.what = 2;
	  	msgRate.arg1 = num;
	  	mHandler.sendMessage(msgRate);
	}

	@Override
	public void onFinishToAdd() {
		Message finished = new Message();
		finished.what = 1;
		mHandler.sendMessage(finished);
		Toast.makeText(mContext, R.string.done, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onStartToAdd() {
		Message start = new Message();
		start.what = 0;
		// arg1 carries the total number of selected numbers, which lets the receiver size its
		// progress against the later rate messages.
		start.arg1 = mSelectedNumberList.size();
		mHandler.sendMessage(start);
	}

	@Override
	public void init(){
		mCheckedList.clear();
		mSelectedNumberList.clear();
	}
	
	// checkstatus
	@Override
	public boolean getCheckedStatusOfPos(int position) {
		return mCheckedList.contains(String.valueOf(position));
	}

	@Override
	public boolean setCheckedStatusOfPos(int position, boolean checked) {
		String toCheckKey = String.valueOf(position);
		if (mCheckedList.contains(toCheckKey)) {
			if (!checked) {
				// The argument is a String, so ArrayList.remove(Object) removes by value rather
				// than treating the position as an index.
				return mCheckedList.remove(String.valueOf(position));
			}
		} else {
			if (checked) {
				return mCheckedList.add(String.valueOf(position));
			}
		}
		// Returns true when the list already matches the requested state and nothing had to
		// change.
		return true;
	}

	@Override
	public void addSelectedNumbers(String[] numbers) {
		if (numbers != null) {
			for (int i = 0; i < numbers.length; i++) {
				if (!mSelectedNumberList.contains(numbers[i])) {
					mSelectedNumberList.add(numbers[i]);
				}
			}
		}
	}

	@Override
	public void deleteUnSelectedNumbers(String[] numbers) {
		if (numbers != null) {
			for (int i = 0; i < numbers.length; i++) {
				if (mSelectedNumberList.contains(numbers[i])) {
					// List.remove(Object) drops only the first equal entry, which is enough
					// because addSelectedNumbers never stores duplicates.
					mSelectedNumberList.remove(numbers[i]);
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
		// Returns the live list rather than a copy, so changes made by the caller alter this
		// object's selection.
		return mSelectedNumberList;
	}

	@Override
	public int getCheckedItemSize() {
		return mCheckedList.size();
	}
}
