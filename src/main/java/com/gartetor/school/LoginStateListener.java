/*
 * Callbacks for each stage of a sign-in attempt, each told which account type it concerns.
 */
package com.gartetor.school;

public interface LoginStateListener {

	void onCompeleteInfoDialogDismiss(int accountType);

	void loginStart(int accountType);

	void updateUI(int accountType);

	void loginFinish(int accountType);

	void loginError(int accountType, String errorInfo);
}
