/*
 * Classifies flings by distance, shape and speed for one activity, and subclasses override the two
 * hooks to react.
 */
package com.gartetor.util;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** Turns a horizontal fling into onFling2RightDetected() (default: leave the screen) or onFling2Left(). */
public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
	private static final int MIN_DISTANCE_DP = 80;
	private static final int MIN_VELOCITY = 200;

	private Activity activity;

	public MyGestureListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The starting event may be null; such a fling is ignored.
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// A fling counts only if it is at least 80dp wide, at least twice as wide as tall and at
		// least 200 px/s; for example dx 300 and dy 160 fail because 300 < 320.
		if (Math.abs(dx) < DisplayUtil.dp2px(activity, MIN_DISTANCE_DP) || Math.abs(dx) < 2 * Math.abs(dy)
				|| Math.abs(velocityX) < MIN_VELOCITY) {
			return false;
		}
		if (dx > 0) {
			onFling2RightDetected();
			return true;
		}
		// A left fling is consumed only when the hook returns true.
		return onFling2Left();
	}

	public void onFling2RightDetected() {
		AnimationHelper.finishWithAnimation(activity);
	}

	public boolean onFling2Left() {
		return false;
	}
}
