/*
 * Hosts a web app in a web view and lets its pages drive native features through a JavaScript
 * bridge. Page scripts call postNotification on the object registered under the bridge name. Each
 * call is moved to the UI thread and dropped unless the web client reports the loaded host. It is
 * then dispatched by name to scanning, speech input, URL opening, book download, login queries,
 * sharing or upload-type selection. Activity results come back through onActivityResult and are
 * pushed into the page as jsBridge.trigger calls, while share images load on a background thread
 * that fills the shared bitmap and isFinish fields.
 */
package com.gartetor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.chaoxing.bookshelf.BookShelf;
import com.chaoxing.core.widget.CustomerDialog;
import com.chaoxing.dao.IShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.download.book.BookDownloadProvider;
import com.chaoxing.share.ShareListener;
import com.chaoxing.share.SharePopupWindow;
import com.chaoxing.share.document.ShareBean;
import com.chaoxing.util.UtilBookFileCover;
import com.chaoxing.video.util.L;
import com.gartetor.ApplicationConfig;
import com.gartetor.document.WebViewerParams;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.util.JsonParser;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringHelper;
import com.gartetor.util.ToastManager;
import com.gartetor.weixin.WxClientApi;
import com.google.inject.Inject;
import com.google.zxing.client.android.CaptureActivity2;
import com.belvoro.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppWebViewer extends TitledWebViewer {

	private static final String TAG = WebAppWebViewer.class.getSimpleName();
	// 通知中心传递的数据
	public static final String ANDROID_JS_BRIDGE = "androidjsbridge";
	// js桥协议
	public static final String JSBRIDGE_PROTOCOL = "jsbridge://";
	// js端通知客户端已加载成功的notification
	public static final String JSBRIDGE_READY = "NotificationReady";

	// 客户端通知js
	public static final String CLIENT_BARCODE_SCANNER = "CLIENT_BARCODE_SCANNER";// 扫一扫
	public static final String CLIENT_SPEECH_RECOGNIZER = "CLIENT_SPEECH_RECOGNIZER";// 语音识别
	public static final String CLIENT_EXIT_WEBAPP = "CLIENT_EXIT_WEBAPP";// 关闭当前页面
	public static final String CLIENT_OPEN_URL = "CLIENT_OPEN_URL";// 打开网页
	public static final String CLIENT_DOWNLOAD_BOOK = "CLIENT_DOWNLOAD_BOOK";// 下载图书或合辑
	public static final String CLIENT_CUSTOM_MENU = "CLIENT_CUSTOM_MENU";// 自定义菜单项
	public static final String CLIENT_LOGIN_STATUS = "CLIENT_LOGIN_STATUS";// 查询登录状态
	public static final String CLIENT_FILEINPUTTYPE = "CLIENT_FILEINPUTTYPE";//获取js选取相册相机分类type
	
	public static final String CLIENT_SHARE_ITEM = "CLIENT_SHARE_ITEM"; //分享

	// 请求码
	public static final int CAPTURE_REQUEST_CODE = 1;
	public static final int SPEECH_REQUEST_CODE = 2;
	public static final int LOGIN_REQUEST_CODE = 3;

	@Inject
	protected IShelfDao shelfDao;
	protected Button btnBack;
	protected ImageButton ibtnWebHome;
	private BookDownloadProvider bookDownloadProvider;
	@Inject
	public SharedPreferences preferences;

	private WxClientApi mClientApi = null;
	private WebViewerParams shareParams;
	/**
	 * Both fields are volatile because GetBitmapThrad writes them while the UI thread reads them
	 * in shareToWenXin. isFinish becomes true once a download attempt ends, or at once when no
	 * download is needed.
	 */
	private volatile Bitmap bitmap;
	private volatile boolean isFinish = false;
	private SharePopupWindow sharePopup;

	/**
	 * The parcelable webViewerParams extra picks the first page and how it opens, and supplies the
	 * title. Without that extra this method loads nothing itself.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The provider is bridged to this activity here and released in onDestroy, so it lives
		// exactly as long as the activity.
		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(this);
		WebViewerParams webViewerParams = getIntent()
				.getParcelableExtra("webViewerParams");
		if (webViewerParams != null) {
			openUrl(webViewerParams);
			title = webViewerParams.getTitle();
			tvTitle.setText(title);
		}
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.titled_webview_gccx);
	}

	@Override
	protected void injectViews() {
		super.injectViews();
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		// The extra defaults to 0, which hides the title bar. openNewWebPage passes 1 only when
		// the new page has a title.
		int useClientTool = getIntent().getIntExtra("useClientTool", 0);
		if (useClientTool == 0) { // 展示返回按钮，隐藏标题栏
			vTitleBar.setVisibility(View.GONE);
		} else {
			vTitleBar.setVisibility(View.VISIBLE);
		}
		// The home button is only looked up and wired when this extra is true; otherwise
		// ibtnWebHome stays null.
		boolean isShowWebHomeBtn = getIntent().getBooleanExtra("isShowWebHomeBtn", false);
		if (isShowWebHomeBtn) {
			ibtnWebHome = (ImageButton) findViewById(R.id.ibtnWebHome);
			ibtnWebHome.setVisibility(View.VISIBLE);
			ibtnWebHome.setImageResource(R.drawable.ibtn_web_home);
			ibtnWebHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webClient.goBackToHome();
				}
			});
		}
		initListener();
	}

	protected void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void setWebClient() {
		// Page scripts reach the bridge as androidjsbridge.postNotification(name, value), because
		// the object is registered under the ANDROID_JS_BRIDGE name.
		webClient.addJavascriptInterface(new JsInterfaceBridge(),
				ANDROID_JS_BRIDGE);
		webClient.setWebClientCallback(new WebAppClientCallback());
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		bookDownloadProvider.destroy();
		super.onDestroy();
	}

	public class WebAppClientCallback extends WebClientCallback {

		@Override
		public boolean onOverrideUrlLoading(WebView webView, String url) {
			if (url.startsWith(JSBRIDGE_PROTOCOL)) {
				// 用于设置平台标识（ios || android），服务端根据平台可进行平台定制
				if (url.contains(JSBRIDGE_READY)) {
					webView.loadUrl("javascript:jsBridge.setDevice('android')");
				}
			} else if (url.startsWith("tel:")) {
				startPhoneCall(url);
			} else if (url.startsWith("mailto:")) {
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
			} else {
				webView.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Forces the title bar visible after a load error, even when the useClientTool extra
			// hid it.
			vTitleBar.setVisibility(View.VISIBLE);
			L.e("received error errorCode=%d, decripiton=%s, failingUrl=%s",
					errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			L.e("received SSL erroe : " + error);
		}
	}

	@Override
	public void setGestureDetector() {
		gestureDetector = new GestureDetector(this, new MyGestureListener(this));
	}
	
	/**
	 * Handles three kinds of result: a file chooser for the page's file input, the barcode
	 * scanner, and speech recognition. Any other request code is ignored here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 文件选择结果
		if (requestCode == WebAppViewerFragment.FILECHOOSER_RESULTCODE) {
			ValueCallback<Uri> mUploadMessage = webClient.getUploadMessage();
			if (null == mUploadMessage) {
				return;
			}
			// The result is null when the user cancelled or no intent came back.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			// A camera capture can return OK with no intent at all; in that case the photo is
			// taken from the path the web client recorded. A null path is swapped for a non-null
			// name only so the File constructor accepts it.
			if(result == null && data == null
					&& resultCode == RESULT_OK) {
				File cameraFile = new File(webClient.getCameraFilePath() == null ? "" : webClient.getCameraFilePath());
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
					
					// Asks the media scanner to index the new photo so it shows up in media
					// listings.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
				}
			}
			L.i(TAG, "path:"+ webClient.getCameraFilePath() +", "+ result);
			// The callback is answered exactly once, with null on cancel so the page's file input
			// is released. It is then cleared so a later chooser starts fresh.
			mUploadMessage.onReceiveValue(result);
			webClient.setUploadMessage(null);
		} else if (requestCode == CAPTURE_REQUEST_CODE) {
			if (resultCode == RESULT_OK && data != null) {
				String isbn = data.getStringExtra("CaptureIsbn");
				postBaseWebMessage(CLIENT_BARCODE_SCANNER, isbn);
			}
		} else if (requestCode == SPEECH_REQUEST_CODE) {
			if (resultCode == RESULT_OK && data != null) {
				String result = data.getStringExtra("result");
				postBaseWebMessage(CLIENT_SPEECH_RECOGNIZER, result);
			}
		}
	}

	/**
	 * Wraps a single value as {"message": value}. For example,
	 * postBaseWebMessage(CLIENT_BARCODE_SCANNER, "978") runs
	 * jsBridge.trigger('CLIENT_BARCODE_SCANNER', {"message":"978"}).
	 */
	private void postBaseWebMessage(String name, String message) {
		postWebMessage(name, "message", message);
	}

	private void postWebMessage(String name, String parmName, String parmValue) {
		JSONObject jsonObject = new JSONObject();
		try {
			// String.valueOf turns a null value into the text "null" rather than omitting the key.
			jsonObject.put(parmName, String.valueOf(parmValue));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postWebMessage(name, jsonObject);
	}

	private void postWebMessage(String name, JSONObject jsonObject) {
		postWebMessage(name, jsonObject.toString());
	}

	/**
	 * jsonStr is placed unquoted as the second argument, so it must be a valid JavaScript literal
	 * such as a JSON object's text.
	 */
	private void postWebMessage(String name, String jsonStr) {
		String jsCode = String.format("jsBridge.trigger('%s', %s)", name,
				jsonStr);
		executeJavaScript(jsCode);
	}

	/**
	 * Maps each bridge notification name to a native action; names not listed are ignored. name
	 * must not be null, because the first test calls name.equals.
	 */
	public void dealNotification(String name, String value) {
		if (name.equals(CLIENT_BARCODE_SCANNER)) {
			openScanner();
		} else if (name.equals(CLIENT_SPEECH_RECOGNIZER)) {
			openSpeechRecognizer();
		} else if (name.equals(CLIENT_EXIT_WEBAPP)) {
			finish();
		} else if (name.equals(CLIENT_OPEN_URL)) {
			openUrl(value);
		} else if (name.equals(CLIENT_DOWNLOAD_BOOK)) {
			// The bookshelf prompt appears only when a download task was actually queued.
			if (openDownloadBook(value)) {
				showBookShelfDialog(R.string.already_add_to_bookshelf);
			}
		} else if (name.equals(CLIENT_CUSTOM_MENU)) {
			showClientCustomMenu(value);
		}else if(CLIENT_LOGIN_STATUS.equals(name)){ 
			boolean isLogin = SaveLoginInfo.getMode(this) == SaveLoginInfo.LOGIN_ONLINE;
			// Reports 1 only for an online login; an unlogged or any other mode reports 0.
			postWebMessage(CLIENT_LOGIN_STATUS, "status", (isLogin?1:0) +"");
		}else if(name.equals(CLIENT_SHARE_ITEM)){
			toShare(value);
		} else if (CLIENT_FILEINPUTTYPE.equals(name)){
			// value is JSON such as {"type": ...}. The type is kept by the web client for the next
			// file chooser, and malformed JSON is only logged.
			try {
				JSONObject jsonObject = new JSONObject(value);
				String type = jsonObject.optString("type");
				webClient.setUploadType(type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empty values are ignored. The image download starts only when no bitmap is held yet and the
	 * image URL is valid; otherwise sharing is marked ready at once. The popup is built once and
	 * reused, and its listener reads shareParams at share time, so a later call's parameters win.
	 */
	private void toShare(String value) {
		if(!TextUtils.isEmpty(value)) {
			shareParams = JsonParser.parseWebViewShareParams(value);
			if(bitmap == null && StringHelper.isValidateUrl(shareParams.getImgUrl())) {
				getBitmap(shareParams.getImgUrl());
			} else {
				isFinish = true;
			}
			if(sharePopup == null) {
				sharePopup = new SharePopupWindow(this, new ShareListener() {
					@Override
					public ShareBean getShareBean() {
						ShareBean shareBean = new ShareBean();
						shareBean.setType(5);
						shareBean.setUrl(shareParams.getUrl());
						shareBean.setSubject(shareParams.getTitle());
						shareBean.setContent(shareParams.getContent());
						shareBean.setImgPath(shareParams.getImgUrl());
						return shareBean;
					}
				});
			} 
			sharePopup.show();
		}
		
	}
	/**
	 * Returns true when there is nothing to share. If the image is still downloading it sleeps
	 * 3000 ms once, then uses the bitmap only if the download has finished. The image is scaled to
	 * 50x50 and the original is recycled. The message is sent through the Wx client only when
	 * isAppInfo is true; otherwise the method returns false.
	 */
	private boolean shareToWenXin(boolean isAppInfo, boolean isFriends) {
		if (shareParams == null) {
			return true;
		}
		Bitmap reSizeBitmap = null;
		if(!isFinish){
		  SystemClock.sleep(3000);
		}
		if(isFinish && bitmap!= null){
			 reSizeBitmap  = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
			 bitmap.recycle();
		}
		if (isAppInfo) {
			if (mClientApi == null) {
				mClientApi = WxClientApi.getInstance(this.getApplicationContext());
			}
			mClientApi.sendWebPage(shareParams.getUrl(), shareParams.getTitle(), reSizeBitmap, shareParams.getContent(), isFriends);
			return true;
		} 
		return false;
	}
	
	private void getBitmap(String url){
		new GetBitmapThrad(url).start();
	}
	
	/**
	 * Downloads and decodes the share image off the UI thread. isFinish is set on success and on
	 * both failure paths, though decodeStream can still leave bitmap null.
	 */
	class GetBitmapThrad extends Thread{
		private String url;
		public GetBitmapThrad(String url){
			this.url = url;
		}
		@Override
		public void run() {
			try {
				InputStream in = new URL(url).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				isFinish = true;
			} catch (MalformedURLException e) {
				isFinish = true;
				e.printStackTrace();
			} catch (IOException e) {
				isFinish = true;
				e.printStackTrace();
			}
		}
	}
	
	public void showClientCustomMenu(String value) {
		
	}

	public void openSpeechRecognizer() {
		Intent intent = new Intent(this, SpeechActivity.class);
		startActivityForResult(intent, SPEECH_REQUEST_CODE);
	}

	/**
	 * The scan result returns through onActivityResult under CAPTURE_REQUEST_CODE and is forwarded
	 * to the page.
	 */
	public void openScanner() {
		Intent intent = new Intent(this, CaptureActivity2.class);
		intent.putExtra("use_defualt_isbn_activity", true);
		startActivityForResult(intent, CAPTURE_REQUEST_CODE);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
	}

	/**
	 * value is JSON parsed into WebViewerParams. When checkLogin is 1 and the user is not logged
	 * in online, checkLogin shows its prompt and this call does not open the URL.
	 */
	public void openUrl(String jsonString) {
		if(!TextUtils.isEmpty(jsonString)){
			WebViewerParams webViewerParams = JsonParser.parseWebViewParams(jsonString);
			if (webViewerParams != null) {
				if (webViewerParams.getCheckLogin() == 1) {
					if (checkLogin()) {
						openUrl(webViewerParams);
					}
				} else {
					openUrl(webViewerParams);
				}
			}
		}
	}

	/**
	 * Load type 0 loads in this view, 1 starts a new viewer activity, and 2 hands off to an
	 * external browser. Any other type, or an empty URL, does nothing.
	 */
	public void openUrl(WebViewerParams webViewerParams) {
		if (!TextUtils.isEmpty(webViewerParams.getUrl())) {
			if (webViewerParams.getLoadType() == 0) {// 普通页面跳转
				openUrlSelf(webViewerParams.getUrl());
			} else if (webViewerParams.getLoadType() == 1) {// 新页面跳转
				openNewWebPage(webViewerParams.getUrl(), webViewerParams.getTitle());
			} else if (webViewerParams.getLoadType() == 2) {// 系统自带浏览器
				openWebBrowser(webViewerParams.getUrl());
			}
		}
	}
	
	public void openUrlSelf(String url) {
		loadUrl(url);
	}
	
	public void openNewWebPage(String url, String title) {
		// getClass() makes a subclass open another instance of itself rather than of this base
		// class.
		Intent intent = new Intent(this, getClass());
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("useClientTool", TextUtils.isEmpty(title) ? 0 : 1);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}

	public void openWebBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}

	/**
	 * Kept so repeated login checks reuse a showing dialog instead of stacking new ones.
	 */
	private Dialog dlg;

	/**
	 * 检测登录状态，未登录时提示登录
	 */
	public boolean checkLogin() {
		boolean isLogin = false;
		// There are three outcomes: unlogged shows the login prompt and returns false; online
		// returns true; any other mode shows the no-network toast and returns false.
		if (SaveLoginInfo.getMode(this) == SaveLoginInfo.UNLOGIN) {
			if (dlg == null || !dlg.isShowing()) {
				dlg = new CustomerDialog(this).setMessage(R.string.please_login_msg)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								// A school id of -1 sends the user to school selection before
								// login. In both branches, a configured action replaces the
								// built-in activity.
								if (SaveLoginInfo.getSchoolId(WebAppWebViewer.this) == -1) {
									if (ApplicationConfig.SelectSchoolAction != null) {
										intent.setAction(ApplicationConfig.SelectSchoolAction);
									} else {
										intent.setClass(WebAppWebViewer.this, SchoolDistrictActivity.class);
									}									
								} else {
									if (ApplicationConfig.LoginAction != null) {
										intent.setAction(ApplicationConfig.LoginAction);
									} else {
										intent.setClass(WebAppWebViewer.this, LoginActivity.class);
									}									
								}
								WebAppWebViewer.this.startActivityForResult(intent, LOGIN_REQUEST_CODE);
								WebAppWebViewer.this.overridePendingTransition(R.anim.slide_in_bottom,
										R.anim.alpha_out);
							}
						}).setNegativeButton(R.string.no, null);
				dlg.show();
			}
		} else if (SaveLoginInfo.getMode(this) == SaveLoginInfo.LOGIN_ONLINE) {
			isLogin = true;
		} else {
			ToastManager.showNoNetWorkMessage(this);
		}
		return isLogin;
	}

	/**
	 * Marks the book as coming from source 4. For a nonzero book type, the protocol string doubles
	 * as the pdz URL. The download task, cover download and stat event happen only when
	 * bookProtocol is non-empty, and only that case returns true.
	 */
	public boolean openDownloadBook(String jsonString) {
		boolean isAddShelf = false;
		Book book = JsonParser.parseWebBook(jsonString);
		if (book != null) {
			book.book_source = 4;
			if (book.getBookType() != 0) {
				book.pdzUrl = book.bookProtocol;
			}
			if (book != null && !TextUtils.isEmpty(book.bookProtocol)) {
				bookDownloadProvider.addTask(book, shelfDao, null);
				bookDownloadProvider.downloadCover(this, String.valueOf(book.ssid), book.cover, UtilBookFileCover.getCoverFile(book).getAbsolutePath());
				StatWrapper.onDownloadBook(this, NetUtil.encodeParams(book.toNameValuePairs()));
				isAddShelf = true;
			}
		}
		return isAddShelf;
	}

	private void showBookShelfDialog(int message) {
		// When this activity is embedded in a parent activity, the dialog is built on the parent's
		// context; otherwise it uses this one.
		Context context = getParent();
		if (context == null) {
			context = this;
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.prompt)
				.setMessage(message)
				.setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						gotoBookShelf();
					}
				})
				.setNegativeButton(R.string.i_know, null)
				.create()
				.show();
	}

	private void gotoBookShelf() {
		Intent intent = new Intent(this, BookShelf.class);
		// CLEAR_TOP brings back an existing bookshelf in the task by closing the activities above
		// it, instead of stacking a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	private void startPhoneCall(String url) {
		// 打电话
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Carries one bridge notification onto the UI thread; the host check runs there, at dispatch
	 * time.
	 */
	class DealNotificationRunnable implements Runnable {
		
		private String name, value;

		public DealNotificationRunnable(String name, String value) {
			this.name = name;
			this.value = value;
		}
		
		@Override
		public void run() {
			if (webClient.isLoadedHost()) { // only a page of the host the viewer itself loaded uses the bridge
				dealNotification(name, value);
			}
		}
	}

	public class JsInterfaceBridge {

		@JavascriptInterface
		public void postNotification(final String name, final String value) {
			runOnUiThread(new DealNotificationRunnable(name, value));
		}

	}
	

}
