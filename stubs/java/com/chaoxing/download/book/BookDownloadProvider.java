// Stands in for Chaoxing's SDK book download provider (com.chaoxing.download.book.BookDownloadProvider):
// puts a book on the shelf and downloads its file (and cover) into the shelf folder on a background thread,
// calling the bookshelf callback before a download (OPDS login), when the address has expired and on errors.
package com.chaoxing.download.book;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.chaoxing.bookshelf.BookShelf;
import com.chaoxing.bookshelf.BookShelfActionCallBack;
import com.chaoxing.dao.IShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.download.DownloadManager;
import com.chaoxing.download.error.NoMemoryException;
import com.chaoxing.util.ConstantModule;
import com.chaoxing.util.UtilBookFileCover;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;

public class BookDownloadProvider {

	private static final String TAG = BookDownloadProvider.class.getSimpleName();

	/** The screen that shows download errors; null once destroyed. */
	private Context context;
	private Context appContext;
	private Handler handler = new Handler(Looper.getMainLooper());

	public void bridge(Context context) {
		this.context = context;
		this.appContext = context.getApplicationContext();
	}

	public void destroy() {
		context = null;
	}

	/**
	 * Puts the book on the shelf and downloads it. The listener (may be null) gets onPreExecute() when the download
	 * starts and onPostExecute(File) when it is done, or onPostExecute(Throwable) when it failed.
	 */
	public void addTask(Book book, IShelfDao shelfDao, AsyncTaskListener listener) {
		shelfDao.insertOrUpdate(book);
		if (TextUtils.isEmpty(book.pdzUrl)) {
			requestNewPath(book, shelfDao, listener);
		} else {
			download(book, book.pdzUrl, true, shelfDao, listener);
		}
	}

	public void downloadCover(Context context, String ssid, final String coverUrl, final String destPath) {
		if (TextUtils.isEmpty(coverUrl)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int code = fetch(coverUrl, new File(destPath), null);
					if (code != HttpURLConnection.HTTP_OK) {
						L.e(TAG, "cover " + coverUrl + ": HTTP " + code);
					}
				} catch (Exception e) {
					L.e(TAG, "cover " + coverUrl + ": " + e);
				}
			}
		}).start();
	}

	private void download(final Book book, final String url, final boolean mayRenewPath, final IShelfDao shelfDao,
			final AsyncTaskListener listener) {
		BookShelfActionCallBack callBack = BookShelf.getBookShelfActionCallBack();
		ConstantModule.LoginName = null;
		ConstantModule.LoginPw = null;
		callBack.onSetOpdsLoginInfo(appContext, url);
		final String auth = ConstantModule.LoginName == null ? null : "Basic " + Base64.encodeToString(
				(ConstantModule.LoginName + ":" + ConstantModule.LoginPw).getBytes(), Base64.NO_WRAP);
		DownloadManager.saveDownloadUrl(appContext, book.ssid, url);
		if (listener != null) {
			listener.onPreExecute();
		}
		L.i(TAG, "download " + book.ssid + " from " + url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = UtilBookFileCover.getBookFile(book);
				int code = 0;
				Throwable error = null;
				try {
					code = fetch(url, file, auth);
				} catch (Throwable t) {
					// a host that can't be reached or refuses the connection is a network error, not a broken book
					error = t instanceof ConnectException || t instanceof NoRouteToHostException
							|| t instanceof UnknownHostException ? new NetworkErrorException(t) : t;
				}
				final int responseCode = code;
				final Throwable downloadError = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (downloadError != null) {
							onError(book, downloadError, listener);
						} else if (mayRenewPath && (responseCode == HttpURLConnection.HTTP_FORBIDDEN
								|| responseCode == HttpURLConnection.HTTP_GONE)) {
							requestNewPath(book, shelfDao, listener);
						} else if (responseCode != HttpURLConnection.HTTP_OK) {
							onError(book, new IOException("HTTP " + responseCode + " from " + url), listener);
						} else if (listener != null) {
							listener.onPostExecute(file);
						}
					}
				});
			}
		}).start();
	}

	/** Asks the app for a new download address (by the book's ssid) and downloads from it. */
	private void requestNewPath(final Book book, final IShelfDao shelfDao, final AsyncTaskListener listener) {
		BookShelf.getBookShelfActionCallBack().onExecutePathExpired(appContext, book, new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				if (result instanceof String && !TextUtils.isEmpty((String) result)) {
					book.pdzUrl = (String) result;
					shelfDao.insertOrUpdate(book);
					download(book, book.pdzUrl, false, shelfDao, listener);
				} else {
					onError(book, new IOException("can't reach path server for " + book.ssid), listener);
				}
			}
		});
	}

	private void onError(Book book, Throwable t, AsyncTaskListener listener) {
		L.e(TAG, "download " + book.ssid + " failed: " + t);
		if (context != null) {
			BookShelf.getBookShelfActionCallBack().onDownloadBookError(context, book, t);
		}
		if (listener != null) {
			listener.onPostExecute(t);
		}
	}

	/** Downloads url into dest; returns the HTTP status (dest is written only for 200). */
	private static int fetch(String url, File dest, String auth) throws IOException, NoMemoryException {
		File folder = dest.getParentFile();
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new FileNotFoundException(folder.getPath() + " (No such file or directory)");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (auth != null) {
				conn.setRequestProperty("Authorization", auth);
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return code;
			}
			if (conn.getContentLength() > folder.getUsableSpace()) {
				throw new NoMemoryException("No space left on device for " + dest.getName());
			}
			File tmp = new File(folder, dest.getName() + ".tmp");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(dest)) {
				throw new IOException("cannot rename " + tmp + " to " + dest);
			}
			return code;
		} finally {
			conn.disconnect();
		}
	}
}
