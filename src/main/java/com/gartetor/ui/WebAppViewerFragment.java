/*
 * Hosts a web page in a WebView wrapper and lets the page call native features. Page script calls
 * postNotification on the object registered as "androidjsbridge"; the call moves to the UI thread,
 * is dropped unless the page belongs to the loaded host, and dealNotification then dispatches on
 * the name to scanning, speech input, opening URLs, reading or downloading books, sharing, video,
 * book detail and proxied file uploads. Answers go back to the page as script calls of
 * jsBridge.trigger(name, object) built by the postWebMessage overloads, and results from launched
 * screens return through onActivityResult by request code. A proxied upload stores its request in
 * uploadInfo, opens a file chooser, and when the file comes back hands it to the bound upload
 * service, whose listener reports progress to the page under the same uuid. onCreateView has to
 * run before anything else, because it creates webViewerParams, webClient and mHandler, which the
 * other methods use without checks.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chaoxing.bookshelf.BookShelf;
import com.chaoxing.core.DefaultFragment;
import com.chaoxing.core.util.AlertDialogUtil;
import com.chaoxing.core.widget.CustomerDialog;
import com.chaoxing.dao.IShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.download.book.BookDownloadProvider;
import com.chaoxing.pathserver.AsynPathRequestHelper;
import com.chaoxing.pathserver.PathRequestActivity;
import com.chaoxing.pathserver.PathResponse;
import com.chaoxing.share.ShareListener;
import com.chaoxing.share.SharePopupWindow;
import com.chaoxing.share.document.ShareBean;
import com.chaoxing.util.ConstantModule;
import com.chaoxing.util.UtilBookFileCover;
import com.chaoxing.video.player.SsvideoPlayerActivity;
import com.chaoxing.video.util.L;
import com.gartetor.ApplicationConfig;
import com.gartetor.document.WebViewerParams;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.ui.rss.RssImageActivity;
import com.gartetor.upload.UploadInfo;
import com.gartetor.upload.UploadloadListener;
import com.gartetor.upload.service.UploadService;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringHelper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.weixin.WxClientApi;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.google.zxing.client.android.CaptureActivity2;
import com.belvoro.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fragment whose callbacks share mutable state: webViewerParams, the pending uploadInfo, the
 * upload binder once connected, and the camera output path of the last chooser it built.
 */
public class WebAppViewerFragment extends DefaultFragment {

	protected static final String TAG = WebAppViewerFragment.class.getSimpleName();

	/**
	 * Request code for a chooser that WebClient opens for the page's own file input; the chosen
	 * Uri goes back through WebClient's pending ValueCallback.
	 */
	public static final int FILECHOOSER_RESULTCODE = 12;
	/**
	 * Request code for the chooser this fragment opens in openFileChooser; the chosen file is
	 * queued for upload instead of being handed to the page.
	 */
	public static final int LOCAL_FILECHOOSER_RESULTCODE = 112;

	/**
	 * URLs with this prefix are intercepted in onOverrideUrlLoading and never loaded; when one
	 * contains JSBRIDGE_READY, the page is told it runs on android.
	 */
	public static final String JSBRIDGE_PROTOCOL = "jsbridge://";
	public static final String JSBRIDGE_READY = "NotificationReady";
	/**
	 * Name under which JsInterfaceBridge is exposed to page script.
	 */
	public static final String ANDROID_JS_BRIDGE = "androidjsbridge";

	/**
	 * Notification names that the page passes to postNotification; several of them are also used
	 * as event names when the fragment answers through postWebMessage.
	 */
	public static final String CLIENT_OPEN_URL = "CLIENT_OPEN_URL";
	public static final String CLIENT_BARCODE_SCANNER = "CLIENT_BARCODE_SCANNER";
	public static final String CLIENT_SPEECH_RECOGNIZER = "CLIENT_SPEECH_RECOGNIZER";
	public static final String CLIENT_EXIT_WEBAPP = "CLIENT_EXIT_WEBAPP";
	public static final String CLIENT_READ_BOOK = "CLIENT_READ_BOOK";
	public static final String CLIENT_DOWNLOAD_BOOK = "CLIENT_DOWNLOAD_BOOK";
	public static final String CLIENT_CUSTOM_MENU = "CLIENT_CUSTOM_MENU";
	public static final String CLIENT_LOGIN_STATUS = "CLIENT_LOGIN_STATUS";
	public static final String CLIENT_SHARE_ITEM = "CLIENT_SHARE_ITEM";
	public static final String CLIENT_BOOKS_ON_SHELF = "CLIENT_BOOKS_ON_SHELF";
	public static final String CLIENT_VIDEO_PLAYER = "CLIENT_VIDEO_PLAYER";
	public static final String CLIENT_OPEN_BOOK_DETAIL = "CLIENT_OPEN_BOOK_DETAIL";
	public static final String CLIENT_AUDIO_PLAYER = "CLIENT_AUDIO_PLAYER";

	/**
	 * Upload requests from the page, followed by the event names used to report the upload's uuid,
	 * status, progress and result back to it.
	 */
	public static final String CLIENT_FILEINPUTTYPE = "CLIENT_FILEINPUTTYPE";
	public static final String CLIENT_PROXY_UPLOADFILE = "CLIENT_PROXY_UPLOADFILE";
	public static final String CLIENT_PROXY_UPLOADFILE_UUID = "CLIENT_PROXY_UPLOADFILE_UUID";
	public static final String CLIENT_PROXY_UPLOADFILE_STATUS = "CLIENT_PROXY_UPLOADFILE_STATUS";
	public static final String CLIENT_PROXY_UPLOADFILE_PROGRESS = "CLIENT_PROXY_UPLOADFILE_PROGRESS";
	public static final String CLIENT_PROXY_UPLOADFILE_RESULT = "CLIENT_PROXY_UPLOADFILE_RESULT";

	/**
	 * Request codes that onActivityResult matches to decide which branch handles a returning
	 * screen.
	 */
	public static final int CAPTURE_REQUEST_CODE = 1;
	public static final int SPEECH_REQUEST_CODE = 2;
	public static final int LOGIN_REQUEST_CODE = 3;
	public static final int PATH_REQUEST_CODE = 4;

	/** 未知错误 */
	public static final int OPEN_BOOK_ERROR = -1;
	/** 阅读 */
	public static final int OPEN_BOOK_READ = 1;
	/** 下载 */
	public static final int OPEN_BOOK_DOWNLOAD = 2;

