// Stands in for Chaoxing's SDK path-request screen (com.chaoxing.pathserver.PathRequestActivity): resolves the
// "bookProtocal" extra through the path server (WebInterfaces.URL_PATH_REQUEST) and returns RESULT_OK with
// "usestyle" (the protocol's usestyle; without one 2 = add to the shelf when there is no reader, else 1 = read),
// "response" (PathResponse) and "bookProtocal"; RESULT_CANCELED when it can't.
package com.chaoxing.pathserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.gartetor.WebInterfaces;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.belvoro.R;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

public class PathRequestActivity extends Activity {

	private static final String TAG = PathRequestActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tvLoading = new TextView(this);
		tvLoading.setText(R.string.loading_resource_please_wait);
		setContentView(tvLoading);

		final String bookProtocol = getIntent().getStringExtra("bookProtocal");
		final int usestyle = getUseStyle(bookProtocol, getIntent().getStringExtra("readerAction"));
		final String url = String.format(WebInterfaces.URL_PATH_REQUEST, encode(bookProtocol),
				encode(getIntent().getStringExtra("userName")), encode(getIntent().getStringExtra("uniqueId")));
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PathResponse response = bookProtocol == null ? null : PathResponse.fromJson(NetUtil.getString(url));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (response == null) {
							L.e(TAG, "path request failed: " + url);
							setResult(RESULT_CANCELED);
						} else {
							Intent data = new Intent();
							data.putExtra("usestyle", usestyle);
							data.putExtra("response", response);
							data.putExtra("bookProtocal", bookProtocol);
							setResult(RESULT_OK, data);
						}
						finish();
					}
				});
			}
		}).start();
	}

	private static int getUseStyle(String bookProtocol, String readerAction) {
		try {
			for (NameValuePair param : URLEncodedUtils.parse(new URI(bookProtocol), "gbk")) {
				if (param.getName().equals("usestyle")) {
					return Integer.parseInt(param.getValue());
				}
			}
		} catch (Exception e) {
			L.e(TAG, "bad book protocol " + bookProtocol);
		}
		return readerAction == null ? 2 : 1;
	}

	private static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
