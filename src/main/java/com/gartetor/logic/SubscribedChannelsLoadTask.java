package com.gartetor.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Loads the signed-in user's (or the guest's) rows for the current school from the collections table, in their
 * saved order, and hands each row to the listener. The caller's argument ("5") is not used as a filter: the
 * screen lists all of the user's channels, web apps and subscriptions alike.
 */
public class SubscribedChannelsLoadTask extends AsyncTask<String, Object, Object> {

	private static final String TAG = SubscribedChannelsLoadTask.class.getSimpleName();

	private Context context;
	private AsyncTaskListener listener;
	private SqliteCollectionsDao collectionsDao;
	/**
	 * True once onPostExecute or onCancelled has run; false before execute and while rows are
	 * still loading.
	 */
	private boolean finished;

	public SubscribedChannelsLoadTask(Context context) {
		// The application context keeps a closed screen from being held until the task ends.
		this.context = context.getApplicationContext();
	}

	public void setAsyncTaskListener(AsyncTaskListener listener) {
		this.listener = listener;
	}

	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}

	public boolean isFinished() {
		return finished;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected Object doInBackground(String... params) {
		// setCollectionsDao must be called before execute; the DAO is used here without a null
		// check.
		List<RssCollectionsInfo> rows = collectionsDao.getAll(SaveLoginInfo.getUsername(context),
				SaveLoginInfo.getSchoolId(context));
		// Read once per run. The flag is set only after every row has been gone through, so a
		// cancelled run leaves it unset and the next load tries again.
		boolean moveCovers = !RssSharedData.isSiteCoversMoveToNewFolder(context);
		for (RssCollectionsInfo row : rows) {
			if (isCancelled()) {
				return null;
			}
			if (moveCovers) {
				// Rows already copied are skipped by the exists check in backUpSiteCover.
				backUpSiteCover(row);
			}
			publishProgress(row);
		}
		if (moveCovers) {
			RssSharedData.setSiteCoversMoveToNewFolder(context, true);
		}
		return rows;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// After cancel, progress already queued is dropped rather than shown.
		if (listener != null && !isCancelled()) {
			listener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		finished = true;
		if (listener != null) {
			listener.onPostExecute(result);
		}
	}

	@Override
	protected void onCancelled() {
		finished = true;
	}

	/** Copies the site's cover from the old image folder to the site cover path, unless it is there already or the row has no site id. */
	public static void backUpSiteCover(RssCollectionsInfo collection) {
		if (TextUtils.isEmpty(collection.getSiteId())) {
			return;
		}
		File from = new File(ResourcePathGenerator.getLocalImagePathById(collection.getSiteId()));
		File to = new File(ResourcePathGenerator.getLocalSiteCoverPath(collection.getSiteId()));
		// A missing source or an existing target returns early, so repeating the move is harmless.
		if (!from.isFile() || to.exists()) {
			return;
		}
		to.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			L.e(TAG, "backUpSiteCover " + collection.getSiteId() + ": " + e);
			// A partial copy would pass the exists check next time and never be redone.
			to.delete();
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				L.e(TAG, "close: " + e);
			}
		}
	}
}
