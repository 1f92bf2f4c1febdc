package com.gartetor.ui;

import android.content.Intent;

/** An Intent together with the enter/exit animations to play when it is started. */
public class ActivityIntent {
	private final Intent intent;
	private final int enterAnim;
	private final int exitAnim;

	public ActivityIntent(Intent intent, int enterAnim, int exitAnim) {
		this.intent = intent;
		this.enterAnim = enterAnim;
		this.exitAnim = exitAnim;
	}

	public Intent getIntent() {
		return intent;
	}

	public int getEnterAnim() {
		return enterAnim;
	}

	public int getExitAnim() {
		return exitAnim;
	}
}
