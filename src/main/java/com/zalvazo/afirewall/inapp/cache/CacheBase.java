/*
 * Keeps a cache in step with a content provider by reloading it on a single background thread. A
 * change notification queues a new reload only when none is already waiting, so at most one reload
 * runs and one more waits. Each task calls the subclass's refreshMaps. Subclasses set mTableName,
 * register the observer and start cacheAsyncTask in their constructors.
 */
package com.zalvazo.afirewall.inapp.cache;

import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class CacheBase {
	/**
	 * A fixed pool of one thread, so reloads of this cache run one at a time in the order they
	 * were submitted.
	 */
	ExecutorService mCachedThreadPoolExecutor = Executors.newFixedThreadPool(1);
	
	final Object mSyncObject = new Object();

	/**
	 * An AsyncTask can be executed only once, so this instance serves just the first load; the
	 * observer creates a new task for each later reload.
	 */
	CacheAsyncTask cacheAsyncTask = new CacheAsyncTask();
	protected String mTableName = "";

	abstract public void refreshMaps();

	protected class AFirewallObserver extends ContentObserver {
		public AFirewallObserver(Handler handler) {
			super(handler);
		}

		@SuppressWarnings("deprecation")
		@Override
		public synchronized void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Log.e("aFirewall", mTableName + " changed. ##############");
			if (mCachedThreadPoolExecutor instanceof ThreadPoolExecutor) {
				// Only queue a refresh when none is already waiting.
				if(((ThreadPoolExecutor) mCachedThreadPoolExecutor).getQueue().size() < 1){
					Log.e("aFirewall", "Add task.");
					new CacheAsyncTask().executeOnExecutor(mCachedThreadPoolExecutor);
				} else {
					Log.e("aFirewall", mTableName + " has task to wait.");
				}
			} else {
				Log.e("aFirewall", "Error, it is not ThreadPoolExecutor, just add.");
				new CacheAsyncTask().executeOnExecutor(mCachedThreadPoolExecutor);
			}
		}
	}

	class CacheAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// The pool thread is reused across tasks, and Looper.prepare throws if the thread
			// already has a Looper, so it is prepared only on the first run.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}

			Log.e("aFirewall", mTableName + " refreshed...");
			refreshMaps();
			return null;
		}

		@Override
		protected void onPostExecute(Void res) {

		}
	}
}
