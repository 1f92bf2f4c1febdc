package com.belvoro.changli;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.gartetor.WebInterfaces;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** Loads the unread counts of the signed-in user into SaveLoginInfo. */
public class MsgLoader {

	public interface MsgLoadListener {
		void loadMsgFinished(int unReadCount);
	}

	public static void loadMessageCenterUnReadMsg(Context context, MsgLoadListener listener) {
		load(context, false, listener);
	}

	public static void loadFeedbackUnReadMsg(Context context, MsgLoadListener listener) {
		load(context, true, listener);
	}

	private static void load(Context context, final boolean feedback, final MsgLoadListener listener) {
		final Context ctx = context.getApplicationContext();
		if (SaveLoginInfo.getMode(ctx) == SaveLoginInfo.UNLOGIN) {
			save(ctx, feedback, 0);
			listener.loadMsgFinished(0);
			return;
		}
		final String url = String.format(WebInterfaces.URL_UNREAD_MSG, feedback ? "feedback" : "message",
				Uri.encode(SaveLoginInfo.getUsername(ctx)));
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				String body = NetUtil.getString(url);
				if (body == null) {
					return null;
				}
				try {
					JSONObject json = new JSONObject(body);
					return json.optInt("result") == 1 ? json.getInt("count") : null;
				} catch (JSONException e) {
					L.e("MsgLoader", "load: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Integer count) {
				if (count != null) {
					save(ctx, feedback, count);
				}
				listener.loadMsgFinished(feedback ? SaveLoginInfo.getFeedbackUnReadCount(ctx)
						: SaveLoginInfo.getMessageCenterUnReadCount(ctx));
			}
		}.execute();
	}

	private static void save(Context context, boolean feedback, int count) {
		if (feedback) {
			SaveLoginInfo.setFeedbackUnReadCount(context, count);
		} else {
			SaveLoginInfo.setMessageCenterUnReadCount(context, count);
		}
	}
}
