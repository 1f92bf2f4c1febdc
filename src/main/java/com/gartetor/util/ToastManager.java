/*
 * Shows short toasts, from a string resource or plain text, built on the application context
 * rather than the one passed in; showNoNetWorkMessage shows the no_network string.
 */
package com.gartetor.util;

import android.content.Context;
import android.widget.Toast;

import com.belvoro.R;

public class ToastManager {

	public static void showTextToast(Context context, int resId) {
		showTextToast(context, context.getString(resId));
	}

	public static void showTextToast(Context context, String text) {
		Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showNoNetWorkMessage(Context context) {
		showTextToast(context, R.string.no_network);
	}
}
