package com.belvoro.changli;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.chaoxing.bookshelf.BookShelf;
import com.chaoxing.core.DefaultFragmentActivity;
import com.chaoxing.core.util.StringUtil;
import com.chaoxing.core.widget.CustomerDialog;
import com.chaoxing.util.ConstantModule;
import com.gartetor.BaseRoboApplication;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.bookstore.util.SaveOpdsLoginInfo;
import com.gartetor.message.push.PushMessageListener;
import com.gartetor.push.PushProxy;
import com.gartetor.school.LoginService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.ActivityIntent;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.ui.MainHandler;
import com.gartetor.ui.WebAppViewerFragment;
import com.gartetor.util.L;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.google.zxing.client.android.CaptureActivity2;
import com.belvoro.changli.widget.MainBottomRadioButton;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ChangliMainActivity extends DefaultFragmentActivity implements
		View.OnClickListener {

	public static final int REQUEST_CODE_LOGIN = 0xff01;

	public static final int RESOURCECHANNEL_LOGIN_REQUEST_CODE = 886;
	public static final int LOGIN_REQUEST_CODE_IN_MAIN = 666;
	public static int LOGIN_CODE = 886;
	public static int LOGIN_SEARCH_CODE = 887;

	public static final String TAG_STATIC_FRAGMENT_HOME = "home";
	public static final String TAG_STATIC_FRAGMENT_SEARCH = "search";
	public static final String TAG_STATIC_FRAGMENT_PERSONAL_CENTER = "personal_center";
	public static final String TAG_STATIC_FRAGMENT_SUBSCRIPTION = "subscription";

	public static int checkId;
	public static int forwardId;

	/** 保存当前正在显示的Fragment对象集合 */
	private static Set<Fragment> sFragmentSet;
	protected LoginService.LoginServiceBinder loginServiceBinder;
	protected LoginServiceConnection loginServiceConn;

	protected Context context;

	private BaseRoboApplication app;

	private ViewFlipper mVfContainer;
	private RadioButton mainPage;
	private RadioButton resourceSearch;
	private MainBottomRadioButton rb_personal_center;
	private RadioButton scanner;
	protected MineFragment gzMineFragment;
    protected WebAppViewerFragment webFragment;
    protected XJSubscriptment mHomeFragment;
	private View viewManualInputISBN;

	private EditText etIsbn;
	private Button btnCancel;
	private Button btnSearch;

	private TextView tvTop;
	private TextView tvBottom;

	private FragmentManager fm;

	private MainHandler mShareHandler;
	
	protected ActivityIntent tempIntent = null;

	public boolean isFromScan = false;
	public boolean isFromSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gz_mainactivity);
		sFragmentSet = new HashSet<Fragment>();
		injecView();
		context = this;

		checkId = R.id.mainPage;

		mTimer = new Timer();

		app = (BaseRoboApplication) getApplication();

		loginServiceConn = new LoginServiceConnection();
		bindLoginService();
		app.addService(LoginService.ACTION);

		fm = getSupportFragmentManager();
		mainPage.setChecked(true);
		forwardId = checkId;

		if (savedInstanceState == null) {
			fm.beginTransaction()
					.add(R.id.flMain, getStaticFragmentByTag(TAG_STATIC_FRAGMENT_HOME))
					.commitAllowingStateLoss();
		}

		updateUnReadMsg();

		getIntentData();

		PushProxy.getInstance().initPushService(getApplicationContext(),
				new PushMessageListener());
	}

	/**
	 * 通过tag获得指定的Fragment对象，若Fragment对象已存在，则直接返回，否则新建
	 * 
	 * @param tag
	 *            通过tag可判断需要使用哪个Fragment对象
	 * @return
	 */
	private Fragment getStaticFragmentByTag(String tag) {
		Fragment fragment = null;
		if (tag == null || tag.equals(""))
			return fragment;
		fragment = getFragmentByTagOnSet(tag);
		if (fragment == null) {
			if (isStaticFragment(tag)) {
				fragment = getStaticFragment(tag);
				if (fragment != null) {
					sFragmentSet.add(fragment);
				}
			}
		}
		return fragment;
	}

	/**
	 * 通过tag在全局的Fragment集合中取得Fragment对象，若不存在，则返回null
	 * 
	 * @param tag
	 *            通过tag可判断需要使用哪个Fragment对象
	 * @return
	 */
	private Fragment getFragmentByTagOnSet(String tag) {
		Fragment fragment = null;
		if (tag == null || tag.equals(""))
			return fragment;
		Iterator<Fragment> it = sFragmentSet.iterator();
		while (it.hasNext()) {
			fragment = it.next();
			if (fragment != null) {
				String fTag = fragment.getArguments().getString("tag");
				if (tag.equals(fTag)) {
					return fragment;
				}
			}
		}
		return null;
	}

	/**
	 * 判断需要加载的是否是静态Fragment对象
	 * 
	 * @param tag
	 * @return
	 */
	private boolean isStaticFragment(String tag) {
		return TAG_STATIC_FRAGMENT_HOME.equals(tag)
				|| TAG_STATIC_FRAGMENT_SEARCH.equals(tag)
				|| TAG_STATIC_FRAGMENT_PERSONAL_CENTER.equals(tag)
				|| TAG_STATIC_FRAGMENT_SUBSCRIPTION.equals(tag);
	}

	/**
	 * 新建指定的静态Fragment
	 * 
	 * @param tag
	 * @return
	 */
	private Fragment getStaticFragment(String tag) {
		Fragment fragment = null;
		if (TAG_STATIC_FRAGMENT_HOME.equals(tag)) {
			fragment = getSubscriptionFragment();
		} else if (TAG_STATIC_FRAGMENT_SEARCH.equals(tag)) {
			fragment = ResourceChannelFragment.newInstance();
		} else if (TAG_STATIC_FRAGMENT_PERSONAL_CENTER.equals(tag)) {
			fragment = MineFragment.getInstance();
		}
		return fragment;
	}

	public void clearFragment() {
		sFragmentSet.clear();
	}

	protected void bindLoginService() {
		Intent intent = new Intent(context, LoginService.class);
		bindService(intent, loginServiceConn, BIND_AUTO_CREATE);
	}

	protected void scan() {
		Intent intent = new Intent(this, CaptureActivity2.class);
		intent.putExtra("use_defualt_isbn_activity", true);
		startActivityForResult(intent, 991);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
	}

	private void injecView() {

		mVfContainer = (ViewFlipper) findViewById(R.id.vfContainer);

		viewManualInputISBN = findViewById(R.id.manualInputIsbn);
		etIsbn = (EditText) viewManualInputISBN.findViewById(R.id.etISBN);
		btnCancel = (Button) viewManualInputISBN.findViewById(R.id.btnCancel);
		btnSearch = (Button) viewManualInputISBN.findViewById(R.id.btnSearch);
		tvTop = (TextView) viewManualInputISBN.findViewById(R.id.tvTop);
		tvBottom = (TextView) viewManualInputISBN.findViewById(R.id.tvBottom);
		scanner = (RadioButton) findViewById(R.id.scanner);

		mainPage = (RadioButton) findViewById(R.id.mainPage);
		mainPage.setOnClickListener(this);
		resourceSearch = (RadioButton) findViewById(R.id.resourceSearch);
		resourceSearch.setOnClickListener(this);
		rb_personal_center = (MainBottomRadioButton) findViewById(R.id.mine);
		rb_personal_center.setOnClickListener(this);

		scanner.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		tvTop.setOnClickListener(this);
		tvBottom.setOnClickListener(this);

		etIsbn.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						// 此处判断是否按压enter键，针对一些软键盘和物理键盘
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT
						|| (event != null
								&& event.getAction() == KeyEvent.ACTION_UP && event
								.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchInputIsbn();
				}
				return true;
			}

		});
	}

	private void searchInputIsbn() {
		String isbn = etIsbn.getText().toString();
		if (StringUtil.isEmpty(isbn)) {
			ToastManager.showTextToast(this, R.string.scan_please_input_isbn);
		} else {
			setInputViewState(false);
			Intent intent = new Intent(this, CaptureISBNLoading.class);
			intent.putExtra("CaptureIsbn", isbn);
			startActivity(intent);
		}
	}

	private XJSubscriptment getSubscriptionFragment() {
		return XJSubscriptment.getInstance();
	}

	protected void getIntentData() {
		mShareHandler = new MainHandler(this);
		mShareHandler.getIntentData();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mShareHandler.onActivityResult(requestCode, resultCode, data))
			return;
		if (requestCode == 991 && data != null) {
			boolean inputIsbn = data.getBooleanExtra("inputIsbn", false);
			startISBNLoading(data);
			if (inputIsbn) {
				setInputViewState(true);
				etIsbn.setText("");
				etIsbn.requestFocus();
				openKeyboard();
				StatWrapper.onScanBarcodeManual(this);
			}
		} else if (requestCode == REQUEST_CODE_LOGIN) {
			// 登录返回后清空Fragment集合并恢复底部导航的选中状态
			clearFragment();
			if (checkId == mainPage.getId()) {
				clearChecked();
				mainPage.setChecked(true);
			} else if (checkId == resourceSearch.getId()) {
				clearChecked();
				resourceSearch.setChecked(true);
			}else if(checkId == rb_personal_center.getId()){
				clearChecked();
				rb_personal_center.setChecked(true);
			}
		} else if (requestCode == 993 && resultCode == 1) {
			// 扫描后跳到电子书借阅机或更多借阅机中，提示是否回bookshelf
			showDialog();
		}
		else if(requestCode == RESOURCECHANNEL_LOGIN_REQUEST_CODE){
			if(resultCode == Activity.RESULT_OK){
				checkId = resourceSearch.getId();
				forwardId = checkId;
				setNavBarCheckItemTextColor(checkId);
				if (!checkFragmentExistByTag(TAG_STATIC_FRAGMENT_SEARCH)) {
					fm.beginTransaction()
					.replace(R.id.flSearch, getStaticFragmentByTag(TAG_STATIC_FRAGMENT_SEARCH))
					.commitAllowingStateLoss();
				} else {
					getFragmentByTagOnSet(TAG_STATIC_FRAGMENT_SEARCH).onResume();
				}
				mVfContainer.setDisplayedChild(1);
				
			}
			
		}
		else {
			if(requestCode == LOGIN_REQUEST_CODE_IN_MAIN){
				if(tempIntent!=null && resultCode == Activity.RESULT_OK){
					startActivity(tempIntent);
					tempIntent = null;
				}else{
					tempIntent = null;
				}
				return;
			}
			// 其余结果转发给集合中的Fragment
			Iterator<Fragment> it = sFragmentSet.iterator();
			Fragment fragment = null;
			while (it.hasNext()) {
				fragment = it.next();
				if (fragment != null) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
			mShareHandler.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	protected void startActivity(ActivityIntent in) {
		startActivity(in.getIntent());
		overridePendingTransition(in.getEnterAnim(), in.getExitAnim());
		tempIntent = null;
	}

	public void showDialog() {
		new CustomerDialog(this)
				.setMessage(R.string.already_add_to_bookshelf)
				.setNegativeButton(R.string.goto_bookshelf,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								gotoBookShelf();
							}
						})
				.setPositiveButton(R.string.continue_to_scan,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								scan();
							}
						}).show();
	}

	protected void gotoBookShelf() {
		Intent in = null;
		if (ConstantModule.BookShelfAction != null) {
			in = new Intent(ConstantModule.BookShelfAction);
		} else {
			in = new Intent(getApplicationContext(), BookShelf.class);
		}
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	public void openKeyboard() {
		etIsbn.postDelayed(new Runnable() {

			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etIsbn, 0);
			}
		}, 300);
	}

	private Animation visible = null;
	private Animation gone = null;

	public void setInputViewState(boolean show) {
		if (show) {
			if (visible == null) {
				visible = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
			}
			viewManualInputISBN.setVisibility(View.VISIBLE);
			viewManualInputISBN.startAnimation(visible);
		} else {
			if (gone == null) {
				gone = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
			}
			viewManualInputISBN.setVisibility(View.GONE);
			viewManualInputISBN.startAnimation(gone);
			InputMethodManager m = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (m.isActive()) {
				m.hideSoftInputFromWindow(etIsbn.getWindowToken(), 0);
			}
		}
	}

	protected void startISBNLoading(Intent data) {
		String isbn = data.getStringExtra("CaptureIsbn");
		if (isbn != null) {
			L.i("CaptureIsbn : " + isbn);
			StatWrapper.onScanBarcode(this);
			Intent loadingIntent = new Intent(this, CaptureISBNLoading.class);
			loadingIntent.putExtra("CaptureIsbn", isbn);
			if (isbn.contains("BORROWMACHINE:")) {
				startActivityForResult(loadingIntent, 993);
			} else if (isbn.contains("GEDE:")) {
				startActivityForResult(loadingIntent, 993);
			} else {
				if (RegexUtils.checkUrl(isbn)) {
					Intent mIntent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(isbn);
					mIntent.setData(uri);
					startActivity(mIntent);
				} else if (RegexUtils.getISBN(isbn) != null) {
					ActivityIntent activityIntent = new ActivityIntent(loadingIntent, 0, 0);
					tempIntent = activityIntent;
					if(loginServiceBinder!=null&&!loginServiceBinder.checkNeedLogin(this, LOGIN_REQUEST_CODE_IN_MAIN)){
						startActivity(activityIntent);
					}
				} else {
					ToastManager.showTextToast(this,
							R.string.scan_result_cannot_process);
				}
			}
		}
	}

	// 返回按钮退出app start
	private volatile int mCloseCount = 0;
	private Timer mTimer;

	@Override
	public void onBackPressed() {
		mCloseCount++;
		if (mCloseCount >= 2) {
			((GarteTorRoboApplication) this.getApplication()).exit();
			mCloseCount = 0;
			clearNotification();
		} else {
			Toast.makeText(this, R.string.hint_app_exit, Toast.LENGTH_SHORT)
					.show();
			mTimer.cancel();
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

				public void run() {
					mCloseCount = 0;

				}
			}, 2000);
		}
	}

	private void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(R.drawable.video_view_play);
	}

	// 返回按钮退出app end

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	private void showMessageCount() {
			int messageCenterUnReadMsgCount = SaveLoginInfo.getMessageCenterUnReadCount(this);
			int feedbackUnReadMsgCount = SaveLoginInfo.getFeedbackUnReadCount(this);
			int totalCount = messageCenterUnReadMsgCount + feedbackUnReadMsgCount;
			rb_personal_center.setIconString(totalCount==0?null:""+totalCount);
	}
	
	private void updateUnReadMsg() {
		// 获取消息中心未读信息
		MsgLoader.loadMessageCenterUnReadMsg(this,
				new MsgLoader.MsgLoadListener() {

					@Override
					public void loadMsgFinished(int unReadCount) {
						showMessageCount();
					}

				});
		// 获取意见反馈未读信息
		MsgLoader.loadFeedbackUnReadMsg(this,
				new MsgLoader.MsgLoadListener() {
					@Override
					public void loadMsgFinished(int unReadCount) {
						showMessageCount();
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
		unbindService(loginServiceConn);
		SaveOpdsLoginInfo.saveOpdsShucangLoginInfo(context, "", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void clearChecked() {
		mainPage.setSelected(false);
		mainPage.setChecked(false);
		mainPage.setPressed(false);

		resourceSearch.setSelected(false);
		resourceSearch.setChecked(false);
		resourceSearch.setPressed(false);

		rb_personal_center.setSelected(false);
		rb_personal_center.setChecked(false);
		rb_personal_center.setPressed(false);
	}

	private void setNavBarCheckItemTextColor(int checkItemId) {
		clearChecked();
		if (checkItemId == mainPage.getId()) {
			mainPage.setChecked(true);
		} else if (checkItemId == resourceSearch.getId()) {
			resourceSearch.setChecked(true);
		} else if (checkItemId == rb_personal_center.getId()) {
			rb_personal_center.setChecked(true);
		}
	}

	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.btnCancel) {
			setInputViewState(false);
		} else if (vId == R.id.btnSearch) {
			searchInputIsbn();
		} else if (vId == R.id.tvTop) {
			setInputViewState(false);
		} else if (vId == R.id.tvBottom) {
			setInputViewState(false);
		} else if (vId == R.id.scanner) {
			scan();
		} else if (vId == R.id.mainPage) {
			checkId = R.id.mainPage;
			forwardId = checkId;
			setNavBarCheckItemTextColor(checkId);
			if (!checkFragmentExistByTag(TAG_STATIC_FRAGMENT_HOME)) {
				fm.beginTransaction()
				.replace(R.id.flMain, getStaticFragmentByTag(TAG_STATIC_FRAGMENT_HOME))
				.commitAllowingStateLoss();
			} else {
				getFragmentByTagOnSet(TAG_STATIC_FRAGMENT_HOME).onResume();
			}
			mVfContainer.setDisplayedChild(0);
		} else if (vId == R.id.resourceSearch) {
			isFromSearch = true;
			if(loginServiceBinder!=null&&!loginServiceBinder.checkNeedLogin(this, RESOURCECHANNEL_LOGIN_REQUEST_CODE)){
				checkId = R.id.resourceSearch;
				forwardId = checkId;
				setNavBarCheckItemTextColor(checkId);
				if (!checkFragmentExistByTag(TAG_STATIC_FRAGMENT_SEARCH)) {
					fm.beginTransaction()
					.replace(R.id.flSearch, getStaticFragmentByTag(TAG_STATIC_FRAGMENT_SEARCH))
					.commitAllowingStateLoss();
				} else {
					getFragmentByTagOnSet(TAG_STATIC_FRAGMENT_SEARCH).onResume();
				}
				mVfContainer.setDisplayedChild(1);
			}else{
				checkId = forwardId;
				setNavBarCheckItemTextColor(checkId);
			}
		} else if (vId == R.id.mine) {
			checkId = R.id.mine;
			forwardId = checkId;
			setNavBarCheckItemTextColor(checkId);
			if (!checkFragmentExistByTag(TAG_STATIC_FRAGMENT_PERSONAL_CENTER)) {
				fm.beginTransaction()
				.replace(R.id.flPersonalCenter, getStaticFragmentByTag(TAG_STATIC_FRAGMENT_PERSONAL_CENTER))
				.commitAllowingStateLoss();
			} else {
				getFragmentByTagOnSet(TAG_STATIC_FRAGMENT_PERSONAL_CENTER).onResume();
			}
			mVfContainer.setDisplayedChild(2);
		}

	}
	
	public boolean checkFragmentExistByTag(String tag){
		boolean exist = false;
		Iterator<Fragment> it = sFragmentSet.iterator();
		Fragment fragment = null;
		while (it.hasNext()) {
			fragment = it.next();
			if (fragment != null) {
				String fTag = fragment.getArguments().getString("tag");
				if (tag.equals(fTag)) {
					exist = true;
					break;
				}
			}
		}
		return exist;
	}

	class LoginServiceConnection implements ServiceConnection {

		public void onServiceConnected(ComponentName name, IBinder service) {
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
			if (SaveLoginInfo.getMode(ChangliMainActivity.this) == SaveLoginInfo.LOGIN_OFFLINE) {
				loginServiceBinder.checkNeedLogin(ChangliMainActivity.this,
						false);
			}
		}

		public void onServiceDisconnected(ComponentName name) {

		}

	}
}
