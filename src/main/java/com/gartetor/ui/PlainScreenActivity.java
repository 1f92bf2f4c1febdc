package com.gartetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** The plain form of a screen that the app only opens: it shows its title and what it was handed. */
public class PlainScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		String title = getIntent().getStringExtra("title");
		addText(content, title != null ? title : getClass().getSimpleName());
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				addText(content, key + ": " + extras.get(key));
			}
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(content);
		setContentView(scroll);
	}

	private void addText(LinearLayout content, String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		content.addView(tv);
	}
}
