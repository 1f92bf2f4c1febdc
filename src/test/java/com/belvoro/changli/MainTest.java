/*
 * Drives the main screen through Robolectric and checks the home tiles, sign-in, the avatar, the
 * search and mine tabs, the update offer and leaving the app. Each test starts the app, clicks
 * views, and then checks three things: the next intent the activity started, the account state
 * read back through SaveLoginInfo, and what views, dialogs, toasts and canvases show. Sign-ins go
 * through the real login screen, and their saved state carries over into later startApp calls
 * within a test, so the order of steps matters. Small helpers click a view and return the intent
 * it started, flatten visible text, and read the mine button's badge from a recorded canvas.
 */
package com.belvoro.changli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvoro.changli.myinterface.XJWebInterface;
import com.chaoxing.bookshelf.BookShelf;
import com.chaoxing.util.ConstantModule;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.LoginService;
import com.gartetor.school.LoginStateListener;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.LoginActivity;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.settings.LoginInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Home tiles, sign-in, avatar, search gate, mine tab, update check and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestBase {

	/**
	 * Application context, used to read back the account state that SaveLoginInfo stores.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void homeTilesOpenTheirPages() throws Exception {
		ChangliMainActivity main = startApp();
		// These three arrays run in parallel: tile i must open the web viewer with title i and
		// load URL i.
		int[] ids = { R.id.tzgg, R.id.yjxj, R.id.gkjs, R.id.fwzn };
		String[] titles = { "碣石文化", "十九大专题", "文化旅游", "三歌一影" };
		String[] urls = { XJWebInterface.XJ_TZGG, XJWebInterface.XJ_SJDZT, XJWebInterface.XJ_WHLY, XJWebInterface.XJ_SGYY };
		for (int i = 0; i < ids.length; i++) {
			Intent in = click(main, ids[i]);
			assertEquals(WebAppViewerActivity.class.getName(), in.getComponent().getClassName());
			// Robolectric records a started intent without launching it, so the viewer is built
			// from the captured intent, and setup runs it through resume so its fragment and views
			// exist.
			WebAppViewerActivity web = Robolectric.buildActivity(WebAppViewerActivity.class, in).setup().get();
			Fragment f = web.getSupportFragmentManager().findFragmentById(R.id.flContent);
			assertTrue(f instanceof XJWebViewerFragment);
			assertEquals(titles[i], ((TextView) f.getView().findViewById(R.id.tvTitle)).getText().toString());
			// The shadow WebView records the last URL passed to loadUrl.
			assertEquals(urls[i], shadowOf((WebView) f.getView().findViewById(R.id.webView)).getLastLoadedUrl());
		}
		Intent in = click(main, R.id.gccx);
		assertEquals(BookShelf.class.getName(), in.getComponent().getClassName());
		// The bookshelf must be opened with FLAG_ACTIVITY_CLEAR_TOP set, tested as a bit of the
		// flags mask.
		assertTrue((in.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// BookShelfAction is a static field, so it is set only around the second click and reset
		// to null right away, which keeps it out of other tests; the action read from the intent
		// is checked after the reset.
		ConstantModule.BookShelfAction = "changli.SHELF";
		String action = click(main, R.id.gccx).getAction();
		ConstantModule.BookShelfAction = null;
		assertEquals("changli.SHELF", action);
		assertEquals(XJGarteTorMainActivity.class.getName(), click(main, R.id.more).getComponent().getClassName());
	}

	@Test
	public void signInChecksFieldsAndServerAndTellsListeners() throws Exception {
		ChangliMainActivity main = startApp();
		LoginService.LoginServiceBinder binder = main.loginServiceBinder;
		final StringBuilder ev = new StringBuilder();
		// Two recorders, "h" on the LoginHelper singleton and "s" on the service binder, append
		// events such as "hstart;", so one string shows both the order and the source of
		// callbacks.
		LoginHelper.getInstance().addLoginStateListener(recorder(ev, "h"));
		binder.addLogoinStateListener(recorder(ev, "s"));
		// While signed out, checkNeedLogin returns true and starts LoginActivity for a result with
		// the caller's request code, 7 here.
		assertTrue(binder.checkNeedLogin(main, 7));
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(7, req.requestCode);

		// The first two pairs have an empty password and get the input-missing message; the last
		// two reach the credential check and get the wrong-credentials message.
		String[][] bad = { { "", "" }, { "reader1", "" }, { "reader1", "bad" }, { "reader4", "pass4" } };
		for (String[] b : bad) {
			final LoginActivity login = fillLogin(b[0], b[1]);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return text(login, R.id.tvError).length() > 0;
				}
			});
			assertEquals(b[1].length() == 0 ? "请输入用户名和密码" : "用户名或密码错误", text(login, R.id.tvError));
			assertFalse(login.isFinishing());
		}
		// Only the two pairs that reach the credential check log events, each as start then error,
		// with the helper before the service; the empty-field cases log nothing.
		assertEquals("hstart;sstart;herror;serror;hstart;sstart;herror;serror;", ev.toString());
		assertEquals(SaveLoginInfo.UNLOGIN, SaveLoginInfo.getMode(ctx));

		// Expected display names for reader1 and reader2, in that order.
		String[] names = { "张明", "李华" };
		for (int i = 1; i <= 2; i++) {
			ev.setLength(0);
			LoginActivity login = login("reader" + i);
			assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
			// A successful sign-in logs start, finish and then update, with the helper's call
			// before the service's at each step.
			assertEquals("hstart;sstart;hfinish;sfinish;hupdate;supdate;", ev.toString());
			assertEquals(SaveLoginInfo.LOGIN_ONLINE, SaveLoginInfo.getMode(ctx));
			assertEquals("reader" + i, SaveLoginInfo.getUsername(ctx));
			assertEquals(names[i - 1], SaveLoginInfo.getName(ctx));
			assertEquals(1234, SaveLoginInfo.getSchoolId(ctx));
			assertEquals(12, SaveLoginInfo.getAreaId(ctx));
			// The avatar URL is checked against the username and the school id 1234 asserted
			// above.
			assertTrue(SaveLoginInfo.getAvatarUrl(ctx).endsWith("avatar.jspx?username=reader" + i + "&schoolid=1234"));
		}
		// Once signed in, the gate starts nothing and returns false.
		assertFalse(binder.checkNeedLogin(main, 7));

		// a new run: the saved account is offline until the app signs in again with it
		bindServices();
		// After the services are bound again, the saved account reads as offline.
		assertEquals(SaveLoginInfo.LOGIN_OFFLINE, SaveLoginInfo.getMode(ctx));
		ev.setLength(0);
		startApp();
		// Startup must sign in again with the saved account; the log is checked with contains
		// because other events may come before the finish.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SaveLoginInfo.getMode(ctx) == SaveLoginInfo.LOGIN_ONLINE;
			}
		});
		assertTrue(ev.toString().contains("hfinish;"));
	}

	@Test
	public void avatarShowsPlaceholderFileOrDownloadAndOpensLogin() throws Exception {
		ChangliMainActivity main = startApp();
		ImageView iv = (ImageView) main.findViewById(R.id.ivAvatar);
		// While signed out, the avatar shows the placeholder drawable resource.
		assertEquals(R.drawable.touxiang, shadowOf(iv.getDrawable()).getCreatedFromResId());
		iv.performClick();
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
		// A click while signed out asks for sign-in with REQUEST_CODE_LOGIN.
		assertEquals(ChangliMainActivity.REQUEST_CODE_LOGIN, req.requestCode);

		for (int i = 1; i <= 2; i++) {
			login("reader" + i);
			final File mini = new File(SaveLoginInfo.getMiniAvatarPathUTF8Encode(ctx));
			// The mini avatar file does not exist right after sign-in, so the image shown next
			// must come from a download that writes this file.
			assertFalse(mini.exists());
			main = startApp();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return mini.length() > 0;
				}
			});
			iv = (ImageView) main.findViewById(R.id.ivAvatar);
			assertEquals(48, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
			// While signed in, the avatar opens the account info screen instead of the login
			// screen.
			Intent in = click(main, R.id.ivAvatar);
			assertEquals(LoginInfoActivity.class.getName(), in.getComponent().getClassName());
			Activity info = Robolectric.buildActivity(LoginInfoActivity.class, in).setup().get();
			assertTrue(texts(info.getWindow().getDecorView()).contains("username: reader" + i));
		}
		// saved files win over the download: the mini file first, else the full one
		String[] paths = { SaveLoginInfo.getMiniAvatarPathUTF8Encode(ctx), SaveLoginInfo.getAvatarPathUTF8Encode(ctx) };
		// The loop value w is both the image width and, through w - 7, the index of the file to
		// write. With w = 7, the mini file is deleted and rewritten 7 pixels wide, and 7 is shown.
		// With w = 8, the mini file is deleted again and only the full file is written, 8 wide,
		// and 8 is shown.
		for (int w = 7; w <= 8; w++) {
			new File(paths[0]).delete();
			// ImageIO writes a real PNG on the JVM for the app to decode.
			ImageIO.write(new BufferedImage(w, 5, BufferedImage.TYPE_INT_RGB), "png", new File(paths[w - 7]));
			iv = (ImageView) startApp().findViewById(R.id.ivAvatar);
			assertEquals(w, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		}
	}

	@Test
	public void searchTabAsksForSignInFirst() throws Exception {
		ChangliMainActivity main = startApp();
		ViewFlipper vf = (ViewFlipper) main.findViewById(R.id.vfContainer);
		main.findViewById(R.id.mine).performClick();
		// The mine tab shows child 2 of the flipper and checks its own radio button.
		assertEquals(2, vf.getDisplayedChild());
		assertTrue(((RadioButton) main.findViewById(R.id.mine)).isChecked());
		main.findViewById(R.id.mainPage).performClick();
		assertEquals(0, vf.getDisplayedChild());
		assertTrue(((RadioButton) main.findViewById(R.id.mainPage)).isChecked());
		assertFalse(((RadioButton) main.findViewById(R.id.mine)).isChecked());
		// Switching between these tabs starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());

		// While signed out, the search tab starts the login screen. The same start is also
		// recorded as a for-result start, whose request code is checked next.
		assertEquals(LoginActivity.class.getName(), click(main, R.id.resourceSearch).getComponent().getClassName());
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ChangliMainActivity.RESOURCECHANNEL_LOGIN_REQUEST_CODE, req.requestCode);
		// The flipper stays on the home page and the search button is left unchecked until sign-in
		// succeeds.
		assertEquals(0, vf.getDisplayedChild());
		assertTrue(((RadioButton) main.findViewById(R.id.mainPage)).isChecked());
		assertFalse(((RadioButton) main.findViewById(R.id.resourceSearch)).isChecked());

		login("reader1");
		// A RESULT_OK for the search sign-in request switches to child 1 and adds
		// ResourceChannelFragment.
		shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(1, vf.getDisplayedChild());
		assertTrue(((RadioButton) main.findViewById(R.id.resourceSearch)).isChecked());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flSearch) instanceof ResourceChannelFragment);

		main.findViewById(R.id.mainPage).performClick();
		main.findViewById(R.id.resourceSearch).performClick();
		// Once signed in, going back to the search tab needs no new sign-in.
		assertEquals(1, vf.getDisplayedChild());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void mineTabShowsAccountCountsAndBadge() throws Exception {
		ChangliMainActivity main = startApp();
		// While signed out, no badge circle is drawn.
		assertNull(badge(main));
		main.findViewById(R.id.mine).performClick();
		idle();
		View mine = main.findViewById(R.id.flPersonalCenter);
		assertTrue(texts(mine).contains("登录"));
		// The mine page's sign-in entry asks for sign-in with REQUEST_CODE_LOGIN.
		click(mine, "登录");
		assertEquals(ChangliMainActivity.REQUEST_CODE_LOGIN, shadowOf(main).getNextStartedActivityForResult().requestCode);

		// For each reader in turn: the badge text, the {message centre, feedback} unread counts,
		// and the mine page text. reader2 has no badge, so badge returns null and String.valueOf
		// turns it into "null".
		final String[] badges = { "3", "null" };
		final int[][] counts = { { 2, 1 }, { 0, 0 } };
		String[] shown = { "张明（reader1）|消息中心未读：2|意见反馈未读：1|", "李华（reader2）|消息中心未读：0|意见反馈未读：0|" };
		for (int i = 0; i < 2; i++) {
			login("reader" + (i + 1));
			final ChangliMainActivity m = startApp();
			// A final copy of the loop index for the anonymous Callable.
			final int k = i;
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return SaveLoginInfo.getMessageCenterUnReadCount(ctx) == counts[k][0]
							&& SaveLoginInfo.getFeedbackUnReadCount(ctx) == counts[k][1]
							&& badges[k].equals(String.valueOf(badge(m)));
				}
			});
			m.findViewById(R.id.mine).performClick();
			idle();
			assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.flPersonalCenter) instanceof MineFragment);
			// texts joins each visible text with "|", giving the name with the username, then the
			// two unread lines.
			assertEquals(shown[i], texts(m.findViewById(R.id.flPersonalCenter)));
		}
	}

	@Test
	public void updateIsOfferedOnlyWhenNewerAndNotWhilePaused() throws Exception {
		Activity logo = Robolectric.buildActivity(LogoChangli.class).setup().get();
		// The main screen is built from the splash screen's intent and paused right after its
		// first resume.
		ActivityController<ChangliMainActivity> c = Robolectric.buildActivity(ChangliMainActivity.class,
				shadowOf(logo).getNextStartedActivity()).create().start().postCreate(null).resume().pause();
		// The sleep gives the update check time to finish while the screen is paused; it must not
		// show a dialog then.
		Thread.sleep(300);
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		// Only after resuming does the update dialog appear.
		c.resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(shadowOf(d).getMessage().toString().startsWith("新版本 2.0"));

		// With the installed versionCode set to 2, the next start must not offer the update again,
		// so the latest dialog is still d.
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionCode = 2;
		startApp();
		Thread.sleep(300);
		idle();
		assertEquals(d, ShadowDialog.getLatestDialog());
	}

	@Test
	public void secondBackWithinTwoSecondsExits() throws Exception {
		ChangliMainActivity main = startApp();
		// A second open activity shows that leaving the app finishes it too.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		main.onBackPressed();
		// The first back only shows the exit hint toast.
		assertEquals(main.getString(R.string.hint_app_exit), ShadowToast.getTextOfLatestToast());
		// The 2200 ms sleep is over the two-second window, so the next back again counts as a
		// first press.
		Thread.sleep(2200);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		// A back within the window finishes the main screen, finishes the other activity and stops
		// LoginService.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(login.isFinishing());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(LoginService.class.getName(), stopped.getComponent().getClassName());
	}

	/**
	 * Returns a listener that logs each callback as the tag followed by the event name, so the log
	 * shows which listener ran in what order.
	 */
	private static LoginStateListener recorder(final StringBuilder ev, final String who) {
		return new LoginStateListener() {
			// Dialog-dismiss callbacks are not logged.
			public void onCompeleteInfoDialogDismiss(int t) {
			}

			public void loginStart(int t) {
				ev.append(who).append("start;");
			}

			public void updateUI(int t) {
				ev.append(who).append("update;");
			}

			public void loginFinish(int t) {
				ev.append(who).append("finish;");
			}

			public void loginError(int t, String msg) {
				ev.append(who).append("error;");
			}
		};
	}

	/**
	 * Fills the login screen and clicks sign-in without waiting, so callers can check either an
	 * error or a finish.
	 */
	private static LoginActivity fillLogin(String user, String pass) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUsername)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(pass);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** Signs in readerN (password passN) through the login screen. */
	private static LoginActivity login(String user) throws Exception {
		// The password comes from the digits after the six-letter "reader": for "reader2",
		// substring(6) is "2", giving "pass2".
		final LoginActivity login = fillLogin(user, "pass" + user.substring(6));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return login;
	}

	/**
	 * Returns the next intent the activity started, or null if the click started nothing.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The visible texts under v, each followed by '|'. */
	private static String texts(View v) {
		// An invisible view hides its whole subtree, so its children are not visited.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Any TextView, which includes buttons, is treated as a leaf.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		String s = "";
		// The instanceof test in the loop condition ends the loop at once for views that have no
		// children.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/**
	 * Clicks every TextView in the tree whose text equals the given text, and keeps searching
	 * after a match.
	 */
	private static void click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			click(((ViewGroup) v).getChildAt(i), text);
		}
	}

	/** The number the mine button draws as its badge, null when it draws none. */
	private static String badge(ChangliMainActivity main) {
		// Draws the button into an off-screen 200x100 bitmap, so the shadow canvas records the
		// circles and texts drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		main.findViewById(R.id.mine).draw(canvas);
		ShadowCanvas s = shadowOf(canvas);
		// A drawn circle means a badge is shown, and the last text drawn is taken as its number.
		return s.hasDrawnCircle() ? s.getDrawnTextEvent(s.getTextHistoryCount() - 1).text : null;
	}
}
