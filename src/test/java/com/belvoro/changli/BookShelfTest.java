/*
 * Robolectric tests of the bookshelf opened from the main screen's gccx button, with
 * BookShelfActionCallBackInstance as its callback. They cover the list and the intents its buttons
 * start, sign-in through the bound LoginService, downloads started from a web page's bridge with
 * the OPDS login of the matching site, expiring addresses, rate-limited download error dialogs,
 * and deletion. Each test runs on AppTestBase's server and bound services. openShelf keeps the
 * shelf's controller in ctl so tests can drive its lifecycle. Static state (ConstantModule logins,
 * the shared callback, the login binder) is reset by the tests that depend on it.
 */
package com.belvoro.changli;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chaoxing.bookshelf.BookShelf;
import com.chaoxing.bookshelf.BookShelfActionCallBack;
import com.chaoxing.dao.SqliteShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.download.DownloadManager;
import com.chaoxing.download.error.NoMemoryException;
import com.chaoxing.util.ConstantModule;
import com.chaoxing.util.UtilBookFileCover;
import com.gartetor.BookShelfActionCallBackInstance;
import com.gartetor.bookstore.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.gartetor.bookstore.ui.BookStoreActivity;
import com.gartetor.dao.SqliteBookDownloadAssistDao;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.ui.ContentSearchActivity;
import com.gartetor.ui.LoginActivity;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.WebAppViewerFragment;
import com.gartetor.ui.settings.FeedbackActivity;
import com.gartetor.upload.FileUploadActivity;
import com.google.zxing.client.android.CaptureActivity2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The bookshelf from the home tab and BookShelfActionCallBackInstance (its time reads follow Robolectric's clock). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.gartetor.BookShelfActionCallBackInstance")
public class BookShelfTest extends AppTestBase {

	/**
	 * Base of book file addresses; an ssid is appended, e.g. FILE + "10000002".
	 */
	private static final String FILE = "http://m.5read.com/apis/book/file/";
	private Context app = RuntimeEnvironment.getApplication();
	private ActivityController<BookShelf> ctl;
	private BookShelf shelf;

	private BookShelf openShelf() throws Exception {
		ChangliMainActivity main = startApp();
		main.findViewById(R.id.gccx).performClick();
		// The click only starts an intent; the shelf is built from that intent here so that ctl
		// can pause, resume or destroy it later.
		ctl = Robolectric.buildActivity(BookShelf.class, shadowOf(main).getNextStartedActivity()).setup();
		idle();
		return shelf = ctl.get();
	}

	private static Book book(String ssid, String title) {
		Book b = new Book();
		b.ssid = ssid;
		b.title = title;
		return b;
	}

	/**
	 * Where the book file of an ssid is stored, computed from a Book that has only its ssid set.
	 */
	private static File file(String ssid) {
		return UtilBookFileCover.getBookFile(book(ssid, null));
	}

	/**
	 * Waits for data, not just for the file to exist: the length must be above 0 within waitFor's
	 * limit of 800 rounds of 25 ms.
	 */
	private static void waitForFile(final String ssid) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return file(ssid).length() > 0;
			}
		});
	}

	private static void is(Class<?> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	private WebAppViewerFragment.JsInterfaceBridge page() {
		Intent i = new Intent(app, WebAppViewerActivity.class).putExtra("url", "http://m.5read.com/").putExtra("useClientTool", 1);
		WebView wv = (WebView) Robolectric.buildActivity(WebAppViewerActivity.class, i).setup().get().findViewById(R.id.webView);
		// The bridge object is taken from the WebView's shadow and called directly, the way the
		// page's JavaScript would call it.
		return (WebAppViewerFragment.JsInterfaceBridge) shadowOf(wv).getJavascriptInterface(WebAppViewerFragment.ANDROID_JS_BRIDGE);
	}

	private static void download(WebAppViewerFragment.JsInterfaceBridge page, String ssid, String title, String url) throws Exception {
		// The payload is the JSON the page sends: ssid, title and the book's address as
		// bookProtocol.
		page.postNotification(WebAppViewerFragment.CLIENT_DOWNLOAD_BOOK,
				new JSONObject().put("ssid", ssid).put("title", title).put("bookProtocol", url).toString());
		waitForFile(ssid);
	}

	@Test
	public void shelfListsBooksAndItsActionsCallTheApp() throws Exception {
		SqliteShelfDao dao = new SqliteShelfDao(app);
		dao.insertOrUpdate(book("10000001", "平凡的世界"));
		dao.insertOrUpdate(book("10000002", "围城"));
		openShelf();
		assertTrue(BookShelf.getBookShelfActionCallBack() instanceof BookShelfActionCallBackInstance);
		ListView lv = (ListView) shelf.findViewById(R.id.lvBooks);
		assertEquals(2, lv.getCount());
		// The book inserted last is expected at the top of the list.
		assertEquals("围城", lv.getItemAtPosition(0));
		assertEquals("平凡的世界", lv.getItemAtPosition(1));
		ShadowActivity s = shadowOf(shelf);
		shelf.findViewById(R.id.btnAddBook).performClick();
		is(BookStoreActivity.class, s.getNextStartedActivity());
		shelf.findViewById(R.id.btnUpload).performClick();
		Intent up = s.getNextStartedActivity();
		is(FileUploadActivity.class, up);
		assertEquals(shelf.getString(R.string.bookshelf_upload), up.getStringExtra("title"));
		shelf.findViewById(R.id.btnSearchBook).performClick();
		Intent search = s.getNextStartedActivity();
		is(ContentSearchActivity.class, search);
		assertEquals(8, search.getIntExtra("channel", 0));
		shelf.findViewById(R.id.btnScan).performClick();
		ShadowActivity.IntentForResult scan = s.getNextStartedActivityForResult();
		is(CaptureActivity2.class, scan.intent);
		assertEquals(991, scan.requestCode);
		// The scan is answered as if the scanner returned a code; a code with the "GEDE:" prefix
		// must be passed unchanged to CaptureISBNLoading, with request code 993.
		s.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("CaptureIsbn", "GEDE:10000003"));
		ShadowActivity.IntentForResult load = s.getNextStartedActivityForResult();
		is(CaptureISBNLoading.class, load.intent);
		assertEquals(993, load.requestCode);
		assertEquals("GEDE:10000003", load.intent.getStringExtra("CaptureIsbn"));
	}

	@Test
	public void signInThroughTheBoundLoginService() throws Exception {
		// Cleared so the check below proves that opening the shelf binds LoginService again.
		BookShelfActionCallBackInstance.loginServiceBinder = null;
		openShelf();
		BookShelfActionCallBack cb = BookShelf.getBookShelfActionCallBack();
		assertNotNull(BookShelfActionCallBackInstance.loginServiceBinder);
		// True means nobody is signed in and LoginActivity was started for result 992.
		assertTrue(cb.checkLogin(shelf, 992));
		ShadowActivity.IntentForResult login = shadowOf(shelf).getNextStartedActivityForResult();
		assertEquals(992, login.requestCode);
		// Two users sign in one after the other on the same login intent; each must replace the
		// previous user's name and display name, with school 1234 for both.
		for (String[] u : new String[][] { { "reader1", "pass1", "张明" }, { "reader2", "pass2", "李华" } }) {
			final LoginActivity la = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
			((EditText) la.findViewById(R.id.etUsername)).setText(u[0]);
			((EditText) la.findViewById(R.id.etPassword)).setText(u[1]);
			la.findViewById(R.id.btnLogin).performClick();
			// Sign-in completes in the background; the screen finishing marks its end.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return la.isFinishing();
				}
			});
			assertFalse(cb.checkLogin(shelf, 992));
			assertEquals(u[0], cb.getUserName(shelf));
			assertEquals(u[2], cb.getDisplayName(shelf));
			assertEquals(1234, cb.getSchoolId(shelf));
		}
		// Destroying the shelf must drop the binder and unbind exactly one service connection.
		ctl.pause().stop().destroy();
		assertNull(BookShelfActionCallBackInstance.loginServiceBinder);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void addedBooksDownloadWithTheOpdsLoginOfTheirSite() throws Exception {
		SqliteLibraryLoginInfoDao logins = SqliteLibraryLoginInfoDao.getInstance(app);
		logins.insertOrUpdate(new OpdsLoginInfo("http://opds.example.org/", "u2", "p2"));
		// This site's host differs from m.5read.com only in case, so its login u1/p1 is the one
		// expected for the download.
		logins.insertOrUpdate(new OpdsLoginInfo("http://M.5read.com/lib", "u1", "p1"));
		openShelf();
		ShadowActivity s = shadowOf(shelf);
		shelf.findViewById(R.id.btnScan).performClick();
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("CaptureIsbn", "BORROWMACHINE:10000001"));
		// CaptureISBNLoading is built from the intent the shelf started; the "BORROWMACHINE:" code
		// must lead to the file of 10000001 being downloaded.
		Robolectric.buildActivity(CaptureISBNLoading.class, s.getNextStartedActivityForResult().intent).setup();
		waitForFile("10000001");
		assertEquals("u1", ConstantModule.LoginName);
		assertEquals("p1", ConstantModule.LoginPw);
		// Cleared so the next check shows that a download started from the page sets the login
		// again.
		ConstantModule.LoginName = null;
		download(page(), "10000002", "围城", FILE + "10000002");
		assertEquals("u1", ConstantModule.LoginName);
		assertEquals(FILE + "10000002", DownloadManager.getDownloadFileInfo(app, "10000002").getUrl());
		// Pause and resume make the shelf reload its list, which must now show the downloaded book
		// first.
		ctl.pause().resume();
		ListView lv = (ListView) shelf.findViewById(R.id.lvBooks);
		assertEquals("围城", lv.getItemAtPosition(0));
		assertEquals("平凡的世界", lv.getItemAtPosition(1));
	}

	@Test
	public void expiredAddressIsAskedFromThePathServerAgain() throws Exception {
		WebAppViewerFragment.JsInterfaceBridge page = page();
		for (String ssid : new String[] { "10000003", "10000004" }) {
			// Started with an address ending in "?expires=1"; both stores must end up holding the
			// plain FILE + ssid address, and the loop checks this holds for a second book as well.
			download(page, ssid, ssid, FILE + ssid + "?expires=1");
			assertEquals(FILE + ssid, SqliteBookDownloadAssistDao.getInstance(app).getDownloadUrl(ssid));
			assertEquals(FILE + ssid, DownloadManager.getDownloadFileInfo(app, ssid).getUrl());
		}
	}

	/**
	 * Reports t for one fixed book, joins the text of every showing dialog owned by the shelf, and
	 * presses each dialog's positive button; "" means no dialog appeared.
	 */
	private String error(Throwable t) {
		BookShelf.getBookShelfActionCallBack().onDownloadBookError(shelf, book("10000001", "平凡的世界"), t);
		String shown = "";
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.getOwnerActivity() == shelf) {
				shown += ((TextView) d.findViewById(android.R.id.message)).getText();
				d.findViewById(android.R.id.button1).performClick();
			}
		}
		return shown;
	}

	/**
	 * Moves Robolectric's clock forward without sleeping.
	 */
	private static void later(int seconds) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
	}

	@Test
	public void downloadErrorRules() throws Exception {
		// Cleared so that counts and times left by earlier tests do not carry over.
		BookShelfActionCallBackInstance.downloadBookErrorProcessor = null;
		openShelf();
		String space = shelf.getString(R.string.no_enough_space_for_book);
		String sd = shelf.getString(R.string.cannot_create_file_sdcard_error);
		String feedback = "图书下载失败，是否反馈给客服？";
		Throwable e = new IOException("HTTP 500");
		// Errors about space or the SD card show their dialog on the very first report.
		assertEquals(space, error(new NoMemoryException("full")));
		assertEquals(space, error(new IOException("write: No space left on device")));
		assertEquals(sd, error(new FileNotFoundException("/sdcard/x.pdz")));
		assertEquals(sd, error(new IOException("open: No such file or directory")));
		// Trace: after 600 quiet seconds, two generic errors, then two network errors and one more
		// generic error 6 s later, show nothing; the next generic error brings the feedback
		// question.
		later(600);
		assertEquals("", error(e));
		assertEquals("", error(e));
		later(6);
		assertEquals("", error(new NetworkErrorException()));
		assertEquals("", error(new NetworkErrorException()));
		assertEquals("", error(e));
		assertEquals(feedback, error(e));
		// Pressing the positive button on the feedback question must open FeedbackActivity with a
		// message naming the book.
		Intent sent = shadowOf(shelf).getNextStartedActivity();
		is(FeedbackActivity.class, sent);
		assertTrue(sent.getSerializableExtra("message").toString().contains("title=平凡的世界, ssid=10000001"));
		// Right after the question, further errors stay silent, even 6 s later; only after another
		// 300 s does the question return.
		assertEquals("", error(e));
		later(6);
		assertEquals("", error(e));
		assertEquals("", error(e));
		later(300);
		assertEquals(feedback, error(e));
		// the download hands a refused connection on as a network error
		final List<Throwable> seen = new ArrayList<Throwable>();
		// Replaces the shared static callback so that the errors a real download reports are
		// collected rather than shown.
		BookShelf.setBookShelfActionCallBack(new BookShelfActionCallBackInstance() {
			@Override
			public void onDownloadBookError(Context context, Book book, Throwable t) {
				seen.add(t);
			}
		});
		page().postNotification(WebAppViewerFragment.CLIENT_DOWNLOAD_BOOK, new JSONObject().put("ssid", "10000005")
				.put("bookProtocol", "http://m.5read.com:1/apis/book/file/10000005").toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !seen.isEmpty();
			}
		});
		// The first error reported must already be a NetworkErrorException.
		assertTrue(seen.get(0) instanceof NetworkErrorException);
	}

	@Test
	public void opdsLoginOnlyForTheSameSite() throws Exception {
		String f = FILE + "1";
		// Each row is the saved login's site, the download address and the expected LoginName: a
		// host differing only in case, or a subdomain such as dl.lib.5read.com under
		// lib.5read.com, gets the login; a different host, a bare parent domain, a non-URL or null
		// site, a relative address and a null address get none.
		String[][] cases = { { "http://M.5Read.com/opds", f, "u" }, { "http://opds.5read.com/", f, null },
				{ "http://lib.5read.com/", "http://dl.lib.5read.com/b", "u" }, { "http://lib.com.cn/", "http://evil.com.cn/b", null },
				{ "http://5read.com/", f, null }, { "http://opds.5read.org/", f, null }, { "opds", f, null },
				{ null, f, null }, { "http://opds.5read.com/", "file.jspx", null }, { "http://opds.5read.com/", null, null } };
		for (String[] c : cases) {
			SqliteLibraryLoginInfoDao dao = SqliteLibraryLoginInfoDao.getInstance(app);
			// The table is emptied directly so each case sees only its own login.
			app.openOrCreateDatabase("changli.db", Context.MODE_PRIVATE, null).delete("library_login", null, null);
			dao.insertOrUpdate(new OpdsLoginInfo(c[0], "u", "p"));
			// Reset so that a match left by an earlier case cannot make this case pass.
			ConstantModule.LoginName = null;
			BookShelf.getBookShelfActionCallBack().onSetOpdsLoginInfo(app, c[1]);
			assertEquals(c[0] + " " + c[1], c[2], ConstantModule.LoginName);
		}
	}

	@Test
	public void deletingBooksCallsTheCallback() throws Exception {
		final List<String> deleted = new ArrayList<String>();
		BookShelf.setBookShelfActionCallBack(new BookShelfActionCallBackInstance() {
			@Override
			public void onBookDownloadAssiteDaoDeleteBook(String ssid) {
				deleted.add(ssid);
				// super is still called so the normal deletion runs; the loop below checks that
				// both the shelf row and the file are gone.
				super.onBookDownloadAssiteDaoDeleteBook(ssid);
			}
		});
		SqliteShelfDao dao = new SqliteShelfDao(app);
		for (String ssid : new String[] { "10000001", "10000002" }) {
			dao.insertOrUpdate(book(ssid, ssid));
			file(ssid).getParentFile().mkdirs();
			// Empty files are enough to show whether deletion removes them.
			file(ssid).createNewFile();
		}
		openShelf();
		ListView lv = (ListView) shelf.findViewById(R.id.lvBooks);
		for (String ssid : new String[] { "10000002", "10000001" }) {
			// A long click on the first row deletes that book: 10000002 is at the top first, then
			// 10000001 once 10000002 is gone.
			lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
			assertEquals(ssid, deleted.get(deleted.size() - 1));
			assertFalse(dao.isExist(ssid) || file(ssid).exists());
		}
		assertEquals(0, lv.getCount());
	}
}
