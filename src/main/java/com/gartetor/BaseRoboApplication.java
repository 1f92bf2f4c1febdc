package com.gartetor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.chaoxing.bookshelf.BookShelf;
import com.chaoxing.dao.IShelfDao;
import com.chaoxing.dao.SqliteShelfDao;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.ui.ScholarshipActionCallbackImpl;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import roboguice.RoboGuice;

public class BaseRoboApplication extends Application {

	public static String UNIQUE_ID;

	private final List<Activity> activities = new ArrayList<Activity>();
	private final Set<String> services = new LinkedHashSet<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		UNIQUE_ID = loadUniqueId();
		registerActivityLifecycleCallbacks(new ActivityTracker());
		RoboGuice.setBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE, RoboGuice.newDefaultRoboModule(this),
				new AbstractModule() {
					@Override
					protected void configure() {
						bind(IShelfDao.class).toInstance(new SqliteShelfDao(BaseRoboApplication.this));
						bind(String.class).annotatedWith(Names.named("uniqueId")).toInstance(UNIQUE_ID);
					}
				});
		BookShelf.setBookShelfActionCallBack(new BookShelfActionCallBackInstance());
		ScholarshipManager.getInstance().setScholarshipActionCallback(new ScholarshipActionCallbackImpl(this));
	}

	/** A device id made once and kept in the app's preferences. */
	private String loadUniqueId() {
		SharedPreferences sp = getSharedPreferences("device", MODE_PRIVATE);
		String id = sp.getString("uniqueId", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("uniqueId", id).commit();
		}
		return id;
	}

	/** Records a service (its action is the service's class name) to stop on exit. */
	public void addService(String action) {
		services.add(action);
	}

	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		for (String action : services) {
			stopService(new Intent().setClassName(this, action));
		}
		services.clear();
	}

	private class ActivityTracker implements ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			activities.add(activity);
		}

		public void onActivityDestroyed(Activity activity) {
			activities.remove(activity);
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	}
}
