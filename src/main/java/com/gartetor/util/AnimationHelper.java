/*
 * Finishes an activity and replaces its transition with the app's scale-in and slide-out
 * animations.
 */
package com.gartetor.util;

import android.app.Activity;

import com.belvoro.R;

public class AnimationHelper {

	public static void finishWithAnimation(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
