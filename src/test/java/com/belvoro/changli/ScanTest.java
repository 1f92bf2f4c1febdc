/*
 * Checks how scanned or typed codes are routed from the main screen, the more screen and the
 * bookshelf. scan opens CaptureActivity2 with a button, enters a code or asks for manual input,
 * and delivers the scanner's result back. book, url, isbn and other then check the start that
 * follows for shelf-machine codes, links, ISBNs and text that matches none of these. rules runs
 * all four kinds twice. Only the first ISBN goes through the sign-in gate, because that sign-in
 * persists, so the order within rules matters. RegexUtils is also tested directly for URL checks
 * and ISBN extraction.
 */
package com.belvoro.changli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chaoxing.bookshelf.BookShelf;
import com.chaoxing.dao.SqliteShelfDao;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.ui.LoginActivity;
import com.gartetor.util.RegexUtils;
import com.google.zxing.client.android.CaptureActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** A scanned code (scanner stand-in) or a typed ISBN, on the main screens and the bookshelf. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTestBase {

	/**
	 * Codes with a machine-code prefix, which go to the ISBN loading screen with request code 993.
	 */
	static final String[] BOOK = {"BORROWMACHINE:10000001", "GEDE:10000002"};
	/**
	 * The upper-case scheme shows that links match regardless of case.
	 */
	static final String[] URL = {"http://m.5read.com/a?b=1", "HTTPS://m.5read.com/c"};
	/**
	 * A hyphenated 13-digit ISBN and a 10-digit one.
	 */
	static final String[] ISBN = {"ISBN 978-7-02-000220-7", "7536692935"};
	/**
	 * Text each ISBN's detail record must contain; the 10-digit 7536692935 is expected under the
	 * 13-digit 9787536692930.
	 */
	static final String[] ISBN_BOOK = {"title=红楼梦, author=曹雪芹, isbn=9787020002207", "title=三体, author=刘慈欣, isbn=9787536692930"};
	/**
	 * Neither code counts as a book, a link or an ISBN, since "ISBN 12345" has too few digits.
	 */
	static final String[] OTHER = {"hello", "ISBN 12345"};

	private ChangliMainActivity start() throws Exception {
		ChangliMainActivity m = startApp();
		// Clears whatever startup launched, so later reads see only what the test starts.
		shadowOf(m).clearNextStartedActivities();
		return m;
	}

	/** Clicks what opens the scanner, types the code there (null: manual input), hands the result back. */
	private IntentForResult scan(Activity a, View button, String code) {
		button.performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		is(CaptureActivity2.class, null, r);
		// The scanner is always opened with request code 991.
		assertEquals(991, r.requestCode);
		Activity c = Robolectric.buildActivity(CaptureActivity2.class, r.intent).setup().get();
		if (code == null) {
			c.findViewById(R.id.btnManualInput).performClick();
		} else {
			((EditText) c.findViewById(R.id.etCode)).setText(code);
			c.findViewById(R.id.btnScanDone).performClick();
		}
		// The toast is reset before the result arrives, so other sees only the toast this code
		// caused.
		ShadowToast.reset();
		shadowOf(a).receiveResult(r.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// Returns the next for-result start, or null when the code started nothing.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static void is(Class<?> type, String code, IntentForResult r) {
		assertEquals(type.getName(), r.intent.getComponent().getClassName());
		// With a null code, this asserts that no CaptureIsbn extra is present.
		assertEquals(code, r.intent.getStringExtra("CaptureIsbn"));
	}

	private static void book(String code, IntentForResult r) {
		is(CaptureISBNLoading.class, code, r);
		assertEquals(993, r.requestCode);
	}

	private static void url(String code, IntentForResult r) {
		assertEquals(Intent.ACTION_VIEW, r.intent.getAction());
		// The view intent must carry the code exactly as scanned, as the data URI.
		assertEquals(Uri.parse(code), r.intent.getData());
	}

	private static void other(Activity a, IntentForResult r) {
		assertNull(r);
		assertEquals(a.getString(R.string.scan_result_cannot_process), ShadowToast.getTextOfLatestToast());
	}

	/** 1st ISBN: sign-in gate (signs in for real); 2nd, signed in: loading at once, which opens the book's detail. */
	private void isbn(Activity a, String code, IntentForResult r, int login, int k) throws Exception {
		if (k == 0) {
			is(LoginActivity.class, null, r);
			assertEquals(login, r.requestCode);
			Activity l = Robolectric.buildActivity(LoginActivity.class, r.intent).setup().get();
			((EditText) l.findViewById(R.id.etUsername)).setText("reader1");
			((EditText) l.findViewById(R.id.etPassword)).setText("pass1");
			l.findViewById(R.id.btnLogin).performClick();
			waitFor(done(l));
			// The login screen's own result code is delivered back, after which the ISBN loading
			// screen must start.
			shadowOf(a).receiveResult(r.intent, shadowOf(l).getResultCode(), null);
			r = shadowOf(a).getNextStartedActivityForResult();
		}
		is(CaptureISBNLoading.class, code, r);
		Activity l = Robolectric.buildActivity(CaptureISBNLoading.class, r.intent).setup().get();
		waitFor(done(l));
		Intent detail = shadowOf(l).getNextStartedActivityForResult().intent;
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Loading finishes by opening the detail screen with a record for this ISBN.
		assertTrue(detail.getSerializableExtra("searchResultInfo").toString().contains(ISBN_BOOK[k]));
	}

	private static Callable<Boolean> done(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/**
	 * For each k, the four kinds run in a fixed order; k = 0 signs in at its ISBN step, so k = 1
	 * passes the gate.
	 */
	private void rules(Activity a, View scanner, int login) throws Exception {
		for (int k = 0; k < 2; k++) {
			book(BOOK[k], scan(a, scanner, BOOK[k]));
			url(URL[k], scan(a, scanner, URL[k]));
			isbn(a, ISBN[k], scan(a, scanner, ISBN[k]), login, k);
			other(a, scan(a, scanner, OTHER[k]));
		}
	}

	/** The shown "already added to bookshelf" dialog (the update dialog may be shown too). */
	private static Dialog dialog(Activity a) {
		// Every shown dialog is searched by its message text, because the update dialog can be
		// shown too; an AssertionError is thrown if none matches.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = (TextView) d.findViewById(android.R.id.message);
			if (d.isShowing() && t != null && t.getText().toString().equals(a.getString(R.string.already_add_to_bookshelf))) {
				return d;
			}
		}
		throw new AssertionError("no dialog");
	}

	@Test
	public void mainScannerRoutesEachKindOfCode() throws Exception {
		ChangliMainActivity m = start();
		rules(m, m.findViewById(R.id.scanner), ChangliMainActivity.LOGIN_REQUEST_CODE_IN_MAIN);
		// A well-formed ISBN that the loading screen cannot find shows the loading-failed toast
		// and opens no detail.
		IntentForResult r = scan(m, m.findViewById(R.id.scanner), "9787111111111");
		Activity l = Robolectric.buildActivity(CaptureISBNLoading.class, r.intent).setup().get();
		waitFor(done(l));
		assertEquals(m.getString(R.string.loading_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(l).getNextStartedActivityForResult());
	}

	@Test
	public void machineCodeAddsBookToShelfThenDialogOpensShelfOrScanner() throws Exception {
		ChangliMainActivity m = start();
		String[] titles = {"平凡的世界", "围城"};
		for (int k = 0; k < 2; k++) {
			IntentForResult r = scan(m, m.findViewById(R.id.scanner), BOOK[k]);
			Activity l = Robolectric.buildActivity(CaptureISBNLoading.class, r.intent).setup().get();
			waitFor(done(l));
			// A machine code makes the loading screen end with result code 1, after adding the
			// book to the shelf as its first entry.
			assertEquals(1, shadowOf(l).getResultCode());
			assertEquals(titles[k], new SqliteShelfDao(m).getAllshelfbooks().get(0).title);
			shadowOf(m).receiveResult(r.intent, 1, null);
			// For k = 0 the negative button opens the bookshelf; for k = 1 the positive button
			// opens the scanner again.
			dialog(m).findViewById(k == 0 ? android.R.id.button2 : android.R.id.button1).performClick();
			is(k == 0 ? BookShelf.class : CaptureActivity2.class, null, shadowOf(m).getNextStartedActivityForResult());
		}
	}

	@Test
	public void manualIsbnPanel() throws Exception {
		ChangliMainActivity m = start();
		View scanner = m.findViewById(R.id.scanner);
		View panel = m.findViewById(R.id.manualInputIsbn);
		EditText et = (EditText) m.findViewById(R.id.etISBN);
		// The five values of k use the five search triggers in search, and the ISBN alternates
		// with k % 2.
		for (int k = 0; k < 5; k++) {
			// Text is typed first to show that opening the panel clears the field.
			et.setText("x");
			assertNull(scan(m, scanner, null));
			assertEquals(View.VISIBLE, panel.getVisibility());
			assertEquals("", et.getText().toString());
			// An empty search shows the please-enter-ISBN toast and keeps the panel open.
			search(m, et, k);
			assertEquals(m.getString(R.string.scan_please_input_isbn), ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, panel.getVisibility());
			et.setText(ISBN[k % 2]);
			search(m, et, k);
			assertEquals(View.GONE, panel.getVisibility());
			is(CaptureISBNLoading.class, ISBN[k % 2], shadowOf(m).getNextStartedActivityForResult());
		}
		// The cancel button and both areas above and below the panel each close it.
		for (int id : new int[] {R.id.btnCancel, R.id.tvTop, R.id.tvBottom}) {
			scan(m, scanner, null);
			m.findViewById(id).performClick();
			assertEquals(View.GONE, panel.getVisibility());
		}
	}

	/** Search by the keyboard's search, done, next, by the button, by the enter key. */
	private static void search(Activity m, EditText et, int k) {
		int[] act = {EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT};
		// k 0 to 2 use the editor actions search, done and next; 3 uses the button; any other k
		// sends an enter key down and then up.
		if (k < 3) {
			et.onEditorAction(act[k]);
		} else if (k == 3) {
			m.findViewById(R.id.btnSearch).performClick();
		} else {
			et.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			et.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		}
	}

	@Test
	public void xjMainRunsTheRulesOnItsStartingCode() throws Exception {
		ChangliMainActivity m = start();
		m.findViewById(R.id.more).performClick();
		// The more screen's intent is reused below, with the code to run put in CaptureIsbn.
		Intent start = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(XJGarteTorMainActivity.class.getName(), start.getComponent().getClassName());
		for (int k = 0; k < 2; k++) {
			Activity x = xj(start, BOOK[k]);
			IntentForResult r = shadowOf(x).getNextStartedActivityForResult();
			book(BOOK[k], r);
			// Result code 1 for a machine code brings up the added-to-shelf dialog, whose positive
			// button opens the scanner.
			shadowOf(x).receiveResult(r.intent, 1, null);
			// The ISBN sign-in on this screen uses request code 992.
			isbn(x, ISBN[k], scan(x, dialog(x).findViewById(android.R.id.button1), ISBN[k]), 992, k);
			is(CaptureISBNLoading.class, ISBN[k], shadowOf(xj(start, ISBN[k])).getNextStartedActivityForResult());
			url(URL[k], shadowOf(xj(start, URL[k])).getNextStartedActivityForResult());
			// The main screen's resources give the same string for the toast check.
			other(m, shadowOf(xj(start, OTHER[k])).getNextStartedActivityForResult());
		}
	}

	private Activity xj(Intent start, String code) {
		// Resets the toast so that each start's toast is checked on its own.
		ShadowToast.reset();
		return Robolectric.buildActivity(XJGarteTorMainActivity.class, new Intent(start).putExtra("CaptureIsbn", code))
				.setup().get();
	}

	@Test
	public void bookshelfCallbackRoutesEachKindOfCode() throws Exception {
		ChangliMainActivity m = start();
		Activity b = Robolectric.buildActivity(BookShelf.class, new Intent(m, BookShelf.class)).setup().get();
		idle();
		// The bookshelf's scan button must follow the same rules, with 992 as its login request
		// code.
		rules(b, b.findViewById(R.id.btnScan), 992);
	}

	@Test
	public void regexUtilsRules() {
		for (String u : URL) {
			// Both links pass, including the one with the upper-case scheme.
			assertTrue(RegexUtils.checkUrl(u));
		}
		// Rejected: a non-http scheme, text before the link, a space inside it, and a missing
		// scheme.
		for (String u : new String[] {"ftp://x.org", "see http://x.org", "http://a b", "www.x.org"}) {
			assertFalse(u, RegexUtils.checkUrl(u));
		}
		// Extraction drops hyphens and the text around the number, upper-cases a trailing x, and
		// keeps a 979 prefix. When both a 10-digit and a 13-digit number appear, it returns the
		// 13-digit one.
		String[][] isbn = {{"9787020002207", "9787020002207"}, {"978-7-02-000220-7", "9787020002207"},
				{"ISBN:979-1-0000-0000-1价", "9791000000001"}, {"7-02-000220-x", "702000220X"},
				{"书号7020002208。", "7020002208"}, {"7020002208 9787020002207", "9787020002207"}};
		for (String[] c : isbn) {
			assertEquals(c[0], c[1], RegexUtils.getISBN(c[0]));
		}
		// Null for: no digits, too few digits, 14 digits, a 13-digit number without a 978 or 979
		// prefix, and nine digits followed by a hyphen.
		for (String c : new String[] {"hello", "12345", "97870200022071", "9777020002207", "702000220-"}) {
			assertNull(c, RegexUtils.getISBN(c));
		}
	}
}
