package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.belvoro.R;

/** Splash screen: shows the app's title, brings the school data up to date, then opens the main screen. */
public abstract class Logo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(R.string.app_title);
		title.setTextSize(24);
		title.setGravity(Gravity.CENTER);
		setContentView(title);
		updateSchools();
		startActivity(getMainIntent());
		finish();
	}

	/** Stores the app's own school/area data; nothing to do by default. */
	protected void updateSchools() {
	}

	/** The app's main screen. */
	protected abstract Intent getMainIntent();
}
