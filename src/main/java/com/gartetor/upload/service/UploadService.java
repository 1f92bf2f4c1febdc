/*
 * Runs multipart/form-data POST uploads, each on its own thread, and reports their progress and
 * outcome to a listener on the main thread. A bound client calls addTask on the binder, which
 * lists the task and starts it. The task lays out every body part and its exact byte length first,
 * then streams text parts and file contents in that order and reads the response. Each task
 * removes itself from the binder's list when it finishes, and destroying the service flags all
 * listed tasks as canceled. Cancellation is a flag polled between writes, so a task stopped
 * mid-stream reports onCancel.
 */
package com.gartetor.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.gartetor.upload.UploadloadListener;
import com.gartetor.util.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Uploads files as multipart/form-data POSTs on background threads; bound by the web viewers. */
public class UploadService extends Service {

	private static final String TAG = UploadService.class.getSimpleName();

	/**
	 * Status codes sent to the listener together with each event.
	 */
	private static final int STATUS_UPLOADING = 1;
	private static final int STATUS_COMPLETED = 2;
	private static final int STATUS_FAILED = 3;
	private static final int STATUS_CANCELED = 4;

	private final UploadBinder binder = new UploadBinder();
	/**
	 * Every listener call goes through this handler, so callbacks run on the main thread in the
	 * order each task posts them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		binder.stopAllTask();
		super.onDestroy();
	}

	public class UploadBinder extends Binder {

		/**
		 * Guarded by its own lock because workers remove themselves from their threads while the
		 * client adds or stops tasks.
		 */
		private final List<UploadTask> tasks = new ArrayList<UploadTask>();

		public void addTask(String uuid, String url, Map<String, String> textFields, Map<String, File> files,
				Map<String, String> headers, UploadloadListener listener) {
			UploadTask task = new UploadTask(uuid, url, textFields, files, headers, listener);
			synchronized (tasks) {
				tasks.add(task);
			}
			// Started only after it is listed, so its own removal at the end of run cannot come
			// before the add.
			task.start();
		}

		public void stopAllTask() {
			synchronized (tasks) {
				for (UploadTask task : tasks) {
					// Only sets each flag; running threads stop at their next cancel check, while
					// the list is emptied at once.
					task.cancel();
				}
				tasks.clear();
			}
		}

		private void remove(UploadTask task) {
			synchronized (tasks) {
				tasks.remove(task);
			}
		}
	}

	private class UploadTask extends Thread {

		private final String id;
		private final String url;
		private final Map<String, String> textFields;
		private final Map<String, File> files;
		private final Map<String, String> headers;
		private final UploadloadListener listener;
		private volatile boolean canceled;
		/**
		 * Last percent posted; starting at -1 means the first progress call is always posted.
		 */
		private int lastPercent = -1;

		UploadTask(String id, String url, Map<String, String> textFields, Map<String, File> files,
				Map<String, String> headers, UploadloadListener listener) {
			this.id = id;
			this.url = url;
			this.textFields = textFields;
			this.files = files;
			this.headers = headers;
			this.listener = listener;
		}

		void cancel() {
			canceled = true;
		}

		@Override
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					listener.onStart(id, STATUS_UPLOADING);
				}
			});
			try {
				// A null result means the task saw its cancel flag; the outcome is posted after
				// onStart on the same handler, so the listener always sees onStart first.
				final String result = upload();
				handler.post(new Runnable() {
					public void run() {
						if (result == null) {
							listener.onCancel(id, STATUS_CANCELED);
						} else {
							listener.onCompleted(id, STATUS_COMPLETED, result);
						}
					}
				});
			} catch (final IOException e) {
				L.e(TAG, "upload " + id + " to " + url + " failed: " + e);
				handler.post(new Runnable() {
					public void run() {
						listener.onError(id, e, STATUS_FAILED);
					}
				});
			}
			// Leaves the binder's list once an outcome has been posted.
			binder.remove(this);
		}

		/** @return the response body, or null when the task was canceled. */
		private String upload() throws IOException {
			// Built from the current time, so each request gets its own separator.
			String boundary = "----ChangliUpload" + System.currentTimeMillis();
			// the body in order: byte[] parts and the files between them
			List<Object> parts = new ArrayList<Object>();
			// Sum of every body byte, needed before connecting for fixed-length streaming.
			long total = 0;
			if (textFields != null) {
				for (Map.Entry<String, String> field : textFields.entrySet()) {
					byte[] part = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
							+ "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8");
					parts.add(part);
					total += part.length;
				}
			}
			// Unlike textFields, files is iterated without a null check, so callers must pass a
			// map.
			for (Map.Entry<String, File> file : files.entrySet()) {
				String name = file.getValue().getName();
				String type = HttpURLConnection.guessContentTypeFromName(name);
				byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
						+ "\"; filename=\"" + name + "\"\r\nContent-Type: "
						+ (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8");
				byte[] tail = "\r\n".getBytes("UTF-8");
				parts.add(head);
				parts.add(file.getValue());
				parts.add(tail);
				// File.length() is read here, and the streamed bytes must match it later; for
				// example a 120-byte head, a 1000-byte file and the 2-byte CRLF tail add 1122.
				total += head.length + file.getValue().length() + tail.length;
			}
			byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
			parts.add(end);
			total += end.length;

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				if (headers != null) {
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
				}
				// Fixed-length mode streams the body without buffering it in memory; the bytes
				// written must equal total exactly.
				conn.setFixedLengthStreamingMode(total);
				OutputStream out = conn.getOutputStream();
				long written = 0;
				byte[] buffer = new byte[8192];
				for (Object part : parts) {
					// Checked before each part and before each file chunk, so a cancel takes
					// effect within at most one 8192-byte buffer.
					if (canceled) {
						return null;
					}
					if (part instanceof byte[]) {
						out.write((byte[]) part);
						written += ((byte[]) part).length;
					} else {
						InputStream in = new FileInputStream((File) part);
						try {
							int n;
							while ((n = in.read(buffer)) != -1) {
								if (canceled) {
									return null;
								}
								out.write(buffer, 0, n);
								written += n;
								// Only file chunks post progress; byte[] parts advance written but
								// post nothing until the next chunk or the final report.
								postProgress(written, total);
							}
						} finally {
							in.close();
						}
					}
				}
				out.close();
				// Reports 100 percent unless the last chunk already did.
				postProgress(total, total);
				int code = conn.getResponseCode();
				// For codes of 400 and above the body comes from the error stream, which may be
				// null, leaving an empty response.
				InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				if (in != null) {
					int n;
					while ((n = in.read(buffer)) != -1) {
						body.write(buffer, 0, n);
					}
					in.close();
				}
				String response = body.toString("UTF-8");
				// Any code from 300 up becomes an IOException carrying the body, so the listener
				// gets onError, for example "HTTP 404: ...".
				if (code >= 300) {
					throw new IOException("HTTP " + code + ": " + response);
				}
				// A cancel that arrives while the response is being read still ends as onCancel.
				return canceled ? null : response;
			} finally {
				conn.disconnect();
			}
		}

		private void postProgress(final long existLength, final long totalLength) {
			// Integer percent of bytes written, for example 4096 of 8192 gives 50; total is never
			// zero because the closing boundary is always counted, and posting only on a change
			// keeps it to at most about 101 posts per upload.
			int percent = (int) (100 * existLength / totalLength);
			if (percent == lastPercent) {
				return;
			}
			lastPercent = percent;
			handler.post(new Runnable() {
				public void run() {
					listener.onProgress(id, existLength, totalLength);
				}
			});
		}
	}
}
