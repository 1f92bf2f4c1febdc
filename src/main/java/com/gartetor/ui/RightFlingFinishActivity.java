package com.gartetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** Feeds the touches to the screen's own OnGestureListener, whose onFling closes it on a fling to the right. */
public class RightFlingFinishActivity extends Activity {

	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this instanceof GestureDetector.OnGestureListener) {
			gestureDetector = new GestureDetector(this, (GestureDetector.OnGestureListener) this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
