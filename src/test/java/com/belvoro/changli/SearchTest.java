/*
 * Drives the search tab of a started app under Robolectric, then checks the error paths of the
 * JSON and XML hot-list parsers against a small HttpServer. In each UI test, open() must run
 * first. It logs in through LoginActivity, hands the result back to the main activity and leaves v
 * and lv on the search view and its list. show() repoints those two fields and polls until a
 * channel's list matches COUNT and FIRST, which are indexed by channel in tab order. The helpers
 * (channel, row, et, fling, next) all act on whatever v and lv currently hold. bad() starts the
 * server kept in hs, and each parser test stops it in a finally block.
 */
package com.belvoro.changli;

import static com.gartetor.scholarship.ScholarshipWebInterfaces.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvoro.changli.server.ChangliServer;
import com.chaoxing.video.document.VideoSeriesInfo;
import com.chaoxing.video.parser.XmlParserFactory;
import com.chaoxing.video.player.SsvideoPlayerActivity;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.ui.*;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.ui.LoginActivity;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.util.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.Callable;

/** The search tab (ResourceChannelFragment) from the app's start, and the hot-list parsers' error paths. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {
	/**
	 * KW is what the tests type into the search field. GBK is the exact string the book, journal,
	 * newspaper and video screens must receive for it, and the value the chapter and thesis URL
	 * templates are formatted with.
	 */
	private static final String KW = "三体", GBK = "%C8%FD%CC%E5";
	/**
	 * FIRST and COUNT are indexed by channel 0 to 5 in tab order. FIRST is row 0 as "title/info"
	 * and COUNT is the row count show() waits for. Channels 1 and 5 show an empty list, so they
	 * hold null and 0.
	 */
	private static final String[] FIRST = { "平凡的世界/路遥", null, "读者/2014年第12期", "人民日报/2014-06-10", "中国古代文学史/袁行霈", null };
	private static final int[] COUNT = { 5, 0, 5, 5, 4, 0 };
	private ChangliMainActivity main;
	/**
	 * Root view that every lookup helper searches. show() replaces it together with lv, so the
	 * helpers always work on the screen show() last saw.
	 */
	private View v;
	private ListView lv;

	/**
	 * Clicking the search tab while logged out starts LoginActivity. The test builds that activity
	 * from the captured intent, fills in the fields and clicks login.
	 */
	private void open() throws Exception {
		main = startApp();
		main.findViewById(R.id.resourceSearch).performClick();
		Intent in = next(LoginActivity.class);
		final Activity login = Robolectric.buildActivity(LoginActivity.class, in).setup().get();
		((EditText) login.findViewById(R.id.etUsername)).setText("reader1");
		((EditText) login.findViewById(R.id.etPassword)).setText("pass1");
		login.findViewById(R.id.btnLogin).performClick();
		// Login finishes asynchronously, so the test polls until the activity is finishing instead
		// of asserting right after the click.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// The login result reaches main only through receiveResult. idle() then runs whatever that
		// result posted on the main looper.
		shadowOf(main).receiveResult(in, shadowOf(login).getResultCode(), null);
		idle();
		// Child 1 of vfContainer is the search page. show(…, 0) then waits for channel 0's book
		// list and its covers.
		assertEquals(1, ((ViewFlipper) main.findViewById(R.id.vfContainer)).getDisplayedChild());
		show(main.findViewById(R.id.flSearch), 0);
	}

	/** Waits until the list shows the hot list of channel c (-1: an empty list), for books also their covers. */
	private void show(View root, final int c) throws Exception {
		v = root;
		lv = (ListView) v.findViewById(R.id.lvContent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// c < 0 gives n = 0, so FIRST is never read. For channels 1 and 5 COUNT is 0 as
				// well, and the && short-circuits before row(0) on an empty adapter.
				int n = c < 0 ? 0 : COUNT[c];
				return lv.getAdapter().getCount() == n && v.findViewById(R.id.pbWait).getVisibility() == View.GONE
						&& (n == 0 || row(0).equals(FIRST[c]));
			}
		});
		// The condition c == 0 keeps this loop to the book channel. For c = 0 it waits for each of
		// the five cover files to appear on disk, one after another.
		for (int i = 0; c == 0 && i < 5; i++) {
			final File f = cover(i);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return f.exists();
				}
			});
		}
	}

	private File cover(int i) {
		// Each adapter item is a map whose "hotBook" entry is a BookInfo, so this cast only works
		// on the book channel's list. The local cover path is derived from the book's dxid.
		BookInfo b = (BookInfo) ((Map<?, ?>) lv.getAdapter().getItem(i)).get("hotBook");
		return new File(ResourcePathGenerator.getLocalResourceCoverPath(b.getDxid()));
	}

	private View channel(int i) {
		// The channel tabs are the children of selectBar's first child. Clicking one switches
		// channel, and the tab view is returned so callers can read its label.
		View item = ((ViewGroup) ((ViewGroup) v.findViewById(R.id.selectBar)).getChildAt(0)).getChildAt(i);
		item.performClick();
		return item;
	}

	private String row(int i) {
		// Inflates row i without a convertView and joins its title and info texts with "/". That
		// is the format FIRST and the row assertions compare against.
		View r = lv.getAdapter().getView(i, null, lv);
		return ((TextView) r.findViewById(R.id.tvTitle)).getText() + "/" + ((TextView) r.findViewById(R.id.tvInfo)).getText();
	}

	private EditText et() {
		return (EditText) v.findViewById(R.id.etSearch);
	}

	private Intent started(Class<?> c, Intent in) {
		// Checks the launched class by component name and returns the intent so callers can read
		// its extras.
		assertEquals(c.getName(), in.getComponent().getClassName());
		return in;
	}

	private Intent next(Class<?> c) {
		// getNextStartedActivity consumes the intent it returns. Consecutive calls therefore see
		// successive launches, and null means nothing else was started.
		return started(c, shadowOf(main).getNextStartedActivity());
	}

	private void fling(float from, float to) {
		// Sends down, move and up events 20 ms apart at y = 300, with the move at the midpoint.
		// from < to swipes right, which the tests expect to go to the previous channel (or finish
		// ResourceChannelActivity from channel 0). from > to goes to the next channel.
		View g = v.findViewById(R.id.grlContainer);
		long t = SystemClock.uptimeMillis();
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 300, 0));
	}

	@Test
	public void hotListsPerChannelFromServerMemoryOrNone() throws Exception {
		// Channels 2 and 4 load from ChangliServer, and channel 4 must use
		// VideoSearchResultAdapter. Channel 3 is then loaded while nothing answers, and must end
		// empty.
		open();
		channel(2);
		show(v, 2);
		assertEquals("中国国家地理/2014年第6期", row(1));
		channel(4);
		show(v, 4);
		assertTrue(lv.getAdapter() instanceof VideoSearchResultAdapter);
		assertEquals("宇宙的起源/李淼", row(2));
		// With ChangliServer stopped, a plain ServerSocket on port 80 of the same host accepts the
		// app's requests and never replies. This holds the newspaper load open while its waiting
		// state is checked.
		server.stop();
		ServerSocket hang = new ServerSocket(80, 50, InetAddress.getByName("m.5read.com"));
		try {
			// accept() throws after 5 s without a connection, so a missing request fails the test
			// instead of hanging it.
			hang.setSoTimeout(5000);
			channel(3);
			Socket s = null;
			String req = "cover";
			// Cover downloads started by earlier channels may still connect. The loop closes each
			// of those sockets and keeps accepting until a request line does not mention a cover;
			// that line must be the newspaper hot-list GET.
			while (req.contains("cover")) {
				if (s != null) {
					s.close();
				}
				s = hang.accept();
				req = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
			}
			assertTrue(req, req.contains("channel=newspaper&schoolid=1234 "));
			idle();
			assertEquals(View.VISIBLE, v.findViewById(R.id.pbWait).getVisibility());
			hang.close(); // refuses HttpURLConnection's retry of the GET after s closes; else it waits for its 30 s read timeout
			s.close();
			// Once the socket closes unanswered, the load fails. The list must end empty with the
			// progress bar gone.
			show(v, -1);
			// Channel 0 shows its books again with no server answering, so its list comes from
			// what was loaded earlier.
			channel(0);
			show(v, 0);
			assertEquals("围城/钱钟书", row(1));
		} finally {
			hang.close();
			// Restarting ChangliServer in finally keeps later steps and tests working even when an
			// assertion above fails.
			server = ChangliServer.start(80, new File("stubs/server/data"));
		}
		channel(3); // the failed load was not kept: the channel loads again
		show(v, 3);
	}

	@Test
	public void coversDownloadedOnlyWhenMissingAndShown() throws Exception {
		// A 3×3 PNG is saved in advance at the cover path of dxid 000001000001, which is row 0's
		// book. It must be kept, while the other four rows get downloaded covers 8 pixels wide.
		Utils.savePNG(Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888),
				ResourcePathGenerator.getLocalResourceCoverPath("000001000001"), 100);
		open();
		idle();
		for (int i = 0; i < 5; i++) {
			// Both the file on disk and the bitmap bound to the row's ImageView are checked. A
			// cover must therefore be downloaded and also shown.
			assertEquals(i == 0 ? 3 : 8, BitmapFactory.decodeFile(cover(i).getPath()).getWidth());
			ImageView iv = (ImageView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.ivCover);
			assertEquals(i == 0 ? 3 : 8, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		}
	}

	@Test
	public void channelsSetHintNavigationListAndFlingMoves() throws Exception {
		open();
		String[] names = { "图书", "章节", "期刊", "报纸", "视频", "学位论文" };
		int[] hints = { R.string.please_input_book_keyword, R.string.please_input_chapter_keyword,
				R.string.please_input_journal_keyword, R.string.please_input_newspaper_keyword,
				R.string.please_input_video_keyword, R.string.please_input_thesis_keyword };
		for (int i = 0; i < 6; i++) {
			// The tab label is the tab view's first child. The hint follows the channel, and
			// chapter and thesis (1 and 5) hide the navigation bar.
			assertEquals(names[i], ((TextView) ((ViewGroup) channel(i)).getChildAt(0)).getText());
			assertEquals(main.getString(hints[i]), et().getHint());
			assertEquals(i == 1 || i == 5 ? View.GONE : View.VISIBLE, v.findViewById(R.id.llNavigation).getVisibility());
			// Waiting for each channel's list before the next click keeps loads from overlapping.
			show(v, i);
		}
		// The loop leaves channel 5 selected. A rightward fling goes back to channel 4, and a
		// leftward one forward to 5 again.
		fling(100, 500);
		assertEquals(main.getString(hints[4]), et().getHint());
		fling(500, 100);
		assertEquals(main.getString(hints[5]), et().getHint());
	}

	@Test
	public void searchOpensChannelScreenWithGbkKeyword() throws Exception {
		open();
		Class<?>[] screens = { SearchBookActivity.class, SearchChapterActivity.class, SearchJournalActivity.class,
				SearchNewspaperActivity.class, SearchVideoActivity.class, SearchThesisActivity.class };
		for (int i = 0; i < 6; i++) {
			channel(i);
			et().setText(KW);
			// i % 3 picks one of three ways to start a search, so each way serves two channels:
			// the search icon for 0 and 3, the keyboard's search action for 1 and 4, and the
			// llSearch area for 2 and 5.
			if (i % 3 == 0) {
				v.findViewById(R.id.ivSearch).performClick();
			} else if (i % 3 == 1) {
				assertTrue(et().requestFocus());
				et().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			} else {
				v.findViewById(R.id.llSearch).performClick();
			}
			// Chapter and thesis screens get a full URL built from their template, the others the
			// encoded keyword alone. The video screen reads it under "keywords", every other
			// screen under "searchPath".
			String want = i == 1 ? String.format(URL_SEARCH_CHAPTER, GBK) : i == 5 ? String.format(URL_SEARCH_THESIS, GBK) : GBK;
			assertEquals(want, next(screens[i]).getStringExtra(i == 4 ? "keywords" : "searchPath"));
		}
		// ivDelete clears the field. A search with the field empty only shows a toast and starts
		// no screen.
		v.findViewById(R.id.ivDelete).performClick();
		assertEquals("", et().getText().toString());
		v.findViewById(R.id.ivSearch).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		et().setText(KW);
		// Clicking the field itself opens SearchChannelActivity with the current channel, which is
		// 5 after the loop, and the typed keyword.
		et().performClick();
		Intent in = next(SearchChannelActivity.class);
		assertEquals(5, in.getIntExtra("channel", -1));
		assertEquals(KW, in.getStringExtra("searchKeyWord"));
	}

	@Test
	public void speechResultFillsFieldAndOpensChannelSearch() throws Exception {
		open();
		v.findViewById(R.id.ivSpeak).performClick();
		// The speech icon starts SpeechActivity for a result. The text typed there comes back
		// through receiveResult, fills the search field and at once opens the channel search with
		// it.
		ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
		Activity sp = Robolectric.buildActivity(SpeechActivity.class, started(SpeechActivity.class, r.intent)).setup().get();
		((EditText) sp.findViewById(R.id.etSpeech)).setText("平凡的世界");
		sp.findViewById(R.id.btnSpeechDone).performClick();
		shadowOf(main).receiveResult(r.intent, shadowOf(sp).getResultCode(), shadowOf(sp).getResultIntent());
		assertEquals("平凡的世界", et().getText().toString());
		assertEquals("平凡的世界", next(SearchChannelActivity.class).getStringExtra("searchKeyWord"));
	}

	@Test
	public void categoryBarOpensCategoryScreen() throws Exception {
		open();
		// Only channels 0, 2, 3 and 4 show the navigation bar, so only they are tapped. Each
		// expected value joins the title, channel and cateUrl extras with "/".
		int[] ch = { 0, 2, 3, 4 };
		String[] want = { "图书分类/book/" + URL_BOOK_CATE, "期刊分类/journal/" + URL_JOURNAL_CATE,
				"报纸分类/newspaper/" + URL_NEWSPAPER_CATE, "视频分类/video/" + URL_VIDEO_CATE };
		for (int i = 0; i < 4; i++) {
			channel(ch[i]);
			v.findViewById(R.id.llNavigation).performClick();
			Intent in = next(CategoryActivity.class);
			assertEquals(want[i], in.getStringExtra("title") + "/" + in.getStringExtra("channel") + "/" + in.getStringExtra("cateUrl"));
		}
	}

	@Test
	public void itemsOpenTheirScreens() throws Exception {
		open();
		// Position 1 of the book list is the second book. Its detail screen gets the serialized
		// BookInfo and the book's dxid under "dxNumberUrl".
		lv.performItemClick(null, 1, 1);
		Intent in = next(BookDetailActivity.class);
		assertTrue(in.getSerializableExtra("searchResultInfo").toString().contains("title=围城, author=钱钟书"));
		assertEquals("000001000002", in.getStringExtra("dxNumberUrl"));
		assertEquals("5f3a02", in.getStringExtra("d"));
		channel(2);
		show(v, 2);
		// Journal, newspaper and video rows each open their own screen, with the clicked item
		// serialized into a channel-specific extra.
		lv.performItemClick(null, 1, 1);
		in = next(JourOneCategoryInfoActivity.class);
		assertTrue(in.getSerializableExtra("jourCateInfo").toString().contains("magid=2002, issn=1009-6337"));
		channel(3);
		show(v, 3);
		lv.performItemClick(null, 2, 2);
		in = next(NewspaperOneCategoryInfoActivity.class);
		assertTrue(in.getSerializableExtra("npCategoryInfo").toString().contains("cId=3003, name=中国青年报"));
		channel(4);
		show(v, 4);
		lv.performItemClick(null, 1, 1);
		in = next(SsvideoPlayerActivity.class);
		assertEquals("红楼梦的艺术世界", ((VideoSeriesInfo) in.getSerializableExtra("SeriesInfo")).getTitle());
		assertEquals(1, in.getIntExtra("videoType", 0));
		assertEquals(4, in.getIntExtra("moduleId", 0));
	}

	@Test
	public void resourceChannelActivityShowsTheSearchScreen() throws Exception {
		// ResourceChannelActivity hosts the same search view on its own, rooted at grlContainer.
		// On channel 0 there is no previous channel, so a rightward fling finishes the activity.
		Activity a = Robolectric.buildActivity(ResourceChannelActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ResourceChannelActivity.class)).setup().get();
		show(a.findViewById(R.id.grlContainer), 0);
		assertEquals(a.getString(R.string.please_input_book_keyword), et().getHint());
		fling(100, 500);
		assertTrue(a.isFinishing());
	}

	/**
	 * Server started by bad(). Each parser test stops it in its finally block.
	 */
	private HttpServer hs;

	private String bad() throws IOException {
		// Binds to port 0, so the system picks a free port, which the returned base URL includes.
		// The path selects the answer: /json gives truncated JSON, /zero result 0 with an empty
		// list, /xml truncated XML, and /fail status 500. Any other path, such as /empty, gets 200
		// with no body.
		hs = HttpServer.create(new InetSocketAddress(InetAddress.getByName("m.5read.com"), 0), 0);
		hs.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String p = ex.getRequestURI().getPath();
				byte[] b = (p.equals("/json") ? "{\"result\":1,\"list\":[{\"title\"" : p.equals("/zero") ? "{\"result\":0,\"list\":[]}"
						: p.equals("/xml") ? "<result><series serid=\"1\"" : "").getBytes("UTF-8");
				// A length of -1 tells HttpServer there is no response body, and writing the empty
				// array then adds nothing.
				ex.sendResponseHeaders(p.equals("/fail") ? 500 : 200, b.length == 0 ? -1 : b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		hs.start();
		return "http://m.5read.com:" + hs.getAddress().getPort() + "/";
	}

	@Test
	public void jsonParserFailsOnBadJsonErrorResultEmptyOrFailedAnswer() throws Exception {
		String base = bad();
		try {
			for (String p : new String[] { "json", "zero", "empty", "fail" }) {
				try {
					// getListHotBook must throw for all four answers. fail(p) throws an
					// AssertionError, which catch (Exception) does not swallow, so it names the
					// path whose call returned normally.
					JsonParser.getListHotBook(base + p);
					fail(p);
				} catch (Exception expected) {
				}
			}
		} finally {
			hs.stop(0);
		}
	}

	@Test
	public void xmlParserReportsEachFailureCode() throws Exception {
		String base = bad();
		try {
			// Each request gets a fresh XmlParserFactory. getResponse() must give -1 for a string
			// that is not a URL, 1 for status 500, 2 for an empty body, and 0 for the truncated
			// XML, which still downloads.
			String[] p = { "no url", base + "fail", base + "empty", base + "xml" };
			int[] codes = { -1, 1, 2, 0 };
			XmlParserFactory x = null;
			for (int i = 0; i < 4; i++) {
				x = new XmlParserFactory();
				x.getRequestFile(p[i]);
				assertEquals(codes[i], x.getResponse());
			}
			// Parsing the truncated XML kept from the last request yields null and moves the code
			// to 3.
			assertNull(x.parseCategoryVideoXML());
			assertEquals(3, x.getResponse());
		} finally {
			hs.stop(0);
		}
	}
}
