package com.gartetor.school;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gartetor.ui.LoginActivity;

/** Bound by the screens to check the sign-in and to sign in again with the saved account. */
public class LoginService extends Service {

	public static String ACTION = "com.gartetor.school.LoginService";

	private final LoginServiceBinder binder = new LoginServiceBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// an account saved by an earlier run is offline until it has signed in again
		if (SaveLoginInfo.getMode(this) == SaveLoginInfo.LOGIN_ONLINE) {
			SaveLoginInfo.setMode(this, SaveLoginInfo.LOGIN_OFFLINE);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public static class LoginServiceBinder extends Binder {

		/** True (and the login screen is started for requestCode on the Activity context) when nobody is signed in. */
		public boolean checkNeedLogin(Context context, int requestCode) {
			if (SaveLoginInfo.getMode(context) != SaveLoginInfo.UNLOGIN) {
				return false;
			}
			((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), requestCode);
			return true;
		}

		/** Signs in again with the saved account when it is offline (showUI: every caller passes false). */
		public void checkNeedLogin(Context context, boolean showUI) {
			if (SaveLoginInfo.getMode(context) == SaveLoginInfo.LOGIN_OFFLINE) {
				LoginHelper.getInstance().login(context, SaveLoginInfo.getUsername(context),
						SaveLoginInfo.getPassword(context), SaveLoginInfo.getSchoolId(context));
			}
		}

		public void addLogoinStateListener(LoginStateListener listener) {
			LoginHelper.getInstance().addLoginStateListener(listener);
		}

		public void removeLoginStateListener(LoginStateListener listener) {
			LoginHelper.getInstance().removeLoginStateListener(listener);
		}
	}
}
