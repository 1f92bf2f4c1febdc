package com.gartetor.ui;

import android.content.Context;

import com.gartetor.school.SaveLoginInfo;

/** The app's answers to the scholarship module: the signed-in account from SaveLoginInfo. */
public class ScholarshipActionCallbackImpl {
	private Context context;

	public ScholarshipActionCallbackImpl(Context context) {
		this.context = context.getApplicationContext();
	}

	public int getSchoolId() {
		return SaveLoginInfo.getSchoolId(context);
	}

	public String getUsername() {
		return SaveLoginInfo.getUsername(context);
	}
}