	/**
	 * acceptType values that openFileChooser recognises; any other value, including an empty one,
	 * gets the default chooser.
	 */
	public static final String UPLOAD_IMAGE = "image";
	public static final String UPLOAD_IMAGE_FILE = "image_file";
	public static final String UPLOAD_FILE = "file";

	public static final String UploadTaskReceiverName = "UploadTaskReceiver";

	protected WxClientApi mClientApi = null;
	/**
	 * Created on the main thread in onCreateView; showToWenXin uses it to return from its download
	 * thread to the UI thread.
	 */
	private Handler mHandler;

	protected ImageView ivTitle;
	protected Button btnBack;
	protected ImageButton ibtnWebHome;
	protected SharePopupWindow sharePopup;
	protected AsynPathRequestHelper pathRequestHelper;
	/**
	 * Non-null once bindService has been called; bindUploadService checks it to avoid a second
	 * binding, and onDestroy checks it to unbind.
	 */
	protected UploadServiceConnection uploadServiceConnection;

	protected String title;
	protected View mParentView;
	protected View vTitleBar;
	protected TextView tvTitle;
	/**
	 * Kept so that checkLogin does not stack a second login prompt while one is still showing.
	 */
	protected Dialog dlg;

	protected WebClient webClient;
	protected WebViewerParams webViewerParams;
	/**
	 * Latest share request from the page; the ShareListener reads it each time the popup asks, so
	 * a reused popup shares the newest values.
	 */
	protected WebViewerParams shareParams;

	@Inject
	protected IShelfDao shelfDao;
	protected BookDownloadProvider bookDownloadProvider;

	/** 网页头传过来的接收上传文件的URL */
	private UploadInfo uploadInfo;
	/**
	 * Null until the service connects; every use is guarded, so an upload chosen before the
	 * connection is not queued.
	 */
	private UploadService.UploadBinder mBinder = null;
	/**
	 * Replaced with a new listener for each upload task that is queued.
	 */
	private UploadDownLsitener listener;

	@Inject
	@Named("uniqueId")
	public String uniqueId;

	@Inject
	public SharedPreferences preferences;

	/**
	 * Factory that stores the parameters in the arguments Bundle, which onCreateView reads back.
	 */
	public static WebAppViewerFragment newInstance(WebViewerParams webViewerParams) {
		WebAppViewerFragment fragment = new WebAppViewerFragment();
		initFragment(fragment, webViewerParams);
		return fragment;
	}

	/**
	 * Static and protected so that subclasses can set up their own instances under the same
	 * "webViewerParams" key that onCreateView expects.
	 */
	protected static void initFragment(Fragment fragment, WebViewerParams webViewerParams) {
		Bundle args = new Bundle();
		args.putParcelable("webViewerParams", webViewerParams);
		fragment.setArguments(args);
	}

	/**
	 * Unlike tempShowClientTool, this also writes the choice into webViewerParams, so
	 * useClientTool and any later reads of the params see it.
	 */
	public void showClientTool(boolean show) {
		if (show) {
			vTitleBar.setVisibility(View.VISIBLE);
			webViewerParams.setUseClientTool(1);
		} else {
			vTitleBar.setVisibility(View.GONE);
			webViewerParams.setUseClientTool(0);
		}
	}

	public boolean useClientTool() {
		return webViewerParams.getUseClientTool() == 1;
	}

	/**
	 * Changes only the view; webViewerParams keeps its stored flag.
	 */
	public void tempShowClientTool(boolean show) {
		if (show) {
			vTitleBar.setVisibility(View.VISIBLE);
		} else {
			vTitleBar.setVisibility(View.GONE);
		}
	}

