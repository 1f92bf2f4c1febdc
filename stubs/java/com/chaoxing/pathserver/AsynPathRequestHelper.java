// Stands in for Chaoxing's SDK path-request handler (com.chaoxing.pathserver.AsynPathRequestHelper): told the
// result code of a failed path request (PathRequestActivity), it shows loading_failed.
package com.chaoxing.pathserver;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.belvoro.R;

public abstract class AsynPathRequestHelper extends Handler {

	private Context context;

	public AsynPathRequestHelper() {
		super(Looper.getMainLooper());
	}

	public AsynPathRequestHelper setContext(Context context) {
		this.context = context;
		return this;
	}

	protected abstract void proccesPathResponse(String bookProtocol, PathResponse resData);

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != Activity.RESULT_OK && context != null) {
			Toast.makeText(context, R.string.loading_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
