/*
 * Callbacks that a restore routine calls to report reading a file, starting to add entries,
 * progress and completion.
 */
package com.zalvazo.afirewall.inapp.provider;

public interface ImportStatusInterface {
	static int START_TO_ADD_TO_LIST = 0;
	static int FINISH_TO_ADD_TO_LIST = 1;
	static int ADD_RATE = 2;

	void onStartToAdd(int size);

	void onAddRate(int addedRate);

	void onFinishToAdd();
	
	void onStartReadFile(String fileName);
}
