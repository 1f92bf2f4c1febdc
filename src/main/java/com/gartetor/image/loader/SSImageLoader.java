/*
 * Loads bitmaps on a pool of three threads and reports back on the main looper. loadImage posts
 * onStarted, then a worker tries the memory cache, and otherwise decodes from a file URI, the disk
 * cache or a direct HTTP connection, and finally posts either onFailed or onComplete. The single
 * instance shares its cache, pool and handler across all calls. loadImageSync decodes on the
 * caller's thread with no caching.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.gartetor.util.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads images from http(s) URLs or file:// URIs on background threads; listeners hear on the UI thread. */
public class SSImageLoader {
	private static SSImageLoader instance;

	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final DisplayOptions defaultOptions = new DisplayOptions.Builder().cacheInMemory(true).build();
	/**
	 * The budget is an eighth of the VM's max heap in KiB, and sizeOf also counts each bitmap in
	 * KiB, so the units match. For example, a 64 MiB heap gives 8192 KiB, so about eight 1 MiB
	 * bitmaps fit before the least recently used one is evicted.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	public static synchronized SSImageLoader getInstance() {
		if (instance == null) {
			instance = new SSImageLoader();
		}
		return instance;
	}

	public void loadImage(String uri, OnLoadingListener listener) {
		loadImage(uri, defaultOptions, listener);
	}

	public void loadImage(final String uri, final DisplayOptions options, final OnLoadingListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStarted(uri, null);
			}
		});
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				LoadingException error = null;
				try {
					// A null uri skips the lookup, because LruCache rejects null keys. decode then
					// returns null for it, so the load ends as a "cannot load" failure.
					bitmap = options.cacheInMemory && uri != null ? memoryCache.get(uri) : null;
					if (bitmap == null) {
						bitmap = decode(uri, options.cacheOnDisk);
						if (bitmap == null) {
							error = new LoadingException("cannot load image " + uri);
						} else if (options.cacheInMemory) {
							memoryCache.put(uri, bitmap);
						}
					}
				} catch (IOException e) {
					error = new LoadingException(e);
				}
				final Bitmap result = bitmap;
				final LoadingException failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (failure != null) {
							listener.onFailed(uri, null, failure);
						} else {
							listener.onComplete(uri, null, result);
						}
					}
				});
			}
		});
	}

	/** Loads on the calling thread, without caches; null on failure. */
	public Bitmap loadImageSync(String uri) {
		try {
			return decode(uri, false);
		} catch (IOException e) {
			return null;
		}
	}

	private Bitmap decode(String uri, boolean cacheOnDisk) throws IOException {
		if (uri == null) {
			return null;
		}
		if (uri.startsWith("file://")) {
			return decode(new FileInputStream(Uri.parse(uri).getPath()));
		}
		if (cacheOnDisk) {
			// The file is named by the URL's MD5, so every load of the same URL reuses one saved
			// file, and only a missing file triggers a download.
			File file = new File(Environment.getExternalStorageDirectory(), "Changli/imagecache/" + md5(uri));
			if (!file.exists() && !NetUtil.download(uri, file)) {
				throw new IOException("download failed: " + uri);
			}
			return decode(new FileInputStream(file));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			return decode(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The stream is closed even when decoding throws. A stream that is not an image gives a null
	 * bitmap, which loadImage reports as a failure.
	 */
	private static Bitmap decode(InputStream in) throws IOException {
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return String.valueOf(s.hashCode());
		}
	}
}
