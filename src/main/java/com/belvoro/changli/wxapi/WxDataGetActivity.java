/*
 * Relays content shared through WeChat: onCreate parses the extInfo extra as a URI, picks a target
 * screen by its shareMediaType parameter and starts it, or shows a failure toast and finishes. The
 * first onStart only clears firstOpen; a later onStart opens the main screen and finishes, so
 * coming back leads to the main screen instead of this relay.
 */
package com.belvoro.changli.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.chaoxing.core.DefaultActivity;
import com.chaoxing.share.Constants;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.ui.MainActivity;
import com.gartetor.ui.WeiXinLoadingActivity;
import com.belvoro.changli.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WxDataGetActivity extends DefaultActivity{
	
	public static final String key_p = "&&_&&";
	
	public static final String RSS_UUID = "id";
	private boolean firstOpen = true;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
	}
	protected void onStart(){
		super.onStart();
		if(!firstOpen){
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}else{
			firstOpen = false;
		}
	}
	private void getIntentData(){
		Intent fromIntent = getIntent();
		Bundle data = fromIntent.getExtras();
		if(data != null){
			String extInfo = data.getString("extInfo");
			Bundle toBundle = new Bundle();
			Intent toIntent = null;
			// A missing extInfo is parsed as an empty string, so shareMediaType is absent and type
			// becomes -1, which ends in the failure toast.
			Uri uri =  Uri.parse(extInfo == null ? "" : extInfo);
			String mediaType = uri.getQueryParameter("shareMediaType");
			int type = mediaType == null ? -1 : Integer.parseInt(mediaType);
			// Types 1 and 4 take the same route: an implicit intent for the RSS action, with the
			// id parameter stored under RSS_UUID.
			if(type==1||type==4){
				toIntent= new Intent(Constants.WxAction.WxGoRssAction);
				toBundle.putString(RSS_UUID, uri.getQueryParameter("id"));
				toIntent.putExtras(toBundle);
			}else if(type==0){
				String d = uri.getQueryParameter("d");
				String dxNumber = uri.getQueryParameter("dxNumber");
				String language = uri.getQueryParameter("languageType");

				Bundle bundle = new Bundle();
				bundle.putCharSequence(BookDetailActivity.D,d);
				bundle.putCharSequence(BookDetailActivity.DX_NUMBER,dxNumber);
				// This is true only when languageType is exactly "0"; any other value, or none at
				// all, gives false.
				bundle.putBoolean(BookDetailActivity.LANGUAGE,"0".equals(language));
				bundle.putInt("_key_WeiXinLoading_type", 1);
				toIntent = new Intent( );
				toIntent.putExtras(bundle);
				toIntent.setClass(this, WeiXinLoadingActivity.class);

			}else if(type==2){
				String d = uri.getQueryParameter("d");
				String dxNumber = uri.getQueryParameter("dxNumber");
				// 期刊语言参数标记
				String language = uri.getQueryParameter("languageType");
				Bundle bundle = new Bundle();
				bundle.putCharSequence(JournalDetailActivity.D, d);
				bundle.putCharSequence(JournalDetailActivity.DX_NUMBER, dxNumber);
				bundle.putBoolean("JournalDetailActivity_lanuage_chinese",
						"0".equals(language));
				bundle.putInt(JournalDetailActivity.KEY_FROM_WHERE, 3);
				toIntent = new Intent();
				toIntent.putExtras(bundle);
				toIntent.setClass(this, JournalDetailActivity.class);
			}else if(type==3 && uri.getQueryParameter("json") != null){
				String json = null;
				try {
					json = URLDecoder.decode(uri.getQueryParameter("json"),"utf-8");
					// A value that still starts with % after one decode was encoded twice, so it
					// is decoded again; for example, "%257B" becomes "%7B" and then "{".
					if(json.startsWith("%")){
						json = URLDecoder.decode(json,"utf-8");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				BookInfo bookInfo = BookInfo.getObjectByJson(json);
				if(bookInfo != null){
					toIntent = new Intent(this, OpdsBookDetailActivity.class);
					toIntent.putExtra("type", 2);
					toIntent.putExtra("bookInfo", bookInfo);
				}
			}
			// An unmatched type, a missing parameter or an unparsable book all end here with a
			// toast and finish; on success the activity stays open so onStart can redirect later.
			if(toIntent != null){
				startActivity(toIntent);
			}else{
				Toast.makeText(this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
