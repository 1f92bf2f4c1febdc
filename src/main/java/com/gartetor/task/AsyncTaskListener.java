package com.gartetor.task;

/** Hears a background task: before it runs, each item it produces, and its result. */
public interface AsyncTaskListener {
	void onPreExecute();

	void onUpdateProgress(Object obj);

	void onPostExecute(Object obj);
}
