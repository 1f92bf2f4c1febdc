/*
 * Reads a username and password and passes them to the shared LoginHelper, together with the
 * school id parsed from the school_id string resource. Results arrive through a LoginStateListener
 * that is registered in onCreate and removed in onDestroy. loginStart clears the error line,
 * loginError shows the helper's message, and loginFinish returns RESULT_OK and closes the screen.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvoro.R;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.LoginStateListener;

/** Signs in to this app's school; RESULT_OK when signed in, the server's message on the screen otherwise. */
public class LoginActivity extends Activity {

	private EditText etUsername;
	private EditText etPassword;
	private TextView tvError;

	/**
	 * Its callbacks write to tvError, so the listener is registered only after the views are
	 * looked up.
	 */
	private LoginStateListener loginStateListener = new LoginStateListener() {

		@Override
		public void onCompeleteInfoDialogDismiss(int accountType) {
		}

		@Override
		public void loginStart(int accountType) {
			tvError.setText("");
		}

		@Override
		public void updateUI(int accountType) {
		}

		@Override
		public void loginFinish(int accountType) {
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void loginError(int accountType, String errorInfo) {
			tvError.setText(errorInfo);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		tvError = (TextView) findViewById(R.id.tvError);
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		LoginHelper.getInstance().addLoginStateListener(loginStateListener);
	}

	private void login() {
		String username = etUsername.getText().toString().trim();
		// Only the username is trimmed; a password made of spaces passes the empty check
		// unchanged.
		String password = etPassword.getText().toString();
		// Nothing is sent while either field is empty; the screen shows login_empty_field instead.
		if (username.length() == 0 || password.length() == 0) {
			tvError.setText(R.string.login_empty_field);
			return;
		}
		// Integer.parseInt throws NumberFormatException if the school_id resource is not a number.
		LoginHelper.getInstance().login(this, username, password, Integer.parseInt(getString(R.string.school_id)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener stops callbacks from reaching this finished screen.
		LoginHelper.getInstance().removeLoginStateListener(loginStateListener);
	}
}
