/*
 * Callback contract between code that adds numbers to a list and its UI: progress events whose
 * codes become Message.what values, checked-position and selected-number bookkeeping, and a log
 * type.
 */
package com.zalvazo.afirewall.inapp.provider.util;

import java.util.ArrayList;

public interface SerializeStatus {
	public final static int START_TO_ADD_TO_LIST = 0;
	public final static int FINISH_TO_ADD_TO_LIST = 1;
	public final static int ADD_RATE = 2;

	/**
	 * NumberSerializeStatus starts with this log type before its constructor sets one.
	 */
	public final static int SYSTEM_LOG_TYPE = 255;

	public void onAddRate(int rate);

	public void onFinishToAdd();

	public void onStartToAdd();

	public void init();

	public boolean getCheckedStatusOfPos(int pos);

	public boolean setCheckedStatusOfPos(int pos, boolean isCheck);

	public void addSelectedNumbers(String[] selected);

	public void deleteUnSelectedNumbers(String[] unSelected);

	public ArrayList<String> getSelectedNumber();

	public void setLogType(int type);

	public int getLogType();
	
	public int getCheckedItemSize();
}
