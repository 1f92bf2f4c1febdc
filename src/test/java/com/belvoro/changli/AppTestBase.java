package com.belvoro.changli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belvoro.changli.server.ChangliServer;
import com.gartetor.logic.RssCloudService;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.LoginService;
import com.gartetor.upload.service.UploadService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Runs the server replacement on loopback and joins the app's services as Android would. */
public abstract class AppTestBase {

	protected static ChangliServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// One server per test class, serving the files under stubs/server/data.
		server = ChangliServer.start(80, new File("stubs/server/data"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The JVM keeps the app's statics across tests: screens an earlier test left open must not hear sign-ins. */
	@Before
	public void forgetOldScreens() {
		// Read by reflection, so renaming the listeners field in LoginHelper breaks every test.
		ReflectionHelpers.<List<?>>getField(LoginHelper.getInstance(), "listeners").clear();
	}

	@Before
	public void bindServices() {
		bind(LoginService.class);
		bind(RssCloudService.class);
		bind(UploadService.class);
	}

	private void bind(Class<? extends Service> type) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, type);
		Service service = Robolectric.buildService(type, intent).create().get();
		// bindService for this intent then gets the binder of the service created here, as an app
		// screen would.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, type), service.onBind(intent));
	}

	/**
	 * The app's threads (downloads, loads, decodes) end inside the test that started them: Robolectric sets the next
	 * test up with no ActivityThread for a while, and leftover work has failed a later test with a null activityThread.
	 */
	@After
	public void waitForAppThreads() throws InterruptedException {
		// Waits at most 400 × 25 ms = 10 s, then goes on without failing.
		for (int i = 0; i < 400 && appThreadRunning(); i++) {
			Thread.sleep(25);
		}
		idle();
	}

	private static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : t.getValue()) {
				String c = frame.getClassName();
				// A thread counts when any frame is app code, apart from the test thread and the
				// server's own threads.
				if (t.getKey() != Thread.currentThread() && !c.startsWith("com.belvoro.changli.server.")
						&& (c.startsWith("com.belvoro.changli.") || c.startsWith("com.gartetor.") || c.startsWith("com.chaoxing."))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Starts the app from its launcher, as Android does, and returns the main screen it opens. */
	protected ChangliMainActivity startApp() throws Exception {
		Activity logo = Robolectric.buildActivity(LogoChangli.class).setup().get();
		// The logo screen's own start intent opens the main screen, so its extras come through as
		// they would on a device.
		Intent next = shadowOf(logo).getNextStartedActivity();
		ChangliMainActivity main = Robolectric.buildActivity(ChangliMainActivity.class, next).setup().get();
		idle();
		return main;
	}

	/** Lets background work and the main looper run until nothing is left to do. */
	protected static void idle() throws InterruptedException {
		// Ten rounds of 30 ms, about 0.3 s. Work that takes longer may still be running
		// afterwards.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Tries for up to 800 × 25 ms = 20 s, running the main looper between checks, then fails.
		for (int i = 0; i < 800 && !condition.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.call()) {
			throw new AssertionError("condition not reached");
		}
	}
}
