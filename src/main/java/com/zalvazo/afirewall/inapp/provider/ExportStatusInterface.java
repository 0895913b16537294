/*
 * Callbacks a backup routine calls to report progress: reading started with a title, total size,
 * progress steps, and completion.
 */
package com.zalvazo.afirewall.inapp.provider;

public interface ExportStatusInterface {
	public static final int START_TO_ADD_TO_LIST = 0;
	public static final int FINISH_TO_ADD_TO_LIST = 1;
	public static final int ADD_RATE = 2;

	public void onStartReadDatabase(String title);
	
	public void onStartToExport(int size);

	public void onAddRate(int rate);

	public void onFinishToExport();
}
