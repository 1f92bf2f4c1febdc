package com.gartetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class NetUtil {
	private static final String TAG = "NetUtil";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, as in airplane mode, gives false.
		return info != null && info.isConnected();
	}

	/** The query parameters of a URL (UTF-8). */
	public static List<NameValuePair> parseUrl(String url) {
		int q = url.indexOf('?');
		if (q < 0) {
			return new ArrayList<NameValuePair>();
		}
		return URLEncodedUtils.parse(url.substring(q + 1), UTF8);
	}

	public static String getParam(List<NameValuePair> params, String name) {
		for (NameValuePair param : params) {
			// The first match wins and names are case-sensitive: "a=1&a=2" gives "1" for a; a name
			// that is not there gives null.
			if (param.getName().equals(name)) {
				return param.getValue();
			}
		}
		return null;
	}

	public static String getParam(String url, String name) {
		return getParam(parseUrl(url), name);
	}

	public static String encodeParams(List<NameValuePair> params) {
		return URLEncodedUtils.format(params, "UTF-8");
	}

	/** GET a URL and return its body as UTF-8 text, or null on any failure. Call off the UI thread. */
	public static String getString(String url) {
		return postString(url, null);
	}

	/** POST the form (GET when it is null) and return the answer as UTF-8 text, or null on any failure. Call off the UI thread. */
	public static String postString(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// setDoOutput turns the request into a POST. The form must already be encoded; it is
			// sent as given.
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				copy(new ByteArrayInputStream(form.getBytes(UTF8)), conn.getOutputStream());
			}
			// Any status but 200, such as 204 or 404, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(conn.getInputStream(), out);
			return new String(out.toByteArray(), UTF8);
		} catch (IOException e) {
			L.e(TAG, "get " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** GET a URL into a file (parent folders made); false on failure, and a file already there is kept. Call off the UI thread. */
	public static boolean download(String url, File dest) {
		HttpURLConnection conn = null;
		// The body goes to dest plus ".tmp" and is renamed only once complete, so a failed
		// download never leaves a partial dest.
		File tmp = new File(dest.getPath() + ".tmp");
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			dest.getParentFile().mkdirs();
			copy(conn.getInputStream(), new FileOutputStream(tmp));
			// A failed rename returns false.
			return tmp.renameTo(dest);
		} catch (IOException e) {
			L.e(TAG, "download " + url + ": " + e);
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 s to connect and 30 s for each read; there is no limit on the whole transfer.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	/**
	 * Closes both streams; closing the connection's output stream finishes the form body.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
