// Stands in for Chaoxing's SDK alert helper (com.chaoxing.core.util.AlertDialogUtil): a plain message dialog.
package com.chaoxing.core.util;

import android.app.AlertDialog;
import android.content.Context;

import com.belvoro.R;

public class AlertDialogUtil {

	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context).setTitle(R.string.prompt).setMessage(message)
				.setPositiveButton(R.string.i_know, null).show();
	}
}
