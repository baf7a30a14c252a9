package com.example.doctorsees;

import android.os.AsyncTask;

/**
 * An AsyncTask that can be told its screen has stopped, so that onPostExecute can skip its work.
 */
public abstract class CheckStopAsyncTask<P, G, R> extends AsyncTask<P, G, R> {
	/**
	 * volatile because setStop and getStop may be called from different threads.
	 */
	private volatile boolean mStop = false;

	public void setStop() {
		mStop = true;
	}

	public boolean getStop() {
		return mStop;
	}
}
