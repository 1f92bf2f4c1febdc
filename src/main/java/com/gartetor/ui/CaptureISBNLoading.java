/*
 * Shows a loading text, then sorts the scanned code into one of two paths. A borrowing-machine
 * code has its trailing digits fetched from the path server on a worker thread; the book is then
 * queued for download and the screen returns result code 1. Any other code is reduced to an ISBN
 * when possible and looked up on a worker thread, and the book detail screen opens. Every failure
 * ends in loadingFailed, which returns RESULT_CANCELED. Network work always runs off the UI
 * thread, and results come back through runOnUiThread before any view or finish call.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.chaoxing.dao.SqliteShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.download.book.BookDownloadProvider;
import com.chaoxing.pathserver.PathResponse;
import com.chaoxing.util.UtilBookFileCover;
import com.gartetor.WebInterfaces;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.belvoro.R;
import com.belvoro.changli.ResourceChannelFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The screen for a scanned code ("CaptureIsbn"). A borrowing-machine code (BORROWMACHINE:ssid or GEDE:ssid) puts
 * that book on the shelf (looked up on the path server, then downloaded) and returns result code 1; an ISBN is
 * looked up on the server and its book opens in the book detail screen.
 */
public class CaptureISBNLoading extends Activity {

	private static final String TAG = CaptureISBNLoading.class.getSimpleName();
	private static final int RESULT_ADDED_TO_SHELF = 1;
	/**
	 * The digits must end the trimmed code. For example, "GEDE:12345" yields ssid "12345", while
	 * "GEDE:12a" does not match and the load fails.
	 */
	private static final Pattern BOOK_CODE = Pattern.compile("(?:BORROWMACHINE|GEDE):(\\d+)$");

	private BookDownloadProvider bookDownloadProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = getIntent().getStringExtra("CaptureIsbn");
		TextView tvLoading = new TextView(this);
		setContentView(tvLoading);
		// contains only picks the path; the pattern below decides whether the code is valid.
		if (code.contains("BORROWMACHINE:") || code.contains("GEDE:")) {
			tvLoading.setText(R.string.loading_resource_please_wait);
			Matcher m = BOOK_CODE.matcher(code.trim());
			if (m.find()) {
				addBookToShelf(m.group(1));
			} else {
				loadingFailed();
			}
		} else {
			// When no ISBN can be extracted, the raw scanned text is both shown and sent to the
			// server.
			String isbn = RegexUtils.getISBN(code);
			tvLoading.setText(getString(R.string.loading_resource_please_wait) + "\n"
					+ getString(R.string.isbn_loading, isbn != null ? isbn : code));
			openBookDetail(isbn != null ? isbn : code);
		}
	}

	@Override
	protected void onDestroy() {
		if (bookDownloadProvider != null) {
			bookDownloadProvider.destroy();
		}
		super.onDestroy();
	}

	private void addBookToShelf(final String ssid) {
		final String url = String.format(WebInterfaces.URL_PATH_REQUEST_BY_SSID, ssid);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread. The UI-side checks below run only after runOnUiThread
				// has posted them.
				final PathResponse response = PathResponse.fromJson(NetUtil.getString(url));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A response without a pdz URL counts as no book found, just like an
						// unparsable response.
						if (response == null || TextUtils.isEmpty(response.getPdzUrl())) {
							L.e(TAG, "no book for " + url);
							loadingFailed();
						} else {
							addBookToShelf(ssid, response);
						}
					}
				});
			}
		}).start();
	}

	private void openBookDetail(String isbn) {
		final String url = String.format(WebInterfaces.URL_BOOK_BY_ISBN, Uri.encode(isbn));
		new Thread(new Runnable() {
			@Override
			public void run() {
				BookInfo found = null;
				try {
					// Any exception, including an empty list, a failed cast or a network error,
					// leaves found null and leads to loadingFailed.
					found = (BookInfo) JsonParser.getListHotBook(url).get(0).get("hotBook");
				} catch (Exception e) {
					L.e(TAG, "no book for " + url + ": " + e);
				}
				// Copied into a final variable so the UI runnable can read it.
				final BookInfo book = found;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (book == null) {
							loadingFailed();
						} else {
							startActivity(ResourceChannelFragment.getBookDetailIntent(CaptureISBNLoading.this, book));
							finish();
						}
					}
				});
			}
		}).start();
	}

	private void addBookToShelf(String ssid, PathResponse response) {
		Book book = new Book();
		// Prefers the ssid the server returns and falls back to the scanned one when it is empty.
		book.ssid = TextUtils.isEmpty(response.getSSId()) ? ssid : response.getSSId();
		book.title = response.getBookName();
		book.author = response.getAuthor();
		book.publisher = response.getPublisher();
		book.publishdate = response.getPublishDate();
		book.pageNum = response.getPages();
		book.cover = response.getCover();
		book.pdzUrl = response.getPdzUrl();
		// A media type of "book/epubpdg" gives bookType 5; any other type gives 0.
		book.bookType = "book/epubpdg".equals(response.getMediaType()) ? 5 : 0;
		// Kept in a field so onDestroy can destroy it.
		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(this);
		bookDownloadProvider.addTask(book, new SqliteShelfDao(this), null);
		bookDownloadProvider.downloadCover(this, book.ssid, book.cover,
				UtilBookFileCover.getCoverFile(book).getAbsolutePath());
		// Reports success as soon as the download task is queued, without waiting for the download
		// to finish.
		setResult(RESULT_ADDED_TO_SHELF);
		finish();
	}

	private void loadingFailed() {
		Toast.makeText(this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
