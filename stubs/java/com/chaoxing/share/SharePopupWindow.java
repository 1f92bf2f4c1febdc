// Stands in for Chaoxing's SDK share popup (com.chaoxing.share.SharePopupWindow): a dialog that offers WeChat
// friends or WeChat moments and sends the listener's ShareBean there through WxClientApi (the WeChat stand-in).
package com.chaoxing.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.chaoxing.share.document.ShareBean;
import com.gartetor.weixin.WxClientApi;
import com.belvoro.R;

public class SharePopupWindow {

	private Context context;
	private ShareListener shareListener;

	public SharePopupWindow(Context context, ShareListener shareListener) {
		this.context = context;
		this.shareListener = shareListener;
	}

	public void show() {
		String[] targets = new String[] { context.getString(R.string.share_wx_session),
				context.getString(R.string.share_wx_timeline) };
		new AlertDialog.Builder(context).setItems(targets, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShareBean bean = shareListener.getShareBean();
				WxClientApi.getInstance(context.getApplicationContext()).sendWebPage(bean.getUrl(), bean.getSubject(),
						null, bean.getContent(), which == 1);
			}
		}).show();
	}
}
