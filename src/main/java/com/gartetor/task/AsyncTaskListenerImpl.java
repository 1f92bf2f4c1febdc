package com.gartetor.task;

/** AsyncTaskListener with empty bodies, to override only what is needed. */
public class AsyncTaskListenerImpl implements AsyncTaskListener {

	/**
	 * Each stays a no-op unless overridden; no super call is needed.
	 */
	public void onPreExecute() {
	}

	public void onUpdateProgress(Object obj) {
	}

	public void onPostExecute(Object obj) {
	}
}
