package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The framework's generic main screen: it takes the user to the app's own main screen (its launcher). */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/** This screen has no side menu to toggle: it just closes. */
	public void toggle() {
		finish();
	}
}
