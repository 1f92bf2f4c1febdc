/*
 * Checks that push registration follows the signed-in account and that push clicks and share links
 * open the right screens. The push test reads the account and listener of the PushMessageManager
 * singleton while users sign in. It then sends feedback broadcasts and follows the intent those
 * start. The share test feeds a share link to WXEntryActivity, which hands off to
 * WxDataGetActivity, and checks the intent that starts for each share media type, including broken
 * input. The wx field keeps the latest WxDataGetActivity controller so that a test can drive its
 * lifecycle after share returns.
 */
package com.belvoro.changli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.belvoro.changli.wxapi.WXEntryActivity;
import com.belvoro.changli.wxapi.WxDataGetActivity;
import com.chaoxing.share.Constants;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.ui.LoginActivity;
import com.gartetor.ui.MainActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.qq.xg.PushMessageManager;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Push registration and notification clicks, WeChat shares. */
@RunWith(RobolectricTestRunner.class)
public class PushWxTest extends AppTestBase {

	private Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controller of the WxDataGetActivity built by the latest share call.
	 */
	private ActivityController<WxDataGetActivity> wx;

	@Test
	public void pushRegistersSignedInUserAndClickOpensMainScreen() throws Exception {
		final PushMessageManager pm = PushMessageManager.getInstance();
		// The listener is cleared first so that the next assertion shows startup sets one.
		pm.setListener(null);
		ChangliMainActivity main = startApp();
		assertNotNull(pm.getListener());
		// Before sign-in the push account is "guest".
		assertEquals("guest", pm.getAccount());
		subscriptions(main);
		// Each sign-in must switch the push account to that username.
		for (final String u : new String[] {"reader1", "reader2"}) {
			Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((TextView) login.findViewById(R.id.etUsername)).setText(u);
			((TextView) login.findViewById(R.id.etPassword)).setText("pass" + u.charAt(6));
			login.findViewById(R.id.btnLogin).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return u.equals(pm.getAccount());
				}
			});
		}
		// After the listener is cleared, the first broadcast must set one again, and the second
		// must keep that same object.
		pm.setListener(null);
		for (int i = 0; i < 2; i++) {
			Object listener = pm.getListener();
			// A feedback broadcast whose custom_content carries a small JSON payload.
			app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra("custom_content", "{\"n\":" + i + "}"));
			idle();
			assertNotNull(pm.getListener());
			assertTrue(i == 0 || listener == pm.getListener());
			// Each click goes through MainActivity and the splash screen and ends on the main
			// screen.
			assertEquals(ChangliMainActivity.class.getName(), home(shadowOf(app).getNextStartedActivity()));
		}
	}

	@Test
	public void wechatShareOpensWhatItNamesOrFails() throws Exception {
		subscriptions(startApp());
		// Types 1 and 4 name a channel id; substring(5) skips the five characters of "1&id=" and
		// leaves "w1001".
		for (String id : new String[] {"1&id=w1001", "4&id=w1003"}) {
			Intent rss = share(id);
			assertEquals(Constants.WxAction.WxGoRssAction, rss.getAction());
			// The channel intent's action must resolve through the manifest to the main screen.
			assertEquals(ChangliMainActivity.class.getName(), app.getPackageManager().resolveActivity(rss, 0).activityInfo.name);
			Activity main = Robolectric.buildActivity(ChangliMainActivity.class, rss).setup().get();
			Intent ch = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(RssChannelContentActivity.class.getName(), ch.getComponent().getClassName());
			assertEquals(id.substring(5), ((RssChannelInfo) ch.getSerializableExtra("channelInfo")).getUuid());
		}
		// Type 0 carries d and dxNumber through, and languageType 0 becomes a language extra of
		// true.
		Intent i = share("0&d=D0&dxNumber=X0&languageType=0");
		assertEquals("com.gartetor.ui.WeiXinLoadingActivity", i.getComponent().getClassName());
		assertEquals("D0X0true", "" + i.getCharSequenceExtra("d") + i.getCharSequenceExtra("dxNumber") + i.getExtras().get("language"));
		// Type 2 opens the journal detail; languageType 1 becomes false, and fromWhere is 3.
		i = share("2&d=D2&dxNumber=X2&languageType=1");
		assertEquals("com.gartetor.scholarship.ui.JournalDetailActivity", i.getComponent().getClassName());
		assertEquals("D2X2false3", "" + i.getCharSequenceExtra("d") + i.getCharSequenceExtra("dxNumber")
				+ i.getBooleanExtra("JournalDetailActivity_lanuage_chinese", true) + i.getIntExtra("fromWhere", 0));
		// Bringing the data screen back after a stop makes it finish and return to the app's home
		// screen.
		wx.pause().stop().restart();
		assertTrue(wx.get().isFinishing());
		assertEquals(ChangliMainActivity.class.getName(), home(shadowOf(wx.get()).getNextStartedActivity()));
		// Type 3 carries URL-encoded book JSON, and the book's title starts the bookInfo text.
		i = share("3&json=" + Uri.encode("{\"id\":\"b3\",\"title\":\"Book3\"}"));
		assertEquals("com.gartetor.bookstore.ui.OpdsBookDetailActivity", i.getComponent().getClassName());
		assertTrue(i.getSerializableExtra("bookInfo").toString().startsWith("Book3 / "));
		// Malformed JSON and an unknown type 7 both start nothing, finish the data screen and show
		// the loading-failed toast.
		for (String bad : new String[] {"3&json=" + Uri.encode("[x"), "7"}) {
			// The toast is reset so that the assertion reads only this case's toast.
			ShadowToast.reset();
			assertNull(share(bad));
			assertTrue(wx.get().isFinishing());
			assertEquals(app.getString(R.string.loading_failed), ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Opens the more screen from the main screen and lets it settle before the test goes on.
	 */
	private void subscriptions(ChangliMainActivity main) throws Exception {
		main.findViewById(R.id.more).performClick();
		Intent sub = shadowOf(main).getNextStartedActivity();
		Robolectric.buildActivity(XJGarteTorMainActivity.class, sub).setup();
		idle();
	}

	/**
	 * Sends a share link whose shareMediaType is the given query and returns what the data screen
	 * started, or null.
	 */
	private Intent share(String query) {
		shadowOf(app).clearNextStartedActivities();
		Intent entry = new Intent().putExtra("extInfo", "http://m.5read.com/share?shareMediaType=" + query);
		Activity e = Robolectric.buildActivity(WXEntryActivity.class, entry).setup().get();
		// The entry screen must finish at once after handing off.
		assertTrue(e.isFinishing());
		wx = Robolectric.buildActivity(WxDataGetActivity.class, shadowOf(e).getNextStartedActivity()).setup();
		return shadowOf(wx.get()).getNextStartedActivity();
	}

	/**
	 * Asserts that i opens MainActivity, then follows it through the splash screen and returns the
	 * final class name.
	 */
	private String home(Intent i) {
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		Activity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		Activity logo = Robolectric.buildActivity(LogoChangli.class, shadowOf(m).getNextStartedActivity()).setup().get();
		return shadowOf(logo).getNextStartedActivity().getComponent().getClassName();
	}
}
