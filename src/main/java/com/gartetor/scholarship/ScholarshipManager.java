package com.gartetor.scholarship;

import com.gartetor.ui.ScholarshipActionCallbackImpl;
import com.gartetor.util.L;

/** Gives the scholarship screens the signed-in account, asked through the app's callback. */
public class ScholarshipManager {
	private static final String TAG = ScholarshipManager.class.getSimpleName();
	private static ScholarshipManager instance;
	private ScholarshipActionCallbackImpl scholarshipActionCallback;

	public static synchronized ScholarshipManager getInstance() {
		if (instance == null) {
			instance = new ScholarshipManager();
		}
		return instance;
	}

	public void setScholarshipActionCallback(ScholarshipActionCallbackImpl callback) {
		scholarshipActionCallback = callback;
	}

	/** The school id, -1 when unknown (no callback set yet). */
	public int getSchoolId() {
		if (scholarshipActionCallback == null) {
			L.e(TAG, "no scholarship action callback");
			return -1;
		}
		return scholarshipActionCallback.getSchoolId();
	}

	/** The user name handed to the book reader, null when unknown (no callback set yet). */
	public String getUsername4BookReader() {
		if (scholarshipActionCallback == null) {
			L.e(TAG, "no scholarship action callback");
			return null;
		}
		return scholarshipActionCallback.getUsername();
	}
}
