package com.gartetor.widget;

import android.view.animation.Animation;

/** AnimationListener with empty bodies, to override only what is needed. */
public class AnimationListenerImpl implements Animation.AnimationListener {

	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Each stays a no-op unless overridden; no super call is needed.
	 */
	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
