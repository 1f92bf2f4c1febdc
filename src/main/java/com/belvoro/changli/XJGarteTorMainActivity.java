/*
 * Shows the user's subscribed channels as a paged grid and opens the matching screen when a tile
 * is tapped. SubscribedChannelsLoadTask reads the saved collections and calls back into this
 * activity: onPreExecute clears channelList, onUpdateProgress appends each entry, and
 * onPostExecute adds a trailing null slot and refreshes the adapter. The activity also binds
 * RssCloudService for cloud sync and LoginService for login checks, and runs barcode scanning and
 * manual ISBN entry. A launch that needs login waits in tempIntent until a login check passes.
 * onResume compares saved snapshots of the version, school, user and style to decide what to
 * reload.
 */
package com.belvoro.changli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chaoxing.bookshelf.BookShelf;
import com.chaoxing.core.DefaultActivity;
import com.chaoxing.core.util.StringUtil;
import com.chaoxing.core.widget.CustomerDialog;
import com.chaoxing.util.ConstantModule;
import com.chaoxing.video.player.AudioPlayerService;
import com.gartetor.ApplicationConfig;
import com.gartetor.BaseRoboApplication;
import com.gartetor.bookstore.util.SaveOpdsLoginInfo;
import com.gartetor.cloud.CloudDiskActivity;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.MyStyle;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.logic.ChannelNewCoverLoadTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.logic.SubscribedChannelsLoadTask;
import com.gartetor.push.PushProxy;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.LoginService;
import com.gartetor.school.LoginStateListener;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.ActivityIntent;
import com.gartetor.ui.BestBeatifulLibActivity;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.ui.MainActivity;
import com.gartetor.ui.MyAudios;
import com.gartetor.ui.MyNewspapers;
import com.gartetor.ui.MyVideos;
import com.gartetor.ui.OpenCourseActivity;
import com.gartetor.ui.ScholarshipActionCallbackImpl;
import com.gartetor.ui.SubscriptionFragment;
import com.gartetor.ui.SubscriptionScrollPagerAdapter;
import com.gartetor.ui.TittleVideoActivity;
import com.gartetor.ui.WebAppCommonViewer;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.contentcenter.ContentCenterResourceActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.AnimationListenerImpl;
import com.gartetor.widget.PagerIndicators;
import com.gartetor.widget.ScrollPager;
import com.google.zxing.client.android.CaptureActivity2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class XJGarteTorMainActivity extends DefaultActivity implements View.OnClickListener,
		SubscriptionScrollPagerAdapter.OnItemDeleteListener,
		ScrollPager.OnPageChangedListener,
		ScrollPager.OnDragListener, ScrollPager.OnAddPageListener, ServiceConnection,
		PagerIndicators.PagerIndicatorsListener, AsyncTaskListener, ScrollPager.OnMyItemClickListener {

	/**
	 * One day in milliseconds (24 * 60 * 60 * 1000 = 86,400,000). downloadCollectionCover skips a
	 * refresh when the cached cover file is younger than this.
	 */
	private static final long DAY_MILL = 24 * 60 * 60 * 1000;
	
	/**
	 * Holds SubscriptionFragment's simple name, not this class's. Its only use here is the log
	 * call in removeRSSCloudServiceListener.
	 */
	private String TAG = SubscriptionFragment.class.getSimpleName();
	private Context context;
	/**
	 * This field and the next three are snapshots taken in onCreate. onResume compares them with
	 * the current stored values to detect changes made on other screens, then updates them.
	 */
	private long oldSubscriptionVersion = 0;
	private int oldSchoolId;
	private String oldUsername;
	private int oldStyle;
	private Animation visible = null;
	private Animation gone = null;
	private View viewManualInputISBN;
	private EditText etIsbn;
	private Button btnCancel;
	private Button btnSearch;
	private BaseRoboApplication app;
	/**
	 * Last page reported by onPageChange. onResume uses it to reselect the indicator after the
	 * style colour changes.
	 */
	private int curPage;
	private int statusBarHeightInPx;
	private TextView tvTop;
	private TextView tvBottom;
	/**
	 * The same list object is handed to the adapter in onCreate, so any change here followed by
	 * notifyDataSetChanged is what the grid shows. After a load it ends with a null entry that
	 * acts as the content-center tile.
	 */
	protected ArrayList<RssChannelInfo> channelList;
	private boolean isPaused;
	private Animation animBottomIn;
	private Animation animBottomOut;
	private ImageButton ibtnDownload;
	private SqliteSchoolsDao schoolsDao;
	/**
	 * This field and rssCloudListener are set in onServiceConnected. removeRSSCloudServiceListener
	 * nulls them again, so every use checks for null first.
	 */
	private RssCloudService.RssCloudBinder rssCloudBinder;
	/**
	 * Stays null until LoginServiceConnection connects. Until then, code that checks it either
	 * defers the launch or skips the login check.
	 */
	protected LoginService.LoginServiceBinder loginServiceBinder;
	private RssCloudService.RssCloudListener rssCloudListener;
	protected SqliteCollectionsDao collectionsDao;
	private LoginHelper lgHelper;
	protected LoginServiceConnection loginServiceConn;
	private View btnEditDone;
	protected SubscriptionScrollPagerAdapter pagerAdapter;
	private ScrollPager vpSubscriptions;
	private PagerIndicators pagerIndicators;
	private View vBottomToolBar;
	protected Button ibtnAdd;
	protected Button ibtnScanner;
	protected ImageView ibtnSetting;
	protected TextView tvAppTitle;
	/**
	 * The single subscription load task. loadLocalSubscription starts a new one only when this one
	 * is absent, finished or cancelled.
	 */
	protected SubscribedChannelsLoadTask task;
	/**
	 * A launch that waits for a login check to pass. onItemClick and startISBNLoading set it. It
	 * is consumed by the 992 result in onActivityResult or by LoginServiceConnection.
	 * startActivity(ActivityIntent) clears it.
	 */
	protected ActivityIntent tempIntent = null;

	/**
	 * Builds the screen and then starts the services. The order matters: views must be injected
	 * before the pager and indicators are wired up, and the snapshots are taken after the first
	 * load starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.subsription);
		// Must run after setContentView, because it looks up every view by id.
		injectViews();
		schoolsDao = SqliteSchoolsDao.getInstance(getApplicationContext());
		oldUsername = SaveLoginInfo.getUsername(this);
		app = (BaseRoboApplication) getApplication();
		// Copies the stored style into the static MyStyle.MY_STYLE, which onResume later compares
		// against oldStyle.
		MyStyle.MY_STYLE = RssSharedData.getMyStyle(this);
		oldStyle = MyStyle.MY_STYLE;

		setTitleForActivity();

		channelList = new ArrayList<RssChannelInfo>();
        pagerAdapter = newSubscriptionAdapter(context, channelList);
        pagerAdapter.setBackgroundRandom(subscriptionBackgroundIsRandom());

		// Takes the top edge of the window's visible display frame as the status bar height and
		// passes it to the pager.
		Rect frame = new Rect();
	    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	    statusBarHeightInPx = frame.top;
	    vpSubscriptions.setStateBarHeightInpx(statusBarHeightInPx);

	    collectionsDao = SqliteCollectionsDao.getInstance(getApplicationContext());
	    animBottomIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
	    animBottomOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
	    pagerAdapter.setCollectionsDao(collectionsDao);
	    pagerAdapter.setOnItemDeleteListener(this);
	    vpSubscriptions.setOnItemClickListener(this);
	    vpSubscriptions.setOnPageChangedListener(this);
	    vpSubscriptions.setOnDragListener(this);
	    vpSubscriptions.setOnAddPageListener(this);
	    pagerIndicators.setPagerIndicatorsListener(this);
	    // The adapter is attached only after all of its listeners and the DAO are set.
	    vpSubscriptions.setAdapter(pagerAdapter);

	    loadLocalSubscription();

	    // These snapshots are taken here, so the first onResume sees no change and does not reload
	    // a second time.
	    oldSchoolId = SaveLoginInfo.getSchoolId(context);
	    oldSubscriptionVersion = RssSharedData.getSubscriptionVersionCode(context);

		ScholarshipManager.getInstance().setScholarshipActionCallback(new ScholarshipActionCallbackImpl(this));
        // The service is both started and bound, so it keeps running even after this activity
        // unbinds in onDestroy.
        startService(new Intent(context, RssCloudService.class));
        app.addService(RssCloudService.ACTION);
	    bindService(new Intent(context, RssCloudService.class), this, BIND_AUTO_CREATE);
	    // The connection object must exist before bindLoginService, which passes it to
	    // bindService.
	    loginServiceConn = new LoginServiceConnection();
        bindLoginService();
        app.addService(LoginService.ACTION);
	    getBundWebApps();
	    pagerIndicators.setSelectedColor(getResources().getColor(MyStyle.getColorResId()));
	    // Processes a CaptureIsbn extra from the launch intent. For an ISBN, loginServiceBinder is
	    // still null at this point, so the launch stays in tempIntent until LoginServiceConnection
	    // runs.
	    startISBNLoading(getIntent());
	}

	/**
	 * Protected so that a subclass can change how the login service is bound. onDestroy unbinds
	 * loginServiceConn unconditionally.
	 */
	protected void bindLoginService() {
		bindService(new Intent(context, LoginService.class), loginServiceConn, BIND_AUTO_CREATE);
	}

	/**
	 * Factory hook that lets subclasses supply their own adapter for the shared channelList.
	 */
	protected SubscriptionScrollPagerAdapter newSubscriptionAdapter(Context context, ArrayList<RssChannelInfo> channelList) {
        return new SubscriptionScrollPagerAdapter(context, channelList);
    }

    /**
     * A sync conflict is answered by calling updateSubscriptionConfict(false) on the binder. A
     * finished update reloads the grid from the local database.
     */
    private RssCloudService.RssCloudListener initRssCloudServiceListener() {
    	return new RssCloudService.RssCloudListener() {

			@Override
			public void onUpdateSubscriptonConflict() {
				rssCloudBinder.updateSubscriptionConfict(false);

			}

			@Override
			public void onUpdateDone() {
				loadLocalSubscription();
			}

    	};
    }

    /**
     * Deletes one tile. It removes the entry from channelList and the pager, deletes the database
     * row for the current school and user, deletes it from the cloud when bound, removes the
     * cached cover image, and finally calls the onDeleteSuccess hook.
     */
    @Override
	public void onDelete(RssChannelInfo channelInfo, int posi) {
		// A negative position or a null entry (the trailing content-center slot) is ignored.
		if(posi < 0 || channelInfo == null) {
			return;
		}
		// Removes the first element equal to channelInfo, not the element at posi. posi is used
		// only to shift the pager layout.
		channelList.remove(channelInfo);
		vpSubscriptions.locationMove(posi);
		pagerAdapter.notifyDataSetChanged();
		if(collectionsDao != null) {
			int schoolId = SaveLoginInfo.getSchoolId(context);
			String username = SaveLoginInfo.getUsername(context);

			collectionsDao.delete(channelInfo.getUuid(), schoolId, username);
		}

		if (rssCloudBinder != null && channelInfo != null) {
			rssCloudBinder.deleteSubscription(channelInfo.getUuid(), channelInfo.getResourceType());
    	}

		String coverPath = ResourcePathGenerator.getLocalImagePathById(channelInfo.getUuid());
    	File f = new File(coverPath == null ? "" : coverPath);
    	if (f.exists()) {
    		f.delete();
    	}
    	onDeleteSuccess();
	}

    /**
     * Empty hook that subclasses can override to react after a delete.
     */
    protected void onDeleteSuccess() {
	}

    /**
     * Runs when the visible page changes. It records the page, moves the indicator, and requests
     * covers for the entries on that page. For example, if the page starts at position 9, holds 9
     * children, and the list has 14 entries, len = min(14, 18) = 14, so covers are requested for
     * positions 9 to 13.
     */
    @Override
	public void onPageChange(int page) {
		curPage = page;
		pagerIndicators.setSelectedIndicator(page);
		int pos = vpSubscriptions.getPageFirstPosition(page);
    	int len = Math.min(channelList.size(), pos + vpSubscriptions.getChildrenPerPage());
    	for(int i = pos; i < len; i++) {
    		RssChannelInfo channelInfo = getChannelInfo(i);
    		// Passing a null collection skips the cover backup step in downloadCollectionCover. A
    		// null entry returns immediately.
    		downloadCollectionCover(null, channelInfo);
    	}
	}

	@Override
	public void onDragStop() {
	}


	/**
	 * Starting a drag switches the grid into edit mode and records a usage statistic.
	 */
	@Override
	public void onDragStart() {
		setEditMode(true);
		StatWrapper.onEditSubscribe(context);
	}


	@Override
	public void onDragMove(float x, float y) {
	}



	/**
	 * Keeps the indicator row in step with the pages the pager creates or clears.
	 */
	@Override
	public void onAddPage(int page) {
		pagerIndicators.addPage(page);
	}

	@Override
	public void onClearPages() {
		pagerIndicators.clear();
	}

	/**
	 * Sets a fixed title. It runs again when a login starts or finishes and when the account
	 * changes, so a subclass override can show account-specific text.
	 */
	protected void setTitleForActivity() {
		tvAppTitle.setText("订阅");
	}

	/**
	 * If a load is already running, the call does nothing. The running task's result stands.
	 */
	protected void loadLocalSubscription() {
		if(task == null || task.isFinished() || task.isCancelled()) {
			task = new SubscribedChannelsLoadTask(context);
			task.setAsyncTaskListener(this);
			task.setCollectionsDao(collectionsDao);
			task.execute(String.valueOf(5));
		}
	}

	/**
	 * Looks up the views and wires their click listeners. The add, scanner, setting and download
	 * buttons are hidden here but still get listeners, so showing one is enough to make it work.
	 */
	protected void injectViews(){
    	vpSubscriptions = (ScrollPager) findViewById(R.id.vpSubscriptions);
    	pagerIndicators = (PagerIndicators) findViewById(R.id.llIndicators);
    	vBottomToolBar = findViewById(R.id.rlBottomToolBar);
    	ibtnAdd = (Button) findViewById(R.id.ibtnAdd);
		ibtnAdd.setVisibility(View.GONE);
    	ibtnScanner = (Button) findViewById(R.id.ibtnScanner);
		ibtnScanner.setVisibility(View.GONE);
    	ibtnSetting = (ImageView) findViewById(R.id.ibtnSetting);
		ibtnSetting.setVisibility(View.GONE);
    	ibtnDownload = (ImageButton) findViewById(R.id.ibtnDownload);
		ibtnDownload.setVisibility(View.GONE);
    	btnEditDone = findViewById(R.id.vDone);
    	tvAppTitle = (TextView) findViewById(R.id.tvAppTitle);

    	ibtnSetting.setOnClickListener(this);
    	ibtnAdd.setOnClickListener(this);
    	ibtnScanner.setOnClickListener(this);
    	ibtnDownload.setOnClickListener(this);
    	btnEditDone.setOnClickListener(this);

    	viewManualInputISBN = findViewById(R.id.manualInputIsbn);
    	etIsbn = (EditText) viewManualInputISBN.findViewById(R.id.etISBN);
		btnCancel = (Button) viewManualInputISBN.findViewById(R.id.btnCancel);
		btnSearch = (Button) viewManualInputISBN.findViewById(R.id.btnSearch);
		tvTop = (TextView) viewManualInputISBN.findViewById(R.id.tvTop);
		tvBottom = (TextView) viewManualInputISBN.findViewById(R.id.tvBottom);

		btnCancel.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		tvTop.setOnClickListener(this);
		tvBottom.setOnClickListener(this);

		etIsbn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The next, done and search IME actions, or an Enter key release, all submit the
				// typed ISBN.
				if (actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getAction() == KeyEvent.ACTION_UP
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchInputIsbn();
				}
				// Returns true for every action, so the editor never handles an action itself.
				return true;
			}
		});

		// The home button is shown only when the application config enables it. onClick finishes
		// the activity when it is tapped.
		if (ApplicationConfig.isVisibleHomeButton) {
			ImageView ivHome = (ImageView) findViewById(R.id.btnHome);
			ivHome.setVisibility(View.VISIBLE);
			ivHome.setOnClickListener(this);
		}
    }


	/**
	 * Fetches the LoginHelper singleton and registers the listener once, on the first call. It
	 * then requests the web-app data for the current area, school and user. It is called again
	 * after an account switch.
	 */
	private void getBundWebApps() {
		if (lgHelper == null) {
			lgHelper = LoginHelper.getInstance();
			lgHelper.addLoginStateListener(loginStateListener);
		}
		int areaId = SaveLoginInfo.getAreaId(context);
		int schoolId = SaveLoginInfo.getSchoolId(context);
		String username = SaveLoginInfo.getUsername(context);
		lgHelper.getWebAppString(areaId, schoolId, username, context);
	}

	/**
	 * Registered with both LoginHelper and the login service binder, so one login can call these
	 * methods from either source. onDestroy removes it from both.
	 */
	private LoginStateListener loginStateListener = new LoginStateListener() {

		@Override
		public void onCompeleteInfoDialogDismiss(int accountType) {
		}

		@Override
		public void loginStart(int accountType) {
			setTitleForActivity();
		}

		@Override
		public void updateUI(int accountType) {
			loadLocalSubscription();
		}

		// After a login it asks the cloud service to sync (if bound), refreshes the title, and
		// registers this context with the push proxy.
		@Override
		public void loginFinish(int accountType) {
			if (rssCloudBinder != null) {
            	rssCloudBinder.updateSubscription();
            }
			setTitleForActivity();
			PushProxy.getInstance().addClient(context);
		}

		@Override
		public void loginError(int accountType,String errorInfo) {
		}
	};

	/**
	 * Reapplies changes made while the activity was in the background: a new subscription version,
	 * a different school or user, or a changed style.
	 */
	@Override
	public void onResume() {
		super.onResume();

		long curVersion = RssSharedData.getSubscriptionVersionCode(context);
		String username = SaveLoginInfo.getUsername(context);
		int curSchoolId = SaveLoginInfo.getSchoolId(context);
		// A stored school id of -1 becomes unit id 0. Any other id, for example 12, is copied as
		// is.
		ProductConfig.unitId = curSchoolId == -1 ? 0: curSchoolId;

		// A version change means the saved subscriptions were edited elsewhere, so the grid is
		// reloaded and the new version is remembered.
		if (curVersion != oldSubscriptionVersion) {
	    	loadLocalSubscription();
	    	oldSubscriptionVersion = curVersion;
	    }

	    //切换账号图书馆
	    if (oldSchoolId != curSchoolId || !oldUsername.equals(username)) {

	    	oldSchoolId = curSchoolId;
	    	oldUsername = username;
	    	// Cloud sync after an account switch happens only in online login mode and only while
	    	// the cloud service is bound.
	    	if (SaveLoginInfo.getMode(context) == SaveLoginInfo.LOGIN_ONLINE && rssCloudBinder != null) {
            	rssCloudBinder.updateSubscription();
            }
	    	// Moves collection rows saved under the "guest" username onto the new school id.
	    	SqliteCollectionsDao.getInstance(context.getApplicationContext()).updateSchoolIdByUsername("guest", curSchoolId);
	    	getBundWebApps();
	    	loadLocalSubscription();
	    	setTitleForActivity();
	    }

	    // A style change repaints the tiles and recolours the indicators, then reselects curPage
	    // because the colour reset happens first.
	    if(oldStyle != MyStyle.MY_STYLE){
			oldStyle = MyStyle.MY_STYLE;
			pagerAdapter.notifyDataSetChanged();
			pagerIndicators.setSelectedColor(getResources().getColor(MyStyle.getColorResId()));
			pagerIndicators.setSelectedIndicator(curPage);
		}
	}

	protected boolean subscriptionBackgroundIsRandom() {
	    return false;
    }

	/**
	 * Routes a tile tap. The null slot opens the content center. Taps are ignored in edit mode.
	 * Resource types 10, 15 and 0 open a built-in or web app chosen by the entry's uuid. Every
	 * other type, including 5, opens RssChannelContentActivity.
	 */
	@Override
	public void onItemClick(int position) {
		RssChannelInfo channelInfo = getChannelInfo(position);
		if(channelInfo == null) {
			startSubscriptionContentCenterActivity();
		}else {
			int resourceType = channelInfo.getResourceType();
			if(!pagerAdapter.isEditMode()) {
				// Type 5 skips the availability check. Other types show their message if one is
				// present and stop when getAvailable() is 0.
				if(channelInfo.getResourceType() != 5) {
					String msg = channelInfo.getMsg();
					if(channelInfo.getAvailable() == 0) {
						if (!TextUtils.isEmpty(msg)) {
							ToastManager.showTextToast(context.getApplicationContext(), channelInfo.getMsg());
						}
						return;
					}else {
						if (!TextUtils.isEmpty(msg)) {
							ToastManager.showTextToast(context.getApplicationContext(), channelInfo.getMsg());
						}
					}
				}
				if(resourceType == 10 || resourceType == 15 || resourceType == 0) {
					// The best-library tile is launched directly, without the login gate used by
					// the other app tiles.
					if(channelInfo.getUuid().equals(context.getString(R.string.site_id_best_library))){
						Intent intent = new Intent(context, BestBeatifulLibActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);

						StatWrapper.onOpenApp(context, channelInfo.getUuid());
					} else {
						ActivityIntent activityIntent = null;
						if(channelInfo.getUuid().equals(context.getString(R.string.site_id_local_library_search))){
							activityIntent = getLibrarySearchIntent(channelInfo);
						} else if(channelInfo.getUuid().equals(context.getString(R.string.site_id_scholarship))){
							Intent intent = new Intent(context, ResourceChannelActivity.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
						} else if(channelInfo.getUuid().equals(context.getString(R.string.site_id_my_bookshelf))){
							Intent intent = new Intent(context, BookShelf.class);
							intent.putExtra("title", channelInfo.getChannel());
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
						} else if(channelInfo.getUuid().equals(context.getString(R.string.site_id_my_newspaper))){
							Intent intent = new Intent(context, MyNewspapers.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
						} else if(channelInfo.getUuid().equals(context.getString(R.string.site_id_my_video))){
							Intent intent = new Intent(context, MyVideos.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
						} else if(channelInfo.getUuid().equals(context.getString(R.string.site_id_my_audio))){
							Intent intent = new Intent(context, MyAudios.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
						} else if(channelInfo.getUuid().equals(context.getString(R.string.site_id_open_course))){
							Intent intent = new Intent(context, OpenCourseActivity.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
						} else if(channelInfo.getUuid().equals(context.getString(R.string.site_id_tittle_video))){
							Intent intent = new Intent(context, TittleVideoActivity.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
						} else if(channelInfo.getUuid().equals(context.getString(R.string.site_id_cloud_dick))) {
							Intent intent = new Intent(context, CloudDiskActivity.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
                        } else {
							// Any other uuid is a web app. A useClientTool value of 2 selects
							// WebAppCommonViewer, and every other value selects
							// WebAppViewerActivity, with the url and title passed in
							// WebViewerParams.
							int useClientTool = channelInfo.getUseClientTool();
							Intent intent = null;
							if (useClientTool == 2) {
								intent = new Intent(context, WebAppCommonViewer.class);
							} else {
								intent = new Intent(context, WebAppViewerActivity.class);
							}
							WebViewerParams webViewerParams = new WebViewerParams();
                            webViewerParams.setUseClientTool(useClientTool);
                            webViewerParams.setUrl(channelInfo.getUrl());
                            webViewerParams.setTitle(channelInfo.getChannel());
                            intent.putExtra("webViewerParams", webViewerParams);
                            activityIntent = new ActivityIntent(intent, R.anim.slide_in_right , R.anim.scale_out_left);
						}
						// When the entry requires login and the binder reports that login is
						// needed (request 992), the launch waits in tempIntent. If the binder is
						// not connected yet, the app opens without the check.
						if (channelInfo.getNeedLogin() == 1 && loginServiceBinder != null &&
								loginServiceBinder.checkNeedLogin(context, 992)) {
							tempIntent = activityIntent;
						} else {
							startActivity(activityIntent);
                            StatWrapper.onOpenApp(context, channelInfo.getUuid());
						}
					}
				}else {
					// The entry is marked with add state 2 before it is passed to the content
					// screen.
					channelInfo.setAddState(2);
					Intent intent = new Intent(context, RssChannelContentActivity.class);
					intent.putExtra("channelInfo", channelInfo);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
					StatWrapper.onUseSubscribe(context);
				}
			}
		}
	}

	protected void launchWebApp(WebViewerParams webViewerParams) {

    }

	/**
	 * Returns the null content-center slot for the last position. An index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	protected RssChannelInfo getChannelInfo(int position) {
        return channelList.get(position);
    }

	@Override
	public void onInvalidPlaceClick() {

	}

	/**
	 * Always uses WebAppViewerActivity with useClientTool 1 and the web home button shown. An
	 * empty url shows a toast, but the intent is still returned and launched.
	 */
	public ActivityIntent getLibrarySearchIntent(RssChannelInfo channelInfo) {
		int useClientTool = 1;
		Intent intent = new Intent(context, WebAppViewerActivity.class);
		WebViewerParams webViewerParams = new WebViewerParams();
		webViewerParams.setUseClientTool(useClientTool);
		webViewerParams.setUrl(channelInfo.getUrl());
		webViewerParams.setTitle(channelInfo.getChannel());
		webViewerParams.setShowWebHomeBtn(1);
		intent.putExtra("webViewerParams", webViewerParams);
		if (StringUtil.isEmpty(channelInfo.getUrl())) {
			ToastManager.showTextToast(context,"馆藏查询链接获取失败，请重新登录或联系客服人员");
		}
		return new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
	}

	/**
	 * Applies the entry's enter and exit animations and clears tempIntent, so a deferred launch
	 * cannot be replayed after it runs.
	 */
	protected void startActivity(ActivityIntent activityIntent) {
		startActivity(activityIntent.getIntent());
		overridePendingTransition(activityIntent.getEnterAnim(), activityIntent.getExitAnim());
		tempIntent = null;
	}

	/**
	 * The list is cleared when loading starts, but the adapter is only told at onPostExecute.
	 */
	@Override
	public void onPreExecute() {
		channelList.clear();
	}

	/**
	 * Runs once per loaded collection. Bookshelf and scholarship entries are dropped here, so they
	 * never appear as tiles.
	 */
	@Override
	public void onUpdateProgress(Object obj) {
		RssCollectionsInfo collection = (RssCollectionsInfo) obj;
		String siteId = collection.getSiteId();
		if(siteId.equals(context.getString(R.string.site_id_my_bookshelf)) || siteId.equals(context.getString(R.string.site_id_scholarship))) {
			return;
		}
		addCollection2ChannelList(collection);
	}

	/**
	 * Converts a collection into a tile and appends it. The cover is fetched right away only if
	 * the tile's future index, which is the current list size, falls on the page on screen. For
	 * the local library search entry it also saves a school record whose domain comes from the
	 * url.
	 */
	protected void addCollection2ChannelList(RssCollectionsInfo collection) {
		RssChannelInfo channelInfo = ClassBridge.RssCollectionsInfo2RssChannelInfo(collection);
		int page = vpSubscriptions.positionToPage(channelList.size());
		if(page == vpSubscriptions.getCurScreen()) {
			downloadCollectionCover(collection, channelInfo);
		}
		if(channelInfo.getUuid().equals(getString(R.string.site_id_local_library_search))){
			String url = channelInfo.getUrl();
			String[] parts = url.split("//", 2);
			String domain = parts[parts.length - 1].split("/")[0];
			String domainString = null;
			try {
				domainString = URLEncoder.encode(domain, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The school id, title and area id come from string resources, which must parse as
			// integers, or this throws NumberFormatException.
			SchoolInfo schoolInfo = new SchoolInfo(Integer.parseInt(getResources().getString(R.string.school_id)), getResources().getString(R.string.app_title), "", url, domainString, Integer.parseInt(getResources().getString(R.string.area_id)), 0, "", "", "", "", 0);
			schoolsDao.insertOrUpdate(schoolInfo);
		}
		channelList.add(channelInfo);
	}

	/**
	 * Appends the null slot that onItemClick treats as the content-center tile, then redraws the
	 * grid.
	 */
	@Override
	public void onPostExecute(Object obj) {
		channelList.add(null);
		pagerAdapter.notifyDataSetChanged();
	}



	/**
	 * Dispatches taps by view id and does nothing while isPaused is true. Cancel and the text
	 * above and below the input panel all close the manual ISBN panel.
	 */
	@Override
	public void onClick(View v) {
		if(isPaused)
	        return;
		int id = v.getId();
		if (id == R.id.ibtnAdd) {
			startSubscriptionContentCenterActivity();
		} else if (id == R.id.vDone) {
			setEditMode(false);
		} else if (id == R.id.ibtnScanner) {
			scan();
		} else if (id == R.id.btnCancel) {
			this.setInputViewState(false);
		} else if (id == R.id.btnSearch) {
			searchInputIsbn();
		} else if (id == R.id.tvTop) {
			this.setInputViewState(false);
		} else if (id == R.id.tvBottom) {
			this.setInputViewState(false);
		} else if (id == R.id.ibtnSetting) {
			((MainActivity) context).toggle();
		} else if (id == R.id.btnHome) {
			finish();
			overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
		}
	}

	/*------扫描------*/
	protected void scan() {
		Intent intent = new Intent(context, CaptureActivity2.class);
		intent.putExtra("use_defualt_isbn_activity", true);
		startActivityForResult(intent, 991);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
	}

	/**
	 * Handles three request codes. 991 is a scan result: any CaptureIsbn is processed, and an
	 * inputIsbn flag opens the empty manual entry panel with the keyboard. 992 is a login result:
	 * the pending launch runs only on RESULT_OK and is dropped otherwise. 993 is a borrow-machine
	 * result: a result code of 1 offers the bookshelf dialog.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 991 && data != null) {
			boolean inputIsbn = data.getBooleanExtra("inputIsbn", false);
			startISBNLoading(data);
			if(inputIsbn){
				this.setInputViewState(true);
				etIsbn.setText("");
				etIsbn.requestFocus();
				openKeyboard();
				StatWrapper.onScanBarcodeManual(context);
			}
		} else if(requestCode == 992) {
			if(tempIntent != null && resultCode == Activity.RESULT_OK){
				startActivity(tempIntent);
				tempIntent = null;
			} else {
				tempIntent = null;
			}
		} else if(requestCode == 993) {
			if (resultCode == 1) {
				showDialog();
			}
		}
	}

	public void showDialog() {
		new CustomerDialog(context)
				.setMessage(R.string.already_add_to_bookshelf)
				.setNegativeButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoBookShelf();
					}
				})
				.setPositiveButton(R.string.continue_to_scan, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						scan();
					}
				})
				.show();
	}

	/**
	 * A configured bookshelf action takes precedence over the built-in BookShelf class. CLEAR_TOP
	 * reuses an existing instance in the task.
	 */
	protected void gotoBookShelf() {
		Intent intent;
		if(ConstantModule.BookShelfAction != null){
			intent = new Intent(ConstantModule.BookShelfAction);
		}else{
			intent = new Intent(context.getApplicationContext(), BookShelf.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	/**
	 * Routes scanned text in this order. Text containing BORROWMACHINE: or GEDE: goes to
	 * CaptureISBNLoading with request 993. A url opens in a viewer. A string in which RegexUtils
	 * finds an ISBN is loaded behind the login check. Anything else gets a toast. A missing extra
	 * does nothing.
	 */
	protected void startISBNLoading(Intent data) {
		String isbn = data.getStringExtra("CaptureIsbn");
		if(isbn != null){
			L.i("CaptureIsbn : " + isbn);
			StatWrapper.onScanBarcode(context);
			Intent intent = new Intent(context, CaptureISBNLoading.class);
			intent.putExtra("CaptureIsbn", isbn);
			if(isbn.contains("BORROWMACHINE:")||isbn.contains("GEDE:")){
				startActivityForResult(intent , 993);
			} else if(RegexUtils.checkUrl(isbn)){
				intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(isbn);
				intent.setData(uri);
				startActivity(intent);
			} else if(RegexUtils.getISBN(isbn) != null){
				// The ISBN launch uses no animations (0, 0). It stays in tempIntent when the
				// binder is missing or reports that login is needed, so a later 992 result or the
				// login service connection can start it.
				ActivityIntent activityIntent = new ActivityIntent(intent, 0, 0);
				tempIntent = activityIntent;
				if (loginServiceBinder != null && !loginServiceBinder.checkNeedLogin(context, 992)) {
					startActivity(activityIntent);
				}
			} else {
				ToastManager.showTextToast(context, R.string.scan_result_cannot_process);
			}
		}
	}

	/**
	 * Posts the show-keyboard call 300 ms later, after the panel has been made visible and the
	 * field has requested focus.
	 */
	public void openKeyboard() {
		etIsbn.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etIsbn, 0);
			}
		}, 300);
	}

	/**
	 * Shows or hides the manual ISBN panel with alpha animations, which are loaded on first use.
	 * Hiding also dismisses the soft keyboard when the input method is active.
	 */
	public void setInputViewState(boolean b) {
		if(b) {
			if(visible == null) {
				visible = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
			}
			viewManualInputISBN.setVisibility(View.VISIBLE);
			viewManualInputISBN.startAnimation(visible);
		} else {
			if(gone == null) {
				gone = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
			}
			viewManualInputISBN.setVisibility(View.GONE);
			viewManualInputISBN.startAnimation(gone);
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm.isActive()) {
				imm.hideSoftInputFromWindow(etIsbn.getWindowToken(), 0);
			}
		}
	}

	/**
	 * An empty field only shows a toast. Otherwise the panel closes and CaptureISBNLoading starts
	 * directly, with no login check.
	 */
	private void searchInputIsbn() {
		String isbn = etIsbn.getText().toString();
		if(StringUtil.isEmpty(isbn)) {
			ToastManager.showTextToast(context, R.string.scan_please_input_isbn);
		}else {
			setInputViewState(false);
			Intent intent = new Intent(context, CaptureISBNLoading.class);
			intent.putExtra("CaptureIsbn", isbn);
			startActivity(intent);
		}
	}

	/**
	 * Opens the content center only when a network is available, and shows a no-network message
	 * otherwise.
	 */
	public void startSubscriptionContentCenterActivity() {
		if(!NetUtil.checkNetwork(context)) {
			ToastManager.showNoNetWorkMessage(context);
		}else {
			startActivity(new Intent(context, ContentCenterResourceActivity.class));
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
		}
	}


	/**
	 * Edit mode swaps the bottom toolbar for the done bar, blurs the pager and redraws the tiles
	 * in the adapter's edit state.
	 */
	private void setEditMode(boolean editMode) {
		pagerAdapter.setEditMode(editMode);
		pagerAdapter.notifyDataSetChanged();
		showBottomDoneBar(editMode);
		showBottomToolBar(!editMode);
		vpSubscriptions.showBlurLayer(editMode);
	}

	/**
	 * Each visibility check keeps a view that is already in the target state from animating again.
	 * Hiding waits for the slide-out to end before setting GONE.
	 */
	private void showBottomDoneBar(boolean show) {
		if(show && btnEditDone.getVisibility() != View.VISIBLE) {
			btnEditDone.setVisibility(View.VISIBLE);
			btnEditDone.startAnimation(animBottomIn);
		}else if(!show && btnEditDone.getVisibility() != View.GONE) {
			// animBottomOut is shared with showBottomToolBar, so its listener is replaced on every
			// hide. Each setEditMode call hides only one of the two views.
			animBottomOut.setAnimationListener(new AnimationListenerImpl() {

				@Override
				public void onAnimationEnd(Animation animation) {
					btnEditDone.setVisibility(View.GONE);
				}
			});
			btnEditDone.startAnimation(animBottomOut);
		}
	}

	private void showBottomToolBar(boolean show) {
		if(show && vBottomToolBar.getVisibility() != View.VISIBLE) {
			vBottomToolBar.setVisibility(View.VISIBLE);
			vBottomToolBar.startAnimation(animBottomIn);
		}else if(!show && vBottomToolBar.getVisibility() != View.GONE) {
			animBottomOut.setAnimationListener(new AnimationListenerImpl() {

				@Override
				public void onAnimationEnd(Animation animation) {
					vBottomToolBar.setVisibility(View.GONE);
				}
			});
			vBottomToolBar.startAnimation(animBottomOut);
		}
	}

	/**
	 * Refreshes a tile's cached cover in the background and redraws the grid when done. Types 3,
	 * 2, 0 and 10 use their image url when it is not empty. Type 4 and ids with the fixed site
	 * prefix never download. The refresh is also skipped when the cover path is empty or the file
	 * is younger than a day.
	 */
	public void downloadCollectionCover(RssCollectionsInfo collection, RssChannelInfo channelInfo) {
		if (channelInfo == null) {
			return;
		}
		String siteId = channelInfo.getUuid();
		String coverUrl = null;
		if (channelInfo.getResourceType() == 3
				|| channelInfo.getResourceType() == 2
				|| channelInfo.getResourceType() == 0
				|| channelInfo.getResourceType() == 10) {
			if (!StringUtil.isEmpty(channelInfo.getImgUrl())) {
				coverUrl = channelInfo.getImgUrl();
			}
		} else if (channelInfo.getResourceType() == 4) {
			return;
		}

		if(siteId.startsWith(context.getString(R.string.fixed_site_id_header))) {
			return;
		}

		// When a collection is given and the site covers have not yet been moved to the new
		// folder, the old cover is backed up first.
		if (collection != null && !RssSharedData.isSiteCoversMoveToNewFolder(context)) {
			SubscribedChannelsLoadTask.backUpSiteCover(collection);
		}

		String siteCoverPath = ResourcePathGenerator.getLocalSiteCoverPath(siteId);
		if (com.gartetor.util.StringUtil.isEmpty(siteCoverPath)) {
			return;
		}
		File coverFile = new File(siteCoverPath);
		if (coverFile.exists()) {
			long lastMod = coverFile.lastModified();
			long current = System.currentTimeMillis();
			// A file modified 23 hours ago gives 82,800,000 < 86,400,000 and is kept. At 25 hours
			// it is downloaded again.
			if (current - lastMod < DAY_MILL) {
				return;
			}
		}
		ChannelNewCoverLoadTask task = new ChannelNewCoverLoadTask();
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				pagerAdapter.notifyDataSetChanged();
			}
		});

		// A null or empty url is passed to the task as an empty string, so the third argument is
		// never null.
		if (coverUrl == null || coverUrl.equals("")) {
			task.execute(siteId, siteCoverPath, "");
		} else {
			task.execute(siteId, siteCoverPath, coverUrl);
		}
	}

	/**
	 * Cancels a running load, saves the current tile order, detaches listeners and unbinds both
	 * services, then stores empty OPDS login details.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(task != null) {
			if(!task.isCancelled()) {
				task.cancel(true);
			}
			task = null;
		}
		// The order is saved after the load task is cancelled, so a half-loaded list is saved as
		// it stands.
		updateChannelOrder();
		removeRSSCloudServiceListener();
	    context.unbindService(this);
	    if(loginServiceBinder != null) {
	    	loginServiceBinder.removeLoginStateListener(loginStateListener);
	    }
	    if (lgHelper != null) {
			lgHelper.removeLoginStateListener(loginStateListener);
			lgHelper = null;
		}
	    unbindService(loginServiceConn);
		SaveOpdsLoginInfo.saveOpdsShucangLoginInfo(context, "", "");
	}

	/**
	 * Collects the uuids of the non-null tiles in display order and stores that order for the
	 * current school and user.
	 */
	private void updateChannelOrder() {
		List<String> siteIdList = new ArrayList<String>();
		for(RssChannelInfo channelInfo : channelList) {
			if(channelInfo != null) {
				siteIdList.add(channelInfo.getUuid());
			}
		}
		int schoolId = SaveLoginInfo.getSchoolId(context);
		String username = SaveLoginInfo.getUsername(context);
		if(collectionsDao != null) {
			collectionsDao.updateOrder(siteIdList, schoolId, username);
		}
	}

	/**
	 * Back first leaves edit mode, then closes the ISBN panel, and only then leaves the screen
	 * with a slide-out animation.
	 */
	@Override
	public void onBackPressed() {
		if(pagerAdapter.isEditMode()) {
			setEditMode(false);
		}else if(viewManualInputISBN.getVisibility() == View.VISIBLE) {
			setInputViewState(false);
		}else {
			super.onBackPressed();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		}
	}

	/**
	 * Asks for confirmation, then exits the application and stops the audio player service.
	 */
	public void sureToExit() {
		new AlertDialog.Builder(context)
		.setTitle(R.string.notice)
		.setMessage(R.string.sure_to_exit)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				app.exit();
				stopService(new Intent(context, AudioPlayerService.class));
				overridePendingTransition(R.anim.hold, R.anim.alpha_out);
			}
		}).setNegativeButton(R.string.no, null).create().show();
	}

	/**
	 * Stores the cloud binder, attaches the listener, and starts a sync right away when the user
	 * is logged in online.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		rssCloudBinder = (RssCloudService.RssCloudBinder) service;
		if(rssCloudBinder != null) {
			rssCloudListener = initRssCloudServiceListener();
			rssCloudBinder.addRssCloudListener(rssCloudListener);
			if (SaveLoginInfo.getMode(context) == SaveLoginInfo.LOGIN_ONLINE) {    //在线登录
	        	rssCloudBinder.updateSubscription();
	        }
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		removeRSSCloudServiceListener();
	}

	/**
	 * Detaches only when both the binder and the listener are set, then clears both, so a second
	 * call from onDestroy after a disconnect does nothing.
	 */
	private void removeRSSCloudServiceListener() {
		L.i(TAG, "onServiceDisconnected");
		if(rssCloudBinder != null && rssCloudListener != null){
			rssCloudBinder.removeRssClouListener(rssCloudListener);
			rssCloudBinder = null;
			rssCloudListener = null;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Tapping an indicator scrolls the pager to that page.
	 */
	@Override
	public void onIndicatorSelected(int page) {
		vpSubscriptions.setToScreen(page);
	}

	@Override
	public void onIndicatorSelectEnd(int page) {

	}

	@Override
	public int getTotalPage() {
		return vpSubscriptions.getTotalPage();
	}

	/**
	 * Stores the login binder and registers the shared login listener. In offline mode it runs a
	 * login check. A pending launch starts as soon as the binder reports that no login is needed.
	 */
	class LoginServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			loginServiceBinder = (LoginService.LoginServiceBinder)service;
			loginServiceBinder.addLogoinStateListener(loginStateListener);
			if(SaveLoginInfo.getMode(context) == SaveLoginInfo.LOGIN_OFFLINE) {
				loginServiceBinder.checkNeedLogin(context, false);
			}
			if(tempIntent != null && !loginServiceBinder.checkNeedLogin(context, 992)) { // an ISBN this screen was started with
				startActivity(tempIntent);
				tempIntent = null;
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {}
	}

	/**
	 * Exposes the manual ISBN field to callers outside this class.
	 */
	public EditText getEtIsbn() {
		return etIsbn;
	}
}