	/**
	 * tvTitle exists only after injectViews has run, so a call made earlier is ignored.
	 */
	public void setTitle(String title) {
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	/**
	 * Writes the flag back as well, which onPageLoadingFinished checks when it shows the button
	 * for pages with history.
	 */
	public void showWebHomeBtn(boolean show) {
		if (show) {
			ibtnWebHome.setVisibility(View.VISIBLE);
			webViewerParams.setShowWebHomeBtn(1);
		} else {
			ibtnWebHome.setVisibility(View.GONE);
			webViewerParams.setShowWebHomeBtn(0);
		}
	}

	public boolean isShowWebHomeBtn() {
		return webViewerParams.getShowWebHomeBtn() == 1;
	}

	/**
	 * Order matters: params must be read before initView uses them, and webClient must exist
	 * before injectViews and setWebClient, so the bridge is registered before initView starts
	 * loading content.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webViewerParams = (WebViewerParams) getArguments().get("webViewerParams");
		mParentView = inflater.inflate(getContentLayout(), container, false);
		webClient = new WebClient(getActivity(), mParentView);
		mHandler = new Handler();
		injectViews(mParentView);
		setWebClient();
		initView();
		return mParentView;
	}

	/**
	 * Subclasses may return another layout, but it must contain the ids that injectViews looks up.
	 */
	protected int getContentLayout() {
		return R.layout.titled_webview_gccx;
	}

	/**
	 * The done button of the shared layout is hidden here; the title bar children are looked up
	 * inside vTitleBar.
	 */
	protected void injectViews(View view) {
		view.findViewById(R.id.btnDone).setVisibility(View.GONE);
		vTitleBar = view.findViewById(R.id.title);
		tvTitle = (TextView) vTitleBar.findViewById(R.id.tvTitle);
		ivTitle = (ImageView) vTitleBar.findViewById(R.id.ivTitle);
		btnBack = (Button) vTitleBar.findViewById(R.id.btnBack);
		ibtnWebHome = (ImageButton) vTitleBar.findViewById(R.id.ibtnWebHome);
	}

	/**
	 * Applies the start-up flags to the title bar and buttons, loads the content, then creates the
	 * download and path helpers and binds the upload service.
	 */
	protected void initView() {
		boolean useClientTool = webViewerParams.getUseClientTool() == 1;
		if (useClientTool) {
			vTitleBar.setVisibility(View.VISIBLE);
		} else {
			vTitleBar.setVisibility(View.GONE);
		}

		title = webViewerParams.getTitle();
		if (title != null) {
			tvTitle.setText(title);
		}
		// A flag of 0 shows the back button; with 1 it starts hidden and onPageLoadingFinished
		// hides it again on any page without history.
		boolean isShowBackBtn = webViewerParams.getShowBackBtnOnFrontPage() == 0;
		if (isShowBackBtn) {
			btnBack.setVisibility(View.VISIBLE);
		} else {
			btnBack.setVisibility(View.GONE);
		}

		boolean showWebHomeBtn = webViewerParams.getShowWebHomeBtn() == 1;
		// The home button starts visible only when showWebHomeBtn is 1 and the front-page flag is
		// 0; for example values 1 and 1 hide it until a page with history loads.
		boolean showWebHomeBtnOnFrontPage = webViewerParams.getShowWebHomeBtnOnFrontPage() == 0;
		ibtnWebHome.setImageResource(R.drawable.ibtn_web_home);
		if (showWebHomeBtn && showWebHomeBtnOnFrontPage) {
			ibtnWebHome.setVisibility(View.VISIBLE);
		} else {
			ibtnWebHome.setVisibility(View.GONE);
		}

		initListener();

		webClient.setScaleable(webViewerParams.isScalability());

		// A non-blank URL wins over inline HTML; a URL made only of spaces counts as absent, so
		// the HTML is loaded instead.
		if (webViewerParams.getUrl() != null && !webViewerParams.getUrl().trim().equals("")) {
			openUrl(webViewerParams);
		} else {
			loadHtml(webViewerParams.getHtml());
		}

		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(getActivity());

		// The helper's own callback has an empty body; successful path results are handled in
		// onActivityResult through proccesPathResponse0, and the helper only receives result codes
		// other than OK there.
		pathRequestHelper = new AsynPathRequestHelper() {
			@Override
			protected void proccesPathResponse(String bookProtocol, PathResponse resData) {

			}
		}.setContext(getActivity());
		bindUploadService();
	}

	protected void bindUploadService() {
		if (uploadServiceConnection != null) { // bound when the view was first made; unbound at destroy
			return;
		}
		uploadServiceConnection = new UploadServiceConnection();
		// BIND_AUTO_CREATE starts the service if needed; mBinder is set later and asynchronously
		// in onServiceConnected.
		getActivity().bindService(new Intent(getActivity(), UploadService.class), uploadServiceConnection, Context.BIND_AUTO_CREATE);
	}

	// --------------------------------------------------------------
	// init view
	// --------------------------------------------------------------

	protected void initListener() {
		// Steps back in the page history when there is any; otherwise the activity handles back,
		// which usually closes it.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canGoBack()) {
					onBackPressed();
				} else {
					getActivity().onBackPressed();
				}
			}
		});
		// With neither home action configured, the WebView goes back to its home page; otherwise
		// the activity action and the broadcast are each sent when set, so both can fire.
		ibtnWebHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String homeAction = webViewerParams.getHomeAction();
				String homeBroadcastAction = webViewerParams.getHomeBroadcastAction();
				if (StringUtil.isEmpty(homeAction) && StringUtil.isEmpty(homeBroadcastAction)) {
					webClient.goBackToHome();
				} else {
					if (!StringUtil.isEmpty(homeAction)) {
						Intent intent = new Intent(webViewerParams.getHomeAction());
						// CLEAR_TOP together with SINGLE_TOP brings an existing instance of the
						// target to the front instead of stacking a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
					if (!StringUtil.isEmpty(homeBroadcastAction)) {
						getActivity().sendBroadcast(new Intent(homeBroadcastAction));
					}
				}
			}
		});
	}

	/**
	 * Registers the bridge object and the page-event callback on webClient; it has to run before
	 * content loads for the page to find the bridge.
	 */
	public void setWebClient() {
		webClient.addJavascriptInterface(new JsInterfaceBridge(), ANDROID_JS_BRIDGE);
		webClient.setWebClientCallback(new WebAppClientCallback());
	}

	public class WebAppClientCallback extends WebClientCallback {

		@Override
		public boolean onOverrideUrlLoading(WebView webView, String url) {
			boolean isDeal = true;
			if (url.startsWith(JSBRIDGE_PROTOCOL)) {
				if (url.contains(JSBRIDGE_READY)) {
					webView.loadUrl("javascript:jsBridge.setDevice('android')");
				}
			} else if (url.startsWith("tel:")) { // 处理tel事件,使得webview能启动
				startPhoneCall(url);
			} else if (url.startsWith("mailto:")) {
				// SENDTO with a mailto Uri opens a mail app addressed to the given recipient.
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
			} else if (url.startsWith("imgclick")) {
				openWebImage(url);
			} else {
				isDeal = false;
			}
			return isDeal;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (mBinder != null) {
				mBinder.stopAllTask();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			onPageLoadingFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Load errors are only logged; the page stays as the WebView left it.
			L.e("received error errorCode=%d, decripiton=%s, failingUrl=%s", errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			L.e("received SSL erroe : " + error);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Resolves a media content Uri to a file path through the DATA column. Returns null when the
	 * query gives no cursor, the row is missing or the column is absent, and the cursor is closed
	 * before returning.
	 */
	private String uri2PicPath(Uri selectedImage) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		if (cursor == null) {
			return null;
		}
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
		cursor.close();
		return picturePath;
	}

	/**
	 * Turns a flat JSON object into a string map, using getString so that {"a":1,"b":"x"} becomes
	 * a="1", b="x". Null or empty input, or malformed JSON, yields null.
	 */
	private Map<String, String> json2Map(String jsonFiledsJSON) {
		Map<String, String> jsonFiledsMap = null;
		if (jsonFiledsJSON != null && !StringUtil.isEmpty(jsonFiledsJSON)) {
			try {
				JSONTokener jsonParser = new JSONTokener(jsonFiledsJSON);
				JSONObject filedsJsons = (JSONObject) jsonParser.nextValue();
				jsonFiledsMap = new HashMap<String, String>();
				Iterator<String> itKey = filedsJsons.keys();
				while (itKey.hasNext()) {
					String key = itKey.next();
					String value = filedsJsons.getString(key);
					jsonFiledsMap.put(key, value);
				}
			} catch (JSONException e) {
				jsonFiledsMap = null;
			}
		}
		return jsonFiledsMap;
	}

	/**
	 * Releases the download helper, the WebView, the upload tasks and the service binding.
	 */
	@Override
	public void onDestroy() {
		if (bookDownloadProvider != null) {
			bookDownloadProvider.destroy();
		}
		if (webClient != null) {
			final WebView wv = webClient.getWebView();
			if (wv != null) {
				// The WebView is hidden at once but destroyed only after the delay below.
				wv.setVisibility(View.GONE);
				// destroy only after the zoom controls have timed out
				long timeout = ViewConfiguration.getZoomControlsTimeout();
				// Runs 200 ms after the zoom controls timeout; wv is captured as final so the
				// delayed task still holds it after the fragment is gone.
				wv.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (wv != null) {
							wv.destroy();
						}
					}
				}, 200 + timeout);
			}
		}
		// Stops the tasks while the binder is still bound; once unbound, the service may stop.
		if (mBinder != null) {
			mBinder.stopAllTask();
		}
		if (uploadServiceConnection != null) {
			getActivity().unbindService(uploadServiceConnection);
		}
		super.onDestroy();
	}

	/**
	 * Results from screens started with getActivity().startActivityForResult arrive at the
	 * activity, so they reach this method only if the host activity passes them on.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// No pending callback means the page is not waiting for a file, so there is nothing to
			// deliver.
			ValueCallback<Uri> mUploadMessage = webClient.getUploadMessage();
			if (null == mUploadMessage) {
				return;
			}
			// A cancelled result, or one with no Intent, gives null here.
			Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
			// OK with no Intent is the camera case: the photo was written to the EXTRA_OUTPUT
			// path, so that file is used if it exists and the media scanner is told about it.
			if (result == null && data == null && resultCode == Activity.RESULT_OK) {
				File cameraFile = new File(webClient.getCameraFilePath() == null ? "" : webClient
						.getCameraFilePath());
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
					getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
				}
			}
			if (result != null) {
				String resultUriStr = result.toString();
				if (resultUriStr.startsWith("content://media")
						|| resultUriStr.startsWith("content://com.android.providers.media")) {
					String filePath = uri2PicPath(result);
					File upFile = new File(filePath == null ? "" : filePath);
					if (upFile.exists() && upFile.isFile()) {
						result = Uri.fromFile(upFile);
					}
				}

			}
			L.i(TAG, "path:" + webClient.getCameraFilePath() + ", " + result);
			// A null value is delivered too, which ends the page's pending file input; clearing
			// the callback afterwards keeps it from being used twice.
			mUploadMessage.onReceiveValue(result);
			webClient.setUploadMessage(null);
		} else if (requestCode == LOCAL_FILECHOOSER_RESULTCODE) {
			// Same camera fallback as above, but it uses this fragment's own mCameraFilePath, set
			// when openFileChooser built the chooser.
			Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
			if (result == null && data == null && resultCode == Activity.RESULT_OK) {
				File cameraFile = new File(mCameraFilePath == null ? "" : mCameraFilePath);
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
					getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
				}
			}
			String filePath = null;
			if (result != null) {
				String resultUriStr = result.toString();
				if (resultUriStr.startsWith("content://media")
						|| resultUriStr.startsWith("content://com.android.providers.media")) {
					filePath = uri2PicPath(result);
				} else {
					filePath = result.getPath();
				}
				// Queues the upload only when the binder is connected, a request is pending and
				// the path points to a file. The file map key is the field name the page gave, and
				// the text fields and headers come from json2Map, which yields null for the null
				// values that dealNotification passes.
				if (mBinder != null && uploadInfo != null && filePath != null) {
					File upFile = new File(filePath);
					if (upFile.isFile()) {
						Map<String, File> fileMap = new HashMap<String, File>();
						fileMap.put(uploadInfo.getFileName(), upFile);

						listener = new UploadDownLsitener();

						// The task id is the uuid already returned to the page, which lets the
						// page match the listener's later events to its request.
						mBinder.addTask(uploadInfo.getUuid(), uploadInfo.getUrl(),
								json2Map(uploadInfo.getTextJsonFiled()), fileMap,
								json2Map(uploadInfo.getHeadJson()), listener);
					}
				}
			}
		} else if (requestCode == CAPTURE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The scanned code comes back in the "CaptureIsbn" extra and goes to the page as
				// {'message':code}.
				String isbn = data.getStringExtra("CaptureIsbn");
				postBaseWebMessage(CLIENT_BARCODE_SCANNER, isbn);
			}
		} else if (requestCode == SPEECH_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String result = data.getStringExtra("result");
				postBaseWebMessage(CLIENT_SPEECH_RECOGNIZER, result);
			}
		} else if (requestCode == LOGIN_REQUEST_CODE) {
		} else if (requestCode == PATH_REQUEST_CODE) {
			// Cancelled or failed path requests are passed to the helper as a message carrying the
			// result code.
			if (resultCode != Activity.RESULT_OK) {
				pathRequestHelper.sendEmptyMessage(resultCode);
			} else if (resultCode == Activity.RESULT_OK) {
				// usestyle 2 adds the book to the shelf and offers to open it; 1 needs nothing
				// further here.
				int usestyle = data.getIntExtra("usestyle", -1);
				PathResponse resData = (PathResponse) data.getSerializableExtra("response");
				String bookProtocol = data.getStringExtra("bookProtocal");
				switch (usestyle) {
				case OPEN_BOOK_DOWNLOAD:
					if (proccesPathResponse0(resData, bookProtocol)) {
						showBookShelfDialog(R.string.already_add_to_bookshelf);
					}
					break;
				case OPEN_BOOK_READ:
					break;
				}
			}
		}
	}

	// --------------------------------------------------------------
	// js bridge
	// --------------------------------------------------------------
	public class JsInterfaceBridge {

		@JavascriptInterface
		public void postNotification(String name, String value) {
			Log.i(TAG, name);
			getActivity().runOnUiThread(new DealNotificationRunnable(name, value));
		}
	}

	/**
	 * Carries one notification from the bridge thread to the UI thread.
	 */
	class DealNotificationRunnable implements Runnable {

		protected String name;
		protected String value;

		public DealNotificationRunnable(String name, String value) {
			super();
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

	/**
	 * Dispatches a page notification by name; names that are not listed are ignored. The value is
	 * usually a JSON string whose fields depend on the name.
	 */
	public void dealNotification(String name, String value) {
		if (name.equals(CLIENT_BARCODE_SCANNER)) {
			openScanner(value);
		} else if (name.equals(CLIENT_SPEECH_RECOGNIZER)) {
			openSpeechRecognizer();
		} else if (name.equals(CLIENT_EXIT_WEBAPP)) {
			getActivity().finish();
		} else if (name.equals(CLIENT_OPEN_URL)) {
			openUrl(value);
		} else if (name.equals(CLIENT_READ_BOOK)) {
			openReadBook(value);
		} else if (name.equals(CLIENT_DOWNLOAD_BOOK)) {
			if (openDownloadBook(value)) {
				showBookShelfDialog(R.string.already_add_to_bookshelf);
			}
		} else if (name.equals(CLIENT_CUSTOM_MENU)) {
			showClientCustomMenu(value);
		} else if (CLIENT_LOGIN_STATUS.equals(name)) {
			// "1" only in LOGIN_ONLINE mode; every other mode reports "0", so the page receives
			// {'status':'1'} or {'status':'0'}.
			boolean isLogin = SaveLoginInfo.getMode(getActivity()) == SaveLoginInfo.LOGIN_ONLINE;
			postWebMessage(CLIENT_LOGIN_STATUS, "status", isLogin ? "1" : "0");
		} else if (name.equals(CLIENT_SHARE_ITEM)) {
			toShare(value);
		} else if (name.equals(CLIENT_BOOKS_ON_SHELF)) {
			postWebMessage(CLIENT_BOOKS_ON_SHELF, getBookIdsOnShelfInJson());
		} else if (name.equals(CLIENT_VIDEO_PLAYER)) {
			openVideoPlayer(value);
		} else if (name.equals(CLIENT_OPEN_BOOK_DETAIL)) {
			openBookDetail(value);
		} else if (name.equals(CLIENT_FILEINPUTTYPE)) {
			// 要上传是设置上传的类型
			JSONObject jsonObj = null;
			// Sets the type that webClient uses for the page's own file inputs; malformed JSON is
			// logged and the type stays unchanged.
			try {
				jsonObj = new JSONObject(value);
				String type = jsonObj.optString("type");
				webClient.setUploadType(type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (name.equals(CLIENT_PROXY_UPLOADFILE)) {
			// 要上传文件，先后台上传，传入url和队列的id
			JSONObject jsonObj = null;
			// Needs non-empty "url" and "name"; a missing "type" becomes "" and therefore the
			// default chooser. The uuid is posted at once, before the user has picked a file.
			try {
				jsonObj = new JSONObject(value);
				String type = jsonObj.optString("type");
				String fileName = jsonObj.optString("name");
				String uploadUrl = jsonObj.optString("url");
				if (!StringUtil.isEmpty(uploadUrl) && !StringUtil.isEmpty(fileName)) {
					String uuid = upload(uploadUrl, type, null, fileName, null);
					// 把上传队列ID返回
					postWebMessage(CLIENT_PROXY_UPLOADFILE_UUID, "uuid", uuid);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces any earlier pending request with a new one under a random uuid, opens the chooser
	 * and returns straight away; the file is queued later in onActivityResult.
	 */
	public String upload(String url, String acceptType, String textJsonFiled, String fileName, String headJson) {

		String uuid = UUID.randomUUID().toString();
		uploadInfo = new UploadInfo();
		uploadInfo.setUrl(url);
		uploadInfo.setAcceptType(acceptType);
		uploadInfo.setTextJsonFiled(textJsonFiled);
		uploadInfo.setFileName(fileName);
		uploadInfo.setHeadJson(headJson);
		uploadInfo.setUuid(uuid);
		openFileChooser(acceptType);
		return uuid;
	}

	/**
	 * Builds the chooser for the requested type and starts it with LOCAL_FILECHOOSER_RESULTCODE.
	 */
	public void openFileChooser(String acceptType) {
		Intent openableIntent = null;
		if (acceptType.equals(UPLOAD_IMAGE)) {
			openableIntent = creatImageChooserIntent();
		} else if (acceptType.equals(UPLOAD_IMAGE_FILE)) {
			openableIntent = createImageFileOpenableIntent();
		} else if (acceptType.equals(UPLOAD_FILE)) {
			openableIntent = createFileOpenableIntent();
		} else {
			openableIntent = createDefaultOpenableIntent();
		}
		getActivity().startActivityForResult(openableIntent, LOCAL_FILECHOOSER_RESULTCODE);
	}

	/**
	 * Written each time a chooser with a camera entry is built, and read when the
	 * LOCAL_FILECHOOSER_RESULTCODE result arrives without an Intent.
	 */
	private String mCameraFilePath;

	// Create a chooser intent to select the source to get any file from.
	// The source can be the camera, the camcorder, the sound recorder or
	// any content provider (ACTION_GET_CONTENT).
	private Intent createDefaultOpenableIntent() {

		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		// Building the camera intent also sets mCameraFilePath, which is why the camera entry has
		// to be created here and not reused.
		Intent chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(),
				createSoundRecorderIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}

	// Create a chooser intent to select the source to get only image from images
	// and the source may be cameras.
	private Intent createImageFileOpenableIntent() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		Intent chooser = createChooserIntent(createCameraIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}

	// Create a chooser intent to select any file from content providers,
	// without extra capture sources.
	private Intent createFileOpenableIntent() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		Intent chooser = createChooserIntent();
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}

	/**
	 * Picks from the gallery's external images, with the camera offered as an extra source.
	 */
	private Intent creatImageChooserIntent() {
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent chooser = createChooserIntent(createCameraIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}

	/**
	 * The intents passed in appear as extra entries next to the EXTRA_INTENT source; with none
	 * passed, only that source is offered.
	 */
	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
		return chooser;
	}

	/**
	 * Makes sure DCIM/browser-photos exists and points the camera at a new file named by the
	 * current time in milliseconds, for example browser-photos/<millis>.jpg.
	 */
	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
		cameraDataDir.mkdirs();

		setCameraFilePath(cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCameraFilePath())));
		return cameraIntent;
	}

	private Intent createCamcorderIntent() {
		return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	}

	private Intent createSoundRecorderIntent() {
		return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
	}

	public String getCameraFilePath() {
		return mCameraFilePath;
	}

	public void setCameraFilePath(String mCameraFilePath) {
		this.mCameraFilePath = mCameraFilePath;
	}

	/**
	 * Empty values are ignored. The popup is created once, and its listener builds the ShareBean
	 * from whatever shareParams holds when the popup asks for it.
	 */
	protected void toShare(String value) {
		if (!TextUtils.isEmpty(value)) {
			shareParams = JsonParser.parseWebViewShareParams(value);

			if (sharePopup == null) {
				sharePopup = new SharePopupWindow(getActivity(), new ShareListener() {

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
	 * Returns true when nothing has been shared yet, otherwise sendToApp. Sending happens only
	 * when the image URL is valid: the image is fetched on a new thread, then on the UI thread it
	 * is scaled to 50 by 50 and the original is recycled before the page is sent. If decoding
	 * fails, the page is sent with a null thumbnail.
	 */
	protected boolean showToWenXin(final boolean sendToApp, final boolean isFriends) {
		if (shareParams == null)
			return true;
		if (StringHelper.isValidateUrl(shareParams.getImgUrl())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						InputStream in = new URL(shareParams.getImgUrl()).openStream();
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Bitmap reSizeBitmap = null;
								if (bitmap != null) {
									reSizeBitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
									bitmap.recycle();
								}
								if (sendToApp) {
									if (mClientApi == null) {
										// The client API is created lazily on first use and kept
										// in mClientApi.
										mClientApi = WxClientApi.getInstance(getActivity().getApplicationContext());
									}
									mClientApi.sendWebPage(shareParams.getUrl(), shareParams.getTitle(), reSizeBitmap, shareParams
											.getContent(), isFriends);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		return sendToApp;
	}

	/**
	 * Hides the text title and shows the drawable in its place, with the visibility the caller
	 * passes.
	 */
	public void showImageTitle(Drawable drawable, int visiable) {
		tvTitle.setVisibility(View.GONE);
		ivTitle.setImageDrawable(drawable);
		ivTitle.setVisibility(visiable);
	}

	/**
	 * Does nothing in this class; CLIENT_CUSTOM_MENU requests end here unless a subclass overrides
	 * it.
	 */
	public void showClientCustomMenu(String value) {

	}

	/**
	 * The recognised text comes back in the "result" extra under SPEECH_REQUEST_CODE.
	 */
	public void openSpeechRecognizer() {
		Intent intent = new Intent(getActivity(), SpeechActivity.class);
		getActivity().startActivityForResult(intent, SPEECH_REQUEST_CODE);
	}

	/**
	 * The JSON is optional: when it is missing or malformed, the scanner opens with a null
	 * manual-input title, and a JSON object without the field gives "".
	 */
	public void openScanner(String scannerJsonString) {
		String manualInputTitle = null;
		if (!TextUtils.isEmpty(scannerJsonString)) {
			try {
				JSONObject jsonObj = new JSONObject(scannerJsonString);
				manualInputTitle = jsonObj.optString("manualInputTitle");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent(getActivity(), CaptureActivity2.class);
		intent.putExtra("use_defualt_isbn_activity", true);
		intent.putExtra("manual_input_title", manualInputTitle);
		getActivity().startActivityForResult(intent, CAPTURE_REQUEST_CODE);
		getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);

	}

	/**
	 * When the parsed params have checkLogin set to 1 and the user is not online, nothing opens;
	 * the page has to ask again after login.
	 */
	public void openUrl(String jsonString) {
		if (TextUtils.isEmpty(jsonString))
			return;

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

	/**
	 * Loads with a null base URL, so relative links in the HTML have no page to resolve against;
	 * null HTML shows an empty page.
	 */
	public void loadHtml(String html) {
		if (html == null) {
			html = "";
		}
		webClient.getWebView().loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	public void loadHtmlWithBaseUrl(String baseUrl, String html) {
		if (html == null) {
			html = "";
		}
		webClient.getWebView().loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
	}

	/**
	 * loadType 0 loads in this WebView, 1 opens a new viewer screen and 2 hands the URL to an
	 * outside browser; any other value opens nothing.
	 */
	public void openUrl(WebViewerParams params) {
		if (TextUtils.isEmpty(params.getUrl()))
			return;
		if (params.getLoadType() == 0) {
			openUrlSelf(params.getUrl());
		} else if (params.getLoadType() == 1) {
			openNewWebPage(params.getUrl(), params.getTitle());
		} else if (params.getLoadType() == 2) {
			openWebBrowser(params.getUrl());
		}
	}

	public void openUrlSelf(String url) {
		webClient.loadUrl(url);
	}

	/**
	 * With a configured action, the new screen gets fresh params that carry over the favorites
	 * type and home settings but turn the client tool off; without one, the current activity class
	 * is started again. In both cases the plain extras set useClientTool to 1 only when the title
	 * is non-empty.
	 */
	public void openNewWebPage(String url, String title) {
		Intent intent;
		if (webViewerParams != null && webViewerParams.getAction() != null
				&& webViewerParams.getAction().trim().length() > 0) {
			intent = new Intent(webViewerParams.getAction());
			WebViewerParams wvp = new WebViewerParams();
			wvp.setUrl(url);
			wvp.setTitle(title);
			wvp.setFavoritesType(webViewerParams.getFavoritesType());
			wvp.setHomeAction(webViewerParams.getHomeAction());
			wvp.setHomeBroadcastAction(webViewerParams.getHomeBroadcastAction());
			wvp.setUseClientTool(0);
			intent.putExtra("webViewerParams", wvp);
		} else {
			intent = new Intent(getActivity(), getActivity().getClass());
		}
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("useClientTool", !TextUtils.isEmpty(title) ? 1 : 0);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW for it.
	 */
	public void openWebBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}

	/**
	 * Returns true only in LOGIN_ONLINE mode. When logged out it shows a prompt (unless one is
	 * already showing) and returns false; any other mode shows the no-network toast and returns
	 * false.
	 */
	public boolean checkLogin() {
		boolean isLogin = false;
		if (SaveLoginInfo.getMode(getActivity()) == SaveLoginInfo.UNLOGIN) {
			if (dlg == null || !dlg.isShowing()) {
				dlg = new CustomerDialog(getActivity()).setMessage(R.string.please_login_msg).setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								// A school id of -1 sends the user to choose a school first; a
								// configured action takes precedence over the built-in screen in
								// both cases.
								if (SaveLoginInfo.getSchoolId(getActivity()) == -1) {
									if (ApplicationConfig.SelectSchoolAction != null) {
										intent.setAction(ApplicationConfig.SelectSchoolAction);
									} else {
										intent.setClass(getActivity(), SchoolDistrictActivity.class);
									}
								} else {
									if (ApplicationConfig.LoginAction != null) {
										intent.setAction(ApplicationConfig.LoginAction);
									} else {
										intent.setClass(getActivity(), LoginActivity.class);
									}
								}
								getActivity().startActivityForResult(intent, LOGIN_REQUEST_CODE);
								getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
							}
						}).setNegativeButton(R.string.no, null);
				dlg.show();
			}
		} else if (SaveLoginInfo.getMode(getActivity()) == SaveLoginInfo.LOGIN_ONLINE) {
			isLogin = true;
		} else {
			ToastManager.showNoNetWorkMessage(getActivity());
		}
		return isLogin;
	}

	public boolean openReadBook(String jsonString) {
		boolean isDealed = false;
		Book book = JsonParser.parseWebBook(jsonString);
		if (book != null && book.getBookType() >= 0) {
			if (!TextUtils.isEmpty(book.bookProtocol) && book.bookProtocol.startsWith("book://")) {
				book.bookProtocol = getDownloadUrl(book.bookProtocol);
				openPdzBook(book.bookProtocol, 0, 0);
				isDealed = true;
			}
		}
		return isDealed;
	}

	public boolean openDownloadBook(String jsonString) {
		boolean isDealed = false;
		Book book = JsonParser.parseWebBook(jsonString);
		if (book != null && book.getBookType() >= 0) {
			if (!TextUtils.isEmpty(book.bookProtocol) && book.bookProtocol.startsWith("book://")) {
				book.bookProtocol = getDownloadUrl(book.bookProtocol);
				openPdzBook(book.bookProtocol, 0, 0);
			} else {
				book.pdzUrl = book.bookProtocol;
				if (book != null && !TextUtils.isEmpty(book.bookProtocol)) {
					bookDownloadProvider.addTask(book, shelfDao, null);
					bookDownloadProvider.downloadCover(getActivity(), String.valueOf(book.ssid), book.cover,
							UtilBookFileCover.getCoverFile(book).getAbsolutePath());
					isDealed = true;
				}
			}
		}
		return isDealed;
	}

	/**
	 * Encodes everything after the last "coverurl=" as GB2312 form data, using index plus 9, the
	 * length of that key. For example "...&coverurl=a b/c" becomes "...&coverurl=a+b%2Fc";
	 * parameters that follow coverurl are encoded as part of its value. Without the key, the URL
	 * is returned unchanged.
	 */
	protected String getDownloadUrl(String downUrl) {
		String durUrl = downUrl;
		int index = downUrl.lastIndexOf("coverurl=");
		if (index != -1) {
			int length = downUrl.length();
			String beforIndex = downUrl.substring(0, index + 9);
			String afterIndex = downUrl.substring(index + 9, length);
			StringBuffer sBuffer = new StringBuffer(beforIndex);
			String encoded = null;
			try {
				encoded = URLEncoder.encode(afterIndex, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			durUrl = sBuffer.append(encoded).toString();
		}
		return durUrl;
	}

	/**
	 * Reads ssid and usestyle from the GBK query string. Returns -1 when the URL does not parse,
	 * ssid is missing, or a download (usestyle 2) targets a book already on the shelf. Otherwise
	 * it starts the path request and returns usestyle, so "...?ssid=123&usestyle=2" gives 2.
	 */
	public int openPdzBook(String url, int pagetype, int pageNo) {

		List<NameValuePair> list;
		String ssid = null;
		int usestyle = -1;
		int result = OPEN_BOOK_ERROR;
		try {
			list = URLEncodedUtils.parse(new URI(url), "gbk");
		} catch (Exception e) {
			return result;
		}
		for (NameValuePair param : list) {
			if (param.getName().equals("ssid"))
				ssid = param.getValue();
			else if (param.getName().equals("usestyle"))
				usestyle = StringUtil.parseInt(param.getValue());
		}

		if (!TextUtils.isEmpty(ssid)) {
			if (usestyle == OPEN_BOOK_DOWNLOAD) {
				if (shelfDao.isExist(ssid)) {
					AlertDialogUtil.alert(getActivity(), "这本书已经存在!");
					return result;
				}
			}

			try {
				Log.v("dev", "--------" + url);
				Intent intent = new Intent();
				// NO_HISTORY keeps the path request screen out of the back stack once the user
				// leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.setClass(getActivity(), PathRequestActivity.class);
				intent.putExtra("bookProtocal", url);
				intent.putExtra("readerAction", ConstantModule.ReaderExAction);
				String userName = ScholarshipManager.getInstance().getUsername4BookReader();
				intent.putExtra("userName", userName);
				intent.putExtra("uniqueId", uniqueId);
				intent.putExtra("page_type", pagetype);
				intent.putExtra("page_no", pageNo);
				intent.putExtra("extra_user_name", userName);
				intent.putExtra("extra_cloud_svr", "http://cloud.reader.example/reader_cloud");
				getActivity().startActivityForResult(intent, PATH_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {

			}
			result = usestyle;
		}
		return result;
	}

	/**
	 * Builds a shelf Book from the path response and the link. The book type is chosen from the
	 * media type, and the cover comes from the link's coverurl parameter. It needs a download URL
	 * and an ssid, and returns true once both the download and the cover fetch are queued.
	 */
	protected boolean proccesPathResponse0(PathResponse resData, String bookProtocol) {
		boolean isDealed = false;
		Book book = new Book();
		book.title = resData.getBookName();
		book.author = resData.getAuthor();
		book.ssid = resData.getSSId();
		book.publisher = resData.getPublisher();
		book.publishdate = resData.getPublishDate();
		book.pageNum = resData.getPages();
		book.cover = NetUtil.getParam(bookProtocol, "coverurl");
		book.bookProtocol = bookProtocol;

		if (resData.getMediaType() != null && resData.getMediaType().equals("book/epubpdg")) {
			book.bookType = 5;
		} else {
			book.bookType = 0;
		}

		String bookUrl = resData.getPdzUrl();
		if (bookUrl != null && !TextUtils.isEmpty(book.ssid)) {
			try {
				// Only the last path segment is UTF-8 encoded, so ".../my book.x" becomes
				// ".../my+book.x" while the rest of the URL stays as it is.
				int index = bookUrl.lastIndexOf('/');
				if (index > -1) {
					String bookPath = bookUrl.substring(0, index + 1);
					String bookName = bookUrl.substring(index + 1);
					bookUrl = bookPath + URLEncoder.encode(bookName, "utf-8");
				}

				book.pdzUrl = bookUrl;
				// The shelf classification comes from the stored "classify" preference and may be
				// null.
				book.classify = preferences.getString("classify", null);

				bookDownloadProvider.addTask(book, shelfDao, null);

				bookDownloadProvider.downloadCover(getActivity(), String.valueOf(book.ssid), book.cover,
						UtilBookFileCover.getCoverFile(book).getAbsolutePath());
				isDealed = true;
			} catch (IOException e) {
				Log.e(TAG, "", e);
			}
		}
		return isDealed;
	}

	/**
	 * The positive button opens the bookshelf and the negative one just closes the dialog.
	 */
	protected void showBookShelfDialog(int message) {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.prompt).setMessage(message)
				.setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						gotoBookShelf();
					}
				}).setNegativeButton(R.string.i_know, null).create().show();
	}

	protected void gotoBookShelf() {
		Intent intent = new Intent(getActivity(), BookShelf.class);
		// CLEAR_TOP returns to an existing bookshelf screen and removes the screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	protected void startPhoneCall(String url) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		startActivity(intent);
	}

	class UploadServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder becomes usable here, after which uploads can be queued and stopped.
			mBinder = (UploadService.UploadBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	/**
	 * The page's video list JSON is passed through unchanged, together with fixed player settings.
	 */
	private void openVideoPlayer(String videoListJsonString) {
		Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("videoType", 1);
		bundle.putBoolean("canTraceAfter", true);
		bundle.putInt("moduleId", 6);
		bundle.putString("from", "webapp");
		bundle.putString("videoListString", videoListJsonString);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Missing fields default to ""; LANGUAGE is true only for languageType "0". Malformed JSON is
	 * logged and no screen opens.
	 */
	private void openBookDetail(String bookInfoJsonString) {
		try {
			JSONObject joBookInfo = new JSONObject(bookInfoJsonString);
			String d = joBookInfo.optString("d", "");
			String dxNumber = joBookInfo.optString("dxNumber", "");
			String languageType = joBookInfo.optString("languageType", "");
			Bundle bundle = new Bundle();
			bundle.putCharSequence(BookDetailActivity.D, d);
			bundle.putCharSequence(BookDetailActivity.DX_NUMBER, dxNumber);
			bundle.putBoolean(BookDetailActivity.LANGUAGE, languageType.equals("0"));
			bundle.putInt("_key_WeiXinLoading_type", 1);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(getActivity(), WeiXinLoadingActivity.class);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A page with history shows the back button, and the home button too when showWebHomeBtn is 1.
	 * A page without history hides each button only where its front-page flag is 1.
	 */
	public void onPageLoadingFinished(WebView view, String url) {
		if (webClient.canGoBack()) {
			btnBack.setVisibility(View.VISIBLE);
			if (webViewerParams.getShowWebHomeBtn() == 1) {
				ibtnWebHome.setVisibility(View.VISIBLE);
			}
		} else {
			if (webViewerParams.getShowBackBtnOnFrontPage() == 1) {
				btnBack.setVisibility(View.GONE);
			}
			if (webViewerParams.getShowWebHomeBtnOnFrontPage() == 1) {
				ibtnWebHome.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing without a network. The image address is everything after the first colon, so
	 * "imgclick:abc:1" gives "abc:1".
	 */
	protected void openWebImage(String url) {
		if (NetUtil.checkNetwork(getActivity())) {
			int index = url.indexOf(":");
			if (index > -1) {
				String imgUrl = url.substring(index + 1, url.length());
				Intent intent = new Intent(getActivity(), RssImageActivity.class);
				intent.putExtra("imgUrl", imgUrl);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.hold);
			}
		}
	}

	/**
	 * Answers with shelf ssids as strings, for example {"ids":["12","34"]}; a null list gives an
	 * empty array.
	 */
	protected JSONObject getBookIdsOnShelfInJson() {
		List<Book> books = shelfDao.getAllshelfbooks();
		JSONArray bookIds = new JSONArray();
		if (books != null) {
			for (Book book : books) {
				bookIds.put(String.valueOf(book.getSsid()));
			}
		}
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ids", bookIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Wraps a single value under the key "message".
	 */
	public void postBaseWebMessage(String name, String message) {
		postWebMessage(name, "message", message);
	}

	/**
	 * Builds a single-quoted JavaScript object literal, not strict JSON. For example ("status",
	 * "it's") gives {'status':'it\'s'}, and a null value is written as the text 'null'.
	 */
	public void postWebMessage(String name, String parmName, String parmValue) {
		String jsonStr = String.format("{'%s':'%s'}", parmName, escapeJsValue(parmValue));
		postWebMessage(name, jsonStr);
	}

	public void postWebMessage(String name, String parmName1, String parmValue1, String parmName2, String parmValue2) {
		String jsonStr = String.format("{'%s':'%s','%s':'%s'}", parmName1, escapeJsValue(parmValue1), parmName2,
				escapeJsValue(parmValue2));
		postWebMessage(name, jsonStr);
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal.
	private static String escapeJsValue(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the escapes added afterwards are not doubled again;
		// a\b'c becomes a\\b\'c.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * JSONObject output is a valid JavaScript literal, so it is inserted into the call without
	 * escaping.
	 */
	public void postWebMessage(String name, JSONObject jsonObject) {
		postWebMessage(name, jsonObject.toString());
	}

	public void postWebMessage(String name, String jsonStr) {
		// The event name is inserted between single quotes, and the object literal is inserted as
		// written.
		String jsCode = String.format("jsBridge.trigger('%s', %s)", name, jsonStr);
		webClient.executeJavaScript(jsCode);
	}

	@Override
	public boolean canGoBack() {
		return webClient.canGoBack();
	}

	/**
	 * Pages with history go back inside the WebView; otherwise the activity handles back.
	 */
	@Override
	public void onBackPressed() {
		if (webClient.canGoBack()) {
			webClient.goBack();
		} else {
			getActivity().onBackPressed();
		}
	}

	public WebViewerParams getWebViewerParams() {
		return webViewerParams;
	}

	/**
	 * Relays upload events to the page under the task uuid; start, error and cancel all use the
	 * STATUS event, told apart only by the status code.
	 */
	class UploadDownLsitener implements UploadloadListener {

		@Override
		public void onCompleted(String id, int statu, String result) {
			try {
				URLEncoder.encode(result, "utf-8");
				postWebMessage(CLIENT_PROXY_UPLOADFILE_RESULT, "uuid", id, "result", result);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}

		@Override
		public void onStart(String id, int statu) {
			postWebMessage(CLIENT_PROXY_UPLOADFILE_STATUS, "uuid", id, "status", String.valueOf(statu));
		}

		@Override
		public void onProgress(String id, long existLength, long totalLength) {
			if (totalLength > 0) {
				// Integer percent of the bytes sent so far; 512 of 2048 gives 100*512/2048.0 = 25.
				// An unknown or zero total posts nothing.
				int per = (int) (100 * existLength / (float) totalLength);
				postWebMessage(CLIENT_PROXY_UPLOADFILE_PROGRESS, "uuid", id, "percent", String.valueOf(per));
			}
		}

		@Override
		public void onError(String id, Throwable error, int statu) {
			postWebMessage(CLIENT_PROXY_UPLOADFILE_STATUS, "uuid", id, "status", String.valueOf(statu));
		}

		@Override
		public void onCancel(String id, int statu) {
			postWebMessage(CLIENT_PROXY_UPLOADFILE_STATUS, "uuid", id, "status", String.valueOf(statu));
		}
	}

}
