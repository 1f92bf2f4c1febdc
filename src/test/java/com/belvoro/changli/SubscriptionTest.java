/*
 * Tests the subscription grid XJGarteTorMainActivity, opened from the main screen's more button,
 * together with the SqliteCollectionsDao rows it shows and the RssCloudService sync. Helpers seed
 * rows through the dao: fill() adds generic rows s0…, and put() adds guest rows with a chosen site
 * id, type, tool, login and availability flag. login() stores a login state. open() starts the
 * app, launches the screen under the controller held in ctl and waits for a tile count. close(),
 * also run after every test, tears that controller down. touch, tap, longPress and settle drive
 * the ScrollPager p with raw motion events, then run animations and draw a frame.
 */
package com.belvoro.changli;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvoro.changli.server.ChangliServer;
import com.gartetor.WebInterfaces;
import com.gartetor.cloud.CloudDiskActivity;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.MyStyle;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.logic.RssCloudService;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.BestBeatifulLibActivity;
import com.gartetor.ui.LoginActivity;
import com.gartetor.ui.MyAudios;
import com.gartetor.ui.MyNewspapers;
import com.gartetor.ui.MyVideos;
import com.gartetor.ui.OpenCourseActivity;
import com.gartetor.ui.TittleVideoActivity;
import com.gartetor.ui.WebAppCommonViewer;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.contentcenter.ContentCenterResourceActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.widget.ScrollPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The subscription screen (XJGarteTorMainActivity), reached from the home tab's 更多. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends AppTestBase {

	private Context app;
	private SqliteCollectionsDao dao;
	/**
	 * Controller of the open screen, or null when none is open. close() tears it down and clears
	 * it, so a test can call open() again.
	 */
	private ActivityController<XJGarteTorMainActivity> ctl;
	private XJGarteTorMainActivity a;
	private ScrollPager p;
	/**
	 * Number of onUpdateDone callbacks from the cloud-service listener. waitTiles compares it with
	 * the number of sync rounds expected so far.
	 */
	private int done;

	@Before
	public void init() {
		app = RuntimeEnvironment.getApplication();
		dao = SqliteCollectionsDao.getInstance(app);
	}

	@After
	public void close() {
		// Pausing and stopping before destroy runs the screen's leaving steps, such as saving the
		// grid order.
		if (ctl != null) {
			ctl.pause().stop().destroy();
		}
		ctl = null;
	}

	@Test
	public void showsTheUsersChannelsInPages() throws Exception {
		// Style 2 in rss_data sets the color the selected page dot must have.
		app.getSharedPreferences("rss_data", Context.MODE_PRIVATE).edit().putInt("my_style", 2).commit();
		fill("guest", 1234, 5);
		fill("reader2", 1234, 1);
		fill("guest", 5678, 1);
		put(app.getString(R.string.site_id_my_bookshelf), 10, 1, 0, 1);
		put(app.getString(R.string.site_id_scholarship), 10, 1, 0, 1);
		// Reverses the five fill rows. The screen must show the guest's rows for school 1234 in
		// dao order, while reader2's row and school 5678's row never appear.
		dao.updateOrder(Arrays.asList("s4", "s3", "s2", "s1", "s0"), 1234, "guest");
		open(15);
		List<String> want = new ArrayList<String>();
		for (RssCollectionsInfo r : dao.getAll("guest", 1234)) {
			want.add(r.getChannel());
		}
		// Rows at dao positions 5 and 6 are expected not to appear as tiles, and the add tile
		// follows the last channel.
		want.subList(5, 7).clear();
		want.add("添加");
		assertEquals(want, names());
		assertEquals("guests4", want.get(0));
		assertTrue(ids("guest", 1234).endsWith("w1009,"));
		// The indicator bar holds two dots, one per page, and only the current page's dot has the
		// style color.
		assertEquals(2, ((ViewGroup) dot(0).getParent()).getChildCount());
		assertEquals(app.getResources().getColor(MyStyle.COLOR_RES_IDS[2]), color(0));
		assertFalse(color(0) == color(1));
	}

	@Test
	public void cloudSyncKeepsLocalChannelsWhenServerIsDownOrOlder() throws Exception {
		login(SaveLoginInfo.LOGIN_ONLINE, "reader1", 1234);
		dao.replaceSubscriptions("reader1", 1234, fill("reader1", 1234, 12));
		// Binding registers a listener that counts finished sync rounds in done; conflicts are
		// ignored.
		app.bindService(new Intent(app, RssCloudService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName n, IBinder b) {
				((RssCloudService.RssCloudBinder) b).addRssCloudListener(new RssCloudService.RssCloudListener() {
					@Override
					public void onUpdateSubscriptonConflict() {
					}

					@Override
					public void onUpdateDone() {
						done++;
					}
				});
			}

			@Override
			public void onServiceDisconnected(ComponentName n) {
			}
		}, Context.BIND_AUTO_CREATE);
		// With ChangliServer down, the first sync round must still end, and the dao keeps all 12
		// local rows.
		server.stop();
		try {
			open(13);
			waitTiles(13, 1);
			assertEquals(12, dao.getAll("reader1", 1234).size());
		} finally {
			server = ChangliServer.start(80, new File("stubs/server/data"));
		}
		// A local version of 9 must win over the server. After the second round, r3001 is absent
		// and the version is still 9.
		RssSharedData.setSubscriptionVersionCode(app, "reader1", 1234, 9);
		close();
		open(22);
		waitTiles(22, 2);
		assertFalse(ids("reader1", 1234).contains("r3001"));
		assertEquals(9, RssSharedData.getSubscriptionVersionCode(app));
		// At version 0 the server's subscriptions are taken: the stored version becomes 3 and a
		// server channel appears among the tiles.
		RssSharedData.setSubscriptionVersionCode(app, "reader1", 1234, 0);
		close();
		open(14);
		assertEquals(3, RssSharedData.getSubscriptionVersionCode(app));
		assertTrue(names().contains("人民网·读书"));
	}

	@Test
	public void openingRoutesBySiteIdTypeAvailabilityAndLogin() throws Exception {
		int[] sites = { R.string.site_id_best_library, R.string.site_id_local_library_search, R.string.site_id_my_newspaper,
				R.string.site_id_my_video, R.string.site_id_my_audio, R.string.site_id_open_course,
				R.string.site_id_tittle_video, R.string.site_id_cloud_dick };
		Class<?>[] to = { BestBeatifulLibActivity.class, WebAppViewerActivity.class, MyNewspapers.class, MyVideos.class,
				MyAudios.class, OpenCourseActivity.class, TittleVideoActivity.class, CloudDiskActivity.class,
				WebAppCommonViewer.class, WebAppViewerActivity.class, RssChannelContentActivity.class };
		// The special site ids come first, in order, so tiles 0 to 10 map onto the classes in
		// to[]. Rows with other types, tools and flags follow.
		for (int s : sites) {
			put(app.getString(s), 10, 1, 0, 1);
		}
		put("t2", 15, 2, 0, 1);
		put("t1", 0, 1, 0, 1);
		put("t5", 5, 1, 0, 0);
		put("na", 10, 1, 0, 0);
		put("nl", 10, 1, 1, 1);
		open(23);
		List<RssCollectionsInfo> rows = dao.getAll("guest", 1234);
		for (int i = 0; i < to.length; i++) {
			tap(i);
			Intent n = opened(to[i]);
			WebViewerParams w = n.getParcelableExtra("webViewerParams");
			RssChannelInfo c = (RssChannelInfo) n.getSerializableExtra("channelInfo");
			// The opened screen must carry the row's site id. It is either in a WebViewerParams
			// URL after its first 23 characters or in an RssChannelInfo uuid. Screens with neither
			// extra are checked by their class alone.
			assertEquals(rows.get(i).getSiteId(), w != null ? w.getUrl().substring(23) : c != null ? c.getUuid() : rows.get(i).getSiteId());
		}
		Cursor c = app.openOrCreateDatabase("changli.db", Context.MODE_PRIVATE, null).rawQuery("SELECT url, domain FROM schools WHERE schoolid=1234", null);
		c.moveToFirst();
		// The library-search row's URL must equal the url column of school 1234, and the domain
		// column must hold the app's host.
		assertEquals(rows.get(1).getUrl() + " m.5read.com", c.getString(0) + " " + c.getString(1));
		// Tile 11 is an unavailable row: it shows a toast with its text and opens nothing.
		tap(11);
		assertEquals("na", ShadowToast.getTextOfLatestToast());
		assertNull(next());
		// Tile 22 needs a network. With no active network it only shows no_network; once the
		// network is back it opens ContentCenterResourceActivity.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(22);
		assertNull(next());
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(net);
		tap(22);
		opened(ContentCenterResourceActivity.class);
		// Tile 12 needs a login. Canceling the login screen opens nothing, while a successful
		// login continues to WebAppViewerActivity.
		tap(12);
		Intent gate = opened(LoginActivity.class);
		shadowOf(a).receiveResult(gate, Activity.RESULT_CANCELED, null);
		assertNull(next());
		tap(12);
		gate = next();
		final Activity login = Robolectric.buildActivity(LoginActivity.class, gate).setup().get();
		((EditText) login.findViewById(R.id.etUsername)).setText("reader1");
		((EditText) login.findViewById(R.id.etPassword)).setText("pass1");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		shadowOf(a).receiveResult(gate, shadowOf(login).getResultCode(), null);
		opened(WebAppViewerActivity.class);
	}

	@Test
	public void coversOfTheShownPageAreFetchedWhenOlderThanADay() throws Exception {
		put("c0", 10, 1, 0, 1);
		dao.insertOrUpdate(new RssCollectionsInfo("c1", "c1", "", "http://m.5read.com/apis/cover.jspx?id=k1", 10, 1, 0, 1,
				"", "guest", 1234));
		put("c2", 4, 1, 0, 1);
		put("c3", 10, 1, 0, 1);
		put("c4", 10, 1, 0, 1);
		// Ten more rows fill the grid past these five, and s7, outside the shown page here, must
		// get no cover.
		fill("guest", 1234, 10);
		write(cover("c3"));
		write(cover("c4"));
		// c3's one-byte cover is fresh and must be kept. c4's is backdated two days, past the
		// one-day limit, so it must be replaced by a download longer than one byte.
		cover("c4").setLastModified(System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS);
		open(25);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cover("c0").exists() && cover("c1").exists() && cover("c4").length() > 1;
			}
		});
		idle();
		// Each fetched cover must match the server's bytes: the site-cover template for c0 and c4,
		// and c1's own cover URL stored in its row.
		same(String.format(WebInterfaces.URL_SITE_COVER, "c0"), "c0");
		same("http://m.5read.com/apis/cover.jspx?id=k1", "c1");
		same(String.format(WebInterfaces.URL_SITE_COVER, "c4"), "c4");
		// c2, the only row of type 4 here, gets no cover.
		assertFalse(cover("c2").exists());
		assertEquals(1, cover("c3").length());
		assertFalse(cover("s7").exists());
		assertTrue(((ImageView) tile(0).findViewById(R.id.ivCover)).getDrawable() instanceof BitmapDrawable);
		// with the server down, an old cover on disk stays
		cover("c3").setLastModified(System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS);
		server.stop();
		try {
			close();
			open(25);
			idle();
			assertEquals(1, cover("c3").length());
		} finally {
			server = ChangliServer.start(80, new File("stubs/server/data"));
		}
	}

	@Test
	public void longPressEditsDragReordersAndLeavingSavesTheOrder() throws Exception {
		fill("guest", 1234, 12);
		// a row with no site id (its cover is not moved), a library search with no address
		for (String id : new String[] { "", app.getString(R.string.site_id_local_library_search) }) {
			dao.insertOrUpdate(new RssCollectionsInfo(id, "x", "", "", 10, 1, 0, 1, "", "guest", 1234));
		}
		open(24);
		// A long press enters edit mode: the done button shows, the bottom toolbar hides and each
		// tile shows its delete icon.
		longPress(0);
		assertTrue(a.findViewById(R.id.vDone).isShown());
		assertFalse(a.findViewById(R.id.rlBottomToolBar).isShown());
		assertTrue(tile(1).findViewById(R.id.ivDelete).isShown());
		// Dragging tile 0 across tile 1 to tile 2 and releasing there puts it third: s1, s2, s0.
		touch(ACTION_MOVE, 1);
		touch(ACTION_MOVE, 1);
		touch(ACTION_MOVE, 2);
		touch(ACTION_UP, 2);
		settle();
		assertEquals("[guests1, guests2, guests0]", names().subList(0, 3).toString());
		a.findViewById(R.id.vDone).performClick();
		settle();
		assertFalse(a.findViewById(R.id.vDone).isShown());
		assertTrue(a.findViewById(R.id.rlBottomToolBar).isShown());
		assertFalse(tile(1).findViewById(R.id.ivDelete).isShown());
		// A second edit mode is left with back. Back ends edit mode and does not finish the
		// activity.
		longPress(5);
		touch(ACTION_UP, 5);
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertFalse(tile(1).findViewById(R.id.ivDelete).isShown());
		// The old order is written straight to the dao before close(), so s1, s2, s0 leading
		// afterwards shows that leaving the screen saves the grid order.
		dao.updateOrder(Arrays.asList("s0", "s1", "s2"), 1234, "guest");
		close();
		assertTrue(ids("guest", 1234).startsWith("s1,s2,s0,s3,"));
	}

	@Test
	public void deleteInEditModeRemovesTheChannelEverywhere() throws Exception {
		login(SaveLoginInfo.LOGIN_ONLINE, "reader1", 1234);
		File img = new File(ResourcePathGenerator.getLocalImagePathById("r3002"));
		write(img);
		open(14);
		// Each deletion removes the tile by name in edit mode. The first channel's row, its r3002
		// id and its local image must all go.
		for (String name : new String[] { "科技日报", "开馆时间" }) {
			int i = names().indexOf(name);
			longPress(i);
			touch(ACTION_UP, i);
			tile(i).findViewById(R.id.ivDelete).performClick();
			settle();
		}
		assertEquals(12, names().size());
		assertFalse(names().contains("科技日报"));
		assertFalse(ids("reader1", 1234).contains("r3002"));
		assertFalse(img.exists());
		// The server's lists must drop the deleted subscription r3002 and the web app w1007, so
		// after reopening the second channel stays gone.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !NetUtil.getString(String.format(WebInterfaces.URL_SUBSCRIPTIONS, "reader1", 1234)).contains("r3002")
						&& !NetUtil.getString(String.format(WebInterfaces.URL_WEBAPPS, 12, 1234, "reader1")).contains("w1007");
			}
		});
		close();
		open(12);
		assertFalse(names().contains("开馆时间"));
		// ChangliServer is restarted from its data directory once the deletions it received have
		// been checked.
		server.stop();
		server = ChangliServer.start(80, new File("stubs/server/data"));
	}

	@Test
	public void returningReloadsForNewVersionUserOrSchool() throws Exception {
		fill("guest", 1234, 12);
		fill("reader2", 1234, 3);
		open(22);
		// A new row without a new version code does not reload on resume, so the grid keeps 22
		// tiles.
		put("v", 10, 1, 0, 1);
		ctl.pause().resume();
		idle();
		assertEquals(22, names().size());
		// A higher version code makes resume reload, and the new row then shows.
		RssSharedData.setSubscriptionVersionCode(app, "guest", 1234, 5);
		ctl.pause().resume();
		waitTiles(23, 0);
		assertTrue(names().contains("guestv"));
		// Changing the saved user reloads with reader2's rows. Changing to guest at school 5678
		// moves the guest rows from 1234 to 5678.
		login(SaveLoginInfo.LOGIN_ONLINE, "reader2", 1234);
		ctl.pause().resume();
		waitTiles(13, 0);
		assertEquals("reader2s0", names().get(0));
		login(SaveLoginInfo.UNLOGIN, "guest", 5678);
		ctl.pause().resume();
		waitTiles(24, 0);
		assertEquals("", ids("guest", 1234));
		assertTrue(ids("guest", 5678).endsWith("w2001,"));
		assertEquals("guests0", names().get(0));
	}

	@Test
	public void swipingOrTappingADotChangesThePageAndFetchesItsCovers() throws Exception {
		new ScrollPager(app).layout(0, 0, 480, 800); // laid out before it has an adapter
		fill("guest", 1234, 12);
		open(22);
		int selected = app.getResources().getColor(MyStyle.getColorResId());
		assertTrue(cover("s0").exists());
		assertFalse(cover("w1001").exists());
		// A leftward drag from x=250 to x=100 pages forward to page 1. Its dot takes the selected
		// color and its covers, such as w1001, are then fetched.
		touch(ACTION_DOWN, 250, 100);
		touch(ACTION_MOVE, 200, 100);
		touch(ACTION_MOVE, 100, 100);
		touch(ACTION_UP, 100, 100);
		settle();
		assertEquals(1, p.getCurScreen());
		assertEquals(selected, color(1));
		assertFalse(selected == color(0));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cover("w1001").exists();
			}
		});
		dot(0).performClick();
		settle();
		assertEquals(0, p.getCurScreen());
		assertEquals(selected, color(0));
		// Clicking page 1's dot updates getCurScreen at once, before any settle().
		dot(1).performClick();
		assertEquals(1, p.getCurScreen());
	}

	@Test
	public void daoKeepsOrderPerUserAndSchoolAndMovesGuestRows() throws Exception {
		fill("guest", 1234, 3);
		fill("reader1", 1234, 2);
		fill("guest", 5678, 2);
		// insertOrUpdate on an existing site id for the same user and school replaces the row in
		// place: s0 stays first with its new name.
		dao.insertOrUpdate(new RssCollectionsInfo("s0", "X", "", "", 10, 1, 0, 1, "", "guest", 1234));
		assertEquals("s0,s1,s2,", ids("guest", 1234));
		assertEquals("X", dao.getAll("guest", 1234).get(0).getChannel());
		dao.updateOrder(Arrays.asList("s2", "s0", "s1"), 1234, "guest");
		assertEquals("s2,s0,s1,", ids("guest", 1234));
		// delete, updateOrder and insertOrUpdate act only on the given user and school; reader1's
		// rows are untouched.
		dao.delete("s0", 1234, "guest");
		assertEquals("s2,s1,", ids("guest", 1234));
		assertEquals("s0,s1,", ids("reader1", 1234));
		// fill() writes s0 to s2 for reader1, and replacing with just s2 keeps all three.
		// Replacing with an empty list then drops s2 but leaves s0 and s1.
		dao.replaceSubscriptions("reader1", 1234, fill("reader1", 1234, 3).subList(2, 3));
		assertEquals("s0,s1,s2,", ids("reader1", 1234));
		dao.replaceSubscriptions("reader1", 1234, new ArrayList<RssCollectionsInfo>());
		assertEquals("s0,s1,", ids("reader1", 1234));
		// Moving guest to 5678 leaves 1234 empty, and 5678 reads s2, s0, s1 with no second copies
		// of its earlier s0 and s1.
		dao.updateSchoolIdByUsername("guest", 5678);
		assertEquals("", ids("guest", 1234));
		assertEquals("s2,s0,s1,", ids("guest", 5678));
		assertEquals("s0,s1,", ids("reader1", 1234));
		// the web-app task and the cloud sync write at once: each row still gets a place of its own
		Thread apps = new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < 100; i++) {
					dao.insertOrUpdate(new RssCollectionsInfo("w" + i, "", "", "", 10, 1, 0, 1, "", "reader2", 1234));
				}
			}
		});
		apps.start();
		List<RssCollectionsInfo> subs = new ArrayList<RssCollectionsInfo>();
		for (int i = 0; i < 100; i++) {
			subs.add(new RssCollectionsInfo("r" + i, "", "", "", 1, 1, 0, 1, "", "reader2", 1234));
			dao.replaceSubscriptions("reader2", 1234, subs);
		}
		apps.join();
		// The last replaceSubscriptions holds all 100 r rows, so reader2 ends with 200 rows, and
		// every one must have a distinct sortOrder.
		Cursor c = app.openOrCreateDatabase("changli.db", Context.MODE_PRIVATE, null)
				.rawQuery("SELECT COUNT(DISTINCT sortOrder) FROM collections WHERE username='reader2'", null);
		c.moveToFirst();
		assertEquals(200, c.getInt(0));
	}

	private void login(int mode, String user, int school) {
		// Overwrites the saved login with this mode, user and school. Screens pick it up on their
		// next resume.
		SaveLoginInfo.saveLoginInfo(app, mode, user, "", "", school, 12, null);
	}

	private void put(String id, int type, int tool, int login, int avail) {
		// Guest row at school 1234 named "guest" plus the id, with a link path ending in the id
		// and the id as its last text field.
		dao.insertOrUpdate(new RssCollectionsInfo(id, "guest" + id, "http://m.5read.com/wap/" + id, "", type, tool, login,
				avail, id, "guest", 1234));
	}

	private List<RssCollectionsInfo> fill(String user, int school, int n) {
		// Inserts rows s0 to s(n−1), named user+"s"+i, in order, and returns them so tests can
		// hand them to replaceSubscriptions.
		List<RssCollectionsInfo> l = new ArrayList<RssCollectionsInfo>();
		for (int i = 0; i < n; i++) {
			l.add(new RssCollectionsInfo("s" + i, user + "s" + i, "", "", 10, 1, 0, 1, "", user, school));
			dao.insertOrUpdate(l.get(i));
		}
		return l;
	}

	private String ids(String user, int school) {
		// Site ids in dao order, each followed by a comma. An empty string means no rows, and
		// prefix or suffix checks match whole ids.
		StringBuilder b = new StringBuilder();
		for (RssCollectionsInfo r : dao.getAll(user, school)) {
			b.append(r.getSiteId()).append(',');
		}
		return b.toString();
	}

	/** From the app's start: the home tab's 更多 opens the screen; waits until it shows this many tiles. */
	private void open(int tiles) throws Exception {
		ChangliMainActivity main = startApp();
		main.findViewById(R.id.more).performClick();
		// The intent started by the more button is replayed into a controller kept in ctl, so
		// close() can tear it down.
		ctl = Robolectric.buildActivity(XJGarteTorMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		a = ctl.get();
		p = (ScrollPager) a.findViewById(R.id.vpSubscriptions);
		waitTiles(tiles, 0);
	}

	/** Waits until the loaded grid shows n tiles and the cloud sync has ended d times, and again after late work. */
	private void waitTiles(final int n, final int d) throws Exception {
		Callable<Boolean> c = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return names().size() == n && done >= d && a.task.isFinished();
			}
		};
		// The condition can hold briefly before posted main-looper work runs. Waiting again after
		// idle() checks that it still holds once that work has run.
		waitFor(c);
		idle();
		waitFor(c);
	}

	private List<String> names() {
		List<String> l = new ArrayList<String>();
		// Reads tvName from every child of the pager's first child except the last one.
		for (int i = 0; i < ((ViewGroup) p.getChildAt(0)).getChildCount() - 1; i++) {
			l.add(((TextView) tile(i).findViewById(R.id.tvName)).getText().toString());
		}
		return l;
	}

	private View tile(int i) {
		return ((ViewGroup) p.getChildAt(0)).getChildAt(i);
	}

	private View dot(int page) {
		return ((ViewGroup) a.findViewById(R.id.llIndicators)).getChildAt(page);
	}

	private int color(int page) {
		return ((GradientDrawable) ((ImageView) dot(page)).getDrawable()).getColor().getDefaultColor();
	}

	private void touch(int action, int i) {
		View v = tile(i);
		// Tile i's left edge modulo the page width gives its x within its page. Adding half its
		// width and height aims at its centre.
		touch(action, v.getLeft() % p.getPageWidth() + v.getWidth() / 2, v.getTop() + v.getHeight() / 2);
	}

	private void touch(int action, float x, float y) {
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(int i) {
		// Tile i lies on page i / children-per-page; with 12 tiles per page, tile 22 is on page 1.
		// That page's dot is clicked first so the tile is on screen, then a down and an up at its
		// centre make the tap.
		int page = i / p.getChildrenPerPage();
		if (page != p.getCurScreen()) {
			dot(page).performClick();
		}
		touch(ACTION_DOWN, i);
		touch(ACTION_UP, i);
	}

	private void longPress(int i) {
		// A down with no up, then settle()'s 600 ms of idling, passes the platform's long-press
		// timeout.
		touch(ACTION_DOWN, i);
		settle();
	}

	/** Lets animations run and draws a frame (Robolectric draws none, and the pager scrolls while drawn). */
	private void settle() {
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		((View) p.getParent()).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
	}

	private Intent next() {
		return shadowOf(a).getNextStartedActivity();
	}

	private Intent opened(Class<?> c) {
		Intent n = next();
		assertEquals(c.getName(), n.getComponent().getClassName());
		return n;
	}

	private static File cover(String id) {
		return new File(ResourcePathGenerator.getLocalSiteCoverPath(id));
	}

	private static void write(File f) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// A single byte, so a seeded file is told apart from a downloaded cover by its length of
		// 1.
		out.write('x');
		out.close();
	}

	/** The channel's cover file holds what the server gives for the URL. */
	private static void same(String url, String id) throws Exception {
		// Downloads the URL into a temp file and compares its bytes with the channel's local cover
		// file.
		File f = File.createTempFile("cover", ".png");
		NetUtil.download(url, f);
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(cover(id).toPath()));
	}
}
