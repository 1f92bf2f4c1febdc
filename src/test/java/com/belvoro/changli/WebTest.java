/*
 * Drives the app's web viewer activities under Robolectric the way a WebView and its page would,
 * then checks what the viewers load, show, start and answer. Each test opens an activity into the
 * shared field a, and every helper reads views, the WebView's shadow and started intents from
 * whatever a currently holds. post() plays the page calling the bridge, and msg() parses the
 * viewer's latest jsBridge.trigger reply. started() and res() pop launched intents. run() plays a
 * launched activity to its end and feeds its result back to a. nav() fakes navigation by filling
 * the back-forward history and firing the client's callbacks.
 */
package com.belvoro.changli;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.*;
import android.os.*;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.belvoro.changli.myinterface.XJWebInterface;
import com.chaoxing.dao.SqliteShelfDao;
import com.chaoxing.util.UtilBookFileCover;
import com.gartetor.document.WebViewerParams;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.ui.*;
import com.gartetor.weixin.WxClientApi;
import com.sun.net.httpserver.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** The web viewers and their JavaScript bridge, driven as the WebView and the page drive them. */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends AppTestBase {

	/**
	 * H is the site root and P a page folder under it. O opens a JSON object whose url starts with
	 * P, so tests add a suffix and close it: O + "a\"}" gives {"url":"<P>a"}.
	 */
	static final String H = "http://m.5read.com/", P = H + "p/", O = "{\"url\":\"" + P;
	/**
	 * The activity under test; open() and the controller-based tests replace it, and all helpers
	 * follow the replacement.
	 */
	Activity a;

	/** The platform's media provider as far as Intent's file:// conversion (targetSdk 19) calls it. */
	public static class Media extends ContentProvider {
		/**
		 * Ignores its arguments and replaces the bundle it is handed, so every call gets a fresh
		 * bundle whose EXTRA_STREAM is the same fixed media content Uri.
		 */
		public Bundle call(String m, String arg, Bundle b) {
			b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return b;
		}
		public boolean onCreate() { return true; }
		/**
		 * Works only for a one-column projection, because MatrixCursor.addRow rejects a row whose
		 * length differs from the column count.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] sa, String o) {
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { null }); // an item with no data path
			return c;
		}
		/**
		 * The remaining provider operations do nothing and return null or zero.
		 */
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] sa) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] sa) { return 0; }
	}

	/**
	 * setup() runs the activity through create, start and resume and makes it visible; idle() then
	 * follows, before assertions read its state.
	 */
	private void open(Class<? extends Activity> c, Intent i) throws Exception {
		a = Robolectric.buildActivity(c, i).setup().get();
		idle();
	}

	/**
	 * Supplies the url and title extras; tests confirm them through last() and the tvTitle text.
	 */
	private Intent url(String u, String t) {
		return new Intent().putExtra("url", u).putExtra("title", t);
	}

	/**
	 * The Parcel is written in the order WebViewerParams.CREATOR reads it, so the write order here
	 * must match that class. The strings are url, a fixed title, html, three nulls, a home action
	 * and a broadcast action. Then come the ints n, which tests pass as four values or none.
	 */
	private Intent params(String u, String html, String home, String cast, int... n) {
		Parcel p = Parcel.obtain();
		for (String s : new String[] { u, "页", html, null, null, null, home, cast }) {
			p.writeString(s);
		}
		for (int i : n) {
			p.writeInt(i);
		}
		// Rewinds the Parcel so createFromParcel starts reading at the first string instead of
		// past the end.
		p.setDataPosition(0);
		return new Intent().putExtra("webViewerParams", WebViewerParams.CREATOR.createFromParcel(p));
	}

	/**
	 * Assumes a is a FragmentActivity, otherwise the cast throws, and returns the fragment placed
	 * in flContent.
	 */
	private Object frag() {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.flContent);
	}

	private WebView wv() {
		return (WebView) a.findViewById(R.id.webView);
	}

	private ShadowWebView sw() {
		return shadowOf(wv());
	}

	/**
	 * Plays the page's script: it fetches the object registered as "androidjsbridge" and calls its
	 * postNotification(name, value) reflectively, so the test needs no compile-time link to the
	 * bridge class. Tests pass null as value for notifications without a payload.
	 */
	private void post(String name, String value) throws Exception {
		Object b = sw().getJavascriptInterface("androidjsbridge");
		b.getClass().getMethod("postNotification", String.class, String.class).invoke(b, name, value);
		idle();
	}

	/**
	 * Only the latest evaluated script is examined, so a reply must be read before another
	 * notification overwrites it. The JSON is cut from the first '{' to the last '}' of the
	 * trigger call.
	 */
	private JSONObject msg(String name) throws Exception {
		String js = sw().getLastEvaluatedJavascript();
		assertTrue(js, js.startsWith("jsBridge.trigger('" + name + "',"));
		return new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
	}

	private String last() {
		return sw().getLastLoadedUrl();
	}

	/**
	 * The latest AlertDialog is used, so an older dialog can still match if the step under test
	 * raised none.
	 */
	private CharSequence alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	/**
	 * Pops the next started intent and gives null when none is queued; tests rely on that null to
	 * prove nothing was launched.
	 */
	private Intent started() {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * The shadow also queues a for-result launch as an ordinary started activity. The extra
	 * started() call drops that copy, so a later started() does not see it again.
	 */
	private Intent res(int code) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(code, r.requestCode);
		started();
		return r.intent;
	}

	private void click(int id) throws Exception {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Only VISIBLE counts, so INVISIBLE and GONE both give false.
	 */
	private boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Pushes each url onto the shadow's history, then fires doUpdateVisitedHistory and
	 * onPageFinished with the current url, as a real load would. With no arguments it just replays
	 * those callbacks after a back or home click, letting the viewer refresh its title bar for the
	 * page the click moved to.
	 */
	private void nav(String... urls) {
		for (String u : urls) {
			sw().pushEntryToHistory(u);
		}
		sw().getWebViewClient().doUpdateVisitedHistory(wv(), wv().getUrl(), false);
		sw().getWebViewClient().onPageFinished(wv(), wv().getUrl());
	}

	/**
	 * Builds the activity named by i's component, fills EditTexts from fields given as id/text
	 * pairs, and clicks btn unless it is 0. A 0 button lets the activity finish by itself. It
	 * waits until the activity is finishing, then delivers that activity's result code and intent
	 * to a as the answer to i. An odd-length fields array throws when the missing text is read.
	 */
	private void run(Intent i, int btn, Object... fields) throws Exception {
		final Activity s = Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i)
				.setup().get();
		for (int f = 0; f < fields.length; f += 2) {
			((EditText) s.findViewById((Integer) fields[f])).setText((String) fields[f + 1]);
		}
		if (btn != 0) {
			s.findViewById(btn).performClick();
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.isFinishing();
			}
		});
		// receiveResult matches i against a's pending request, so a's onActivityResult gets the
		// request code the viewer used.
		shadowOf(a).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		idle();
	}

	@Test
	public void hostsAndWebClient() throws Exception {
		ChangliMainActivity main = startApp();
		main.findViewById(R.id.tzgg).performClick();
		open(WebAppViewerActivity.class, shadowOf(main).getNextStartedActivity());
		assertTrue(frag() instanceof XJWebViewerFragment);
		assertEquals(XJWebInterface.XJ_TZGG, last());
		assertTrue(wv().getSettings().getJavaScriptEnabled() && wv().getSettings().supportZoom());
		post("CLIENT_OPEN_URL", O + "2\",\"title\":\"二\",\"loadType\":1}");
		Intent next = started();
		assertEquals(1, next.getIntExtra("useClientTool", 0));
		open(WebAppViewerActivity.class, next);
		assertEquals(P + "2", last());
		assertEquals("二", text(R.id.tvTitle));
		Robolectric.setupContentProvider(Media.class, "media");
		// For each type the page first posts CLIENT_FILEINPUTTYPE and then the chrome client opens
		// the chooser. Only the image chooser carries EXTRA_INITIAL_INTENTS.
		for (String type : new String[] { "image", "file", "media" }) {
			post("CLIENT_FILEINPUTTYPE", "{\"type\":\"" + type + "\"}");
			final Uri[] got = new Uri[1];
			sw().getWebChromeClient().onShowFileChooser(wv(), new ValueCallback<Uri[]>() {
				public void onReceiveValue(Uri[] v) {
					got[0] = v[0];
				}
			}, null);
			Intent chooser = res(WebAppViewerFragment.FILECHOOSER_RESULTCODE);
			boolean image = type.equals("image");
			assertEquals(image, chooser.hasExtra(Intent.EXTRA_INITIAL_INTENTS));
			Uri picked = Uri.parse(type.equals("file") ? P + "f" : "content://media/external/images/media/1");
			// An image result comes back with no data intent, so the viewer must answer with its
			// own file inside a "browser-photos" folder. The other types must echo the picked Uri
			// unchanged.
			shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, image ? null : new Intent().setData(picked));
			assertTrue(image ? new File(got[0].getPath()).getParent().endsWith("browser-photos") : got[0].equals(picked));
		}
	}

	@Test
	public void page() throws Exception {
		// The first page hides the title bar, back and home. After three history entries all three
		// appear. Back then lands on P+"2", home returns to P+"1" and hides them again, and back
		// on the first page finishes the activity.
		open(WebAppViewerActivity.class, params(P + "1", null, null, null, 1, 1, 1, 1));
		assertEquals(P + "1", last());
		assertFalse(shown(R.id.title) || shown(R.id.btnBack) || shown(R.id.ibtnWebHome));
		nav(P + "1", P + "2", P + "3");
		assertTrue(shown(R.id.title) && shown(R.id.btnBack) && shown(R.id.ibtnWebHome));
		assertEquals("页", text(R.id.tvTitle));
		click(R.id.btnBack);
		assertEquals(P + "2", wv().getUrl());
		click(R.id.ibtnWebHome);
		nav();
		assertEquals(P + "1", wv().getUrl());
		assertFalse(shown(R.id.title) || shown(R.id.btnBack) || shown(R.id.ibtnWebHome));
		click(R.id.btnBack);
		assertTrue(a.isFinishing());

		// A blank url with html makes the viewer load the html as data. Home then starts the
		// activity named by the home action, and the broadcast action is the last intent
		// broadcast.
		open(WebAppViewerActivity.class, params(" ", "<b>离线</b>", "x.HOME", "x.CAST", 1, 1, 0, 0));
		assertEquals("<b>离线</b>", sw().getLastLoadDataWithBaseURL().data);
		assertTrue(shown(R.id.btnBack) && shown(R.id.ibtnWebHome));
		click(R.id.ibtnWebHome);
		assertEquals("x.HOME", started().getAction());
		List<Intent> casts = shadowOf(a.getApplication()).getBroadcastIntents();
		assertEquals("x.CAST", casts.get(casts.size() - 1).getAction());
	}

	@Test
	public void links() throws Exception {
		// The same link rules are checked on both viewer classes. The bridge-ready link is
		// consumed and answered with setDevice. A tel: link opens the dialer, and imgclick: starts
		// an activity with an imgUrl extra. A plain http link is left to the WebView.
		for (Class<? extends Activity> c : new Class[] { WebAppViewerActivity.class, WebAppCommonViewer.class }) {
			open(c, url(P, "链"));
			WebViewClient w = sw().getWebViewClient();
			assertTrue(w.shouldOverrideUrlLoading(wv(), "jsbridge://NotificationReady"));
			assertEquals("javascript:jsBridge.setDevice('android')", last());
			assertTrue(w.shouldOverrideUrlLoading(wv(), "tel:0311123"));
			Intent call = started();
			assertEquals(Intent.ACTION_DIAL + "tel:0311123", call.getAction() + call.getDataString());
			assertTrue(w.shouldOverrideUrlLoading(wv(), "imgclick:" + P + "i.png"));
			assertEquals(P + "i.png", started().getStringExtra("imgUrl"));
			assertFalse(w.shouldOverrideUrlLoading(wv(), P + "x"));
			outsidePageHasNoBridge();
		}
		// After the loop a is the WebAppCommonViewer, so with no active network the imgclick case
		// is checked only there: it must start nothing.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		sw().getWebViewClient().shouldOverrideUrlLoading(wv(), "imgclick:" + P + "i.png");
		assertNull(started());
	}

	/** A link followed to another site: that page's bridge calls are not served. */
	private void outsidePageHasNoBridge() throws Exception {
		// Both the client callback and loadUrl run, so the WebView's current url is off-site when
		// the notification arrives. A loadType 1 open that would otherwise start an activity must
		// then start nothing.
		sw().getWebViewClient().shouldOverrideUrlLoading(wv(), "http://outside.example/");
		wv().loadUrl("http://outside.example/");
		post("CLIENT_OPEN_URL", O + "o\",\"loadType\":1}");
		assertNull(started());
	}

	@Test
	public void scannerSpeechExit() throws Exception {
		open(WebAppViewerActivity.class, url(P, "扫"));
		// The scanner request carries manualInputTitle as its manual_input_title extra. The typed
		// code comes back as the message of a CLIENT_BARCODE_SCANNER trigger.
		post("CLIENT_BARCODE_SCANNER", "{\"manualInputTitle\":\"手输\"}");
		Intent scan = res(WebAppViewerFragment.CAPTURE_REQUEST_CODE);
		assertEquals("手输", scan.getStringExtra("manual_input_title"));
		run(scan, R.id.btnScanDone, R.id.etCode, "9787");
		assertEquals("9787", msg("CLIENT_BARCODE_SCANNER").getString("message"));
		post("CLIENT_SPEECH_RECOGNIZER", null);
		run(res(WebAppViewerFragment.SPEECH_REQUEST_CODE), R.id.btnSpeechDone, R.id.etSpeech, "平凡的世界");
		assertEquals("平凡的世界", msg("CLIENT_SPEECH_RECOGNIZER").getString("message"));
		post("CLIENT_EXIT_WEBAPP", null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void openUrlAndLogin() throws Exception {
		open(WebAppViewerActivity.class, url(P, "登"));
		// Before sign-in the status is "0".
		post("CLIENT_LOGIN_STATUS", null);
		assertEquals("0", msg("CLIENT_LOGIN_STATUS").getString("status"));
		// Without loadType the url loads in the same WebView, and loadType 2 hands it to
		// ACTION_VIEW.
		post("CLIENT_OPEN_URL", O + "a\"}");
		assertEquals(P + "a", last());
		post("CLIENT_OPEN_URL", O + "b\",\"loadType\":2}");
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW + P + "b", view.getAction() + view.getDataString());
		// Empty text, broken JSON, an empty url and a checkLogin open while signed out must
		// neither change the page nor start anything.
		for (String bad : new String[] { "", "{", "{\"url\":\"\"}", O + "c\",\"checkLogin\":1}" }) {
			post("CLIENT_OPEN_URL", bad);
			assertEquals(P + "a", last());
			assertNull(started());
		}
		// The latest dialog is the one raised by the last bad entry, the checkLogin case, so the
		// loop order matters. Its positive button starts sign-in for result.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		run(res(WebAppViewerFragment.LOGIN_REQUEST_CODE), R.id.btnLogin, R.id.etUsername, "reader1", R.id.etPassword, "pass1");
		post("CLIENT_LOGIN_STATUS", null);
		assertEquals("1", msg("CLIENT_LOGIN_STATUS").getString("status"));
		// Once signed in, the same checkLogin open that was refused now loads.
		post("CLIENT_OPEN_URL", O + "c\",\"checkLogin\":1}");
		assertEquals(P + "c", last());
	}

	@Test
	public void books() throws Exception {
		open(WebAppViewerActivity.class, url(P, "书"));
		String read = "{\"bookProtocol\":\"book://ssreader/e0?ssid=10000001&usestyle=2\"}";
		// Reading a book not on the shelf starts a path activity for result. That activity
		// finishes by itself, after which the book is on the shelf and its file is filled in the
		// background.
		post("CLIENT_READ_BOOK", read);
		run(res(WebAppViewerFragment.PATH_REQUEST_CODE), 0);
		SqliteShelfDao shelf = new SqliteShelfDao(a);
		assertTrue(shelf.isExist("10000001"));
		final File file = UtilBookFileCover.getBookFile(shelf.getAllshelfbooks().get(0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return file.length() > 0;
			}
		});
		String added = a.getString(R.string.already_add_to_bookshelf);
		assertEquals(added, alert());
		// A second read of the same ssid only alerts and starts nothing.
		post("CLIENT_READ_BOOK", read);
		assertEquals("这本书已经存在!", alert());
		assertNull(started());
		// A download request adds the book right away, with no path step.
		post("CLIENT_DOWNLOAD_BOOK", "{\"ssid\":\"10000002\",\"bookProtocol\":\"" + H + "apis/book/file/10000002\"}");
		assertTrue(shelf.isExist("10000002"));
		assertEquals(added, alert());
		post("CLIENT_BOOKS_ON_SHELF", null);
		// The later-added id comes first in the reply.
		assertEquals("[\"10000002\",\"10000001\"]", msg("CLIENT_BOOKS_ON_SHELF").getJSONArray("ids").toString());
	}

	@Test
	public void menuShareVideoDetail() throws Exception {
		open(WebAppCommonViewer.class, url(P, "菜"));
		// A menu name and script fill tvOper, and clicking btnOper evaluates that script. An
		// iconUrl loads into ivOper in the background. Show 0 hides btnOper.
		post("CLIENT_CUSTOM_MENU", "{\"menuName\":\"收藏\",\"jsOption\":\"fav()\"}");
		assertEquals("收藏", text(R.id.tvOper));
		click(R.id.btnOper);
		assertEquals("fav()", sw().getLastEvaluatedJavascript());
		post("CLIENT_CUSTOM_MENU", "{\"iconUrl\":\"" + H + "apis/cover.jspx?id=m\"}");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) a.findViewById(R.id.ivOper)).getDrawable() != null;
			}
		});
		post("CLIENT_CUSTOM_MENU", "{\"show\":0}");
		assertFalse(shown(R.id.btnOper));
		post("CLIENT_SHARE_ITEM", O + "s\",\"title\":\"分享\"}");
		// The share dialog's item 1 sends the url and title to WxClientApi with isFriends true.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Bundle share = WxClientApi.getInstance(a).getLastShare();
		assertEquals(P + "s分享true", share.getString("url") + share.getString("title") + share.getBoolean("isFriends"));
		post("CLIENT_VIDEO_PLAYER", "[{\"serid\":\"1\"}]");
		assertEquals("[{\"serid\":\"1\"}]", started().getStringExtra("videoListString"));
		// languageType "0" becomes a LANGUAGE extra of true. A payload that is not JSON starts
		// nothing.
		post("CLIENT_OPEN_BOOK_DETAIL", "{\"d\":\"D1\",\"dxNumber\":\"X1\",\"languageType\":\"0\"}");
		Bundle detail = started().getExtras();
		assertEquals("D1X1true", "" + detail.get(BookDetailActivity.D) + detail.get(BookDetailActivity.DX_NUMBER)
				+ detail.get(BookDetailActivity.LANGUAGE));
		post("CLIENT_OPEN_BOOK_DETAIL", "bad");
		assertNull(started());
	}

	@Test
	public void iconComingAfterTheScreenIsLeftIsDropped() throws Exception {
		final CountDownLatch left = new CountDownLatch(1);
		// Fetches the icon bytes first, so the slow server can serve real image data.
		final byte[] png = new URL(H + "apis/cover.jspx?id=m").openStream().readAllBytes();
		// Port 0 takes any free port, which is read back for the icon url; backlog 0 uses the
		// system default.
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getByName("m.5read.com"), 0), 0);
		slow.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					// The handler holds the response until the latch opens, which happens only
					// after the activity is destroyed, so the icon always arrives after the screen
					// is gone.
					left.await();
				} catch (InterruptedException e) {
				}
				ex.sendResponseHeaders(200, png.length);
				ex.getResponseBody().write(png);
				ex.close();
			}
		});
		slow.start();
		ActivityController<WebAppCommonViewer> c = Robolectric.buildActivity(WebAppCommonViewer.class, url(P, "图")).setup();
		a = c.get();
		post("CLIENT_CUSTOM_MENU", "{\"iconUrl\":\"http://m.5read.com:" + slow.getAddress().getPort() + "/i\"}");
		c.pause().stop().destroy();
		left.countDown();
		// Waits up to two seconds for open exchanges to finish before shutting down.
		slow.stop(2);
		idle();
		// No entries under the WebAppIcon tag may appear once the late icon is handled.
		assertTrue(ShadowLog.getLogsForTag("WebAppIcon").isEmpty());
	}

	@Test
	public void proxyUpload() throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		open(WebAppViewerActivity.class, url(P, "传"));
		for (String type : new String[] { "file", "image" }) {
			// The viewer first answers with a UUID trigger and then starts the chooser for result.
			// The final result trigger must carry the same uuid.
			post("CLIENT_PROXY_UPLOADFILE", "{\"type\":\"" + type + "\",\"name\":\"f\",\"url\":\"" + H + "apis/upload.jspx\"}");
			String uuid = msg("CLIENT_PROXY_UPLOADFILE_UUID").getString("uuid");
			Intent chooser = res(WebAppViewerFragment.LOCAL_FILECHOOSER_RESULTCODE);
			boolean image = type.equals("image");
			File file = image ? new File(((WebAppViewerFragment) frag()).getCameraFilePath()) : File.createTempFile("doc", ".txt");
			FileOutputStream out = new FileOutputStream(file);
			out.write("hello".getBytes());
			out.close();
			shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, image ? null : new Intent().setData(Uri.fromFile(file)));
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return sw().getLastEvaluatedJavascript().contains("UPLOADFILE_RESULT");
				}
			});
			JSONObject res = msg("CLIENT_PROXY_UPLOADFILE_RESULT");
			assertEquals(uuid, res.getString("uuid"));
			JSONObject server = new JSONObject(res.getString("result"));
			// "hello" is 5 bytes, so the server must report the file's name and size 5.
			assertEquals(file.getName() + 5, server.getString("fileName") + server.getInt("size"));
		}
	}

	@Test
	public void commonViewerBack() throws Exception {
		open(WebAppCommonViewer.class, url(P + "a", "通"));
		assertTrue(frag() instanceof WebAppCommonViewerFragment);
		assertEquals(P + "a", last());
		// Entries that differ only by #fragment count as the same page, so the button keeps the
		// home label while history stays on P+"a".
		nav(P + "a", P + "a#INNER1", P + "a#INNER2");
		assertEquals("首页", text(R.id.btnBack));
		nav(P + "b", P + "b#INNER");
		assertEquals("返回", text(R.id.btnBack));
		// Back from P+"b#INNER" skips P+"b" and lands on P+"a#INNER2". From there the next back
		// finishes the activity instead of stepping through a's fragments.
		click(R.id.btnBack);
		nav();
		assertEquals(P + "a#INNER2", wv().getUrl());
		assertEquals("首页", text(R.id.btnBack));
		click(R.id.btnBack);
		assertTrue(a.isFinishing());
	}

	@Test
	public void webViewerAndBrowser() throws Exception {
		// WebAppWebViewer accepts both params and plain url/title extras. useClientTool 1 shows
		// the title bar and serves bridge calls.
		open(WebAppWebViewer.class, params(P + "w", null, null, null));
		assertEquals(P + "w页", last() + text(R.id.tvTitle));
		open(WebAppWebViewer.class, url(P + "v", "维").putExtra("useClientTool", 1));
		assertEquals(P + "v维", last() + text(R.id.tvTitle));
		assertTrue(shown(R.id.title));
		post("CLIENT_LOGIN_STATUS", null);
		assertEquals("0", msg("CLIENT_LOGIN_STATUS").getString("status"));
		post("CLIENT_OPEN_URL", O + "n\",\"title\":\"新\",\"loadType\":1}");
		Intent next = started();
		assertEquals(WebAppWebViewer.class.getName() + P + "n", next.getComponent().getClassName() + next.getStringExtra("url"));
		WebViewClient w = sw().getWebViewClient();
		assertTrue(w.shouldOverrideUrlLoading(wv(), "jsbridge://NotificationReady"));
		assertEquals("javascript:jsBridge.setDevice('android')", last());
		// An ordinary link is loaded by the client into the same WebView.
		w.shouldOverrideUrlLoading(wv(), P + "m");
		assertEquals(P + "m", last());
		assertTrue(w.shouldOverrideUrlLoading(wv(), "tel:0311123"));
		assertEquals(Intent.ACTION_DIAL, started().getAction());
		outsidePageHasNoBridge();
		click(R.id.btnBack);
		assertTrue(a.isFinishing());

		ActivityController<WebBrowser> c = Robolectric.buildActivity(WebBrowser.class, url(P + "b", "浏览")).setup();
		a = c.get();
		assertEquals(P + "b浏览", last() + text(R.id.tvTitle));
		click(R.id.btnBack);
		assertTrue(a.isFinishing());
		// The shadow is taken before destroy so the same WebView can be checked afterwards.
		ShadowWebView destroyed = sw();
		c.pause().stop().destroy();
		assertTrue(destroyed.wasDestroyCalled());
		open(WebBrowser.class, url(P + "c", "滑"));
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 3; i++) {
			// DOWN, MOVE and UP at x 10, 150 and 290, 20 ms apart at the same y, form a 280-pixel
			// rightward swipe over 40 ms, which must finish the browser.
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }[i], 10 + 140 * i, 100, 0));
		}
		assertTrue(a.isFinishing());
	}
}
