/*
 * Home-screen fragment that shows the user's avatar and a row of image buttons, each opening a web
 * page in WebAppViewerActivity, the bookshelf, XJGarteTorMainActivity, or a login screen. When the
 * host activity is created it binds to LoginService, and once connected in offline login mode it
 * asks the binder to check whether login is needed. The avatar is resolved from local files first,
 * then from URLs; a downloaded avatar is saved to the mini-avatar path so later refreshes read it
 * from disk. mActivity is set in onAttach and is used by nearly every later callback, so they rely
 * on onAttach having run first.
 */
package com.belvoro.changli;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chaoxing.bookshelf.BookShelf;
import com.chaoxing.util.ConstantModule;
import com.gartetor.ApplicationConfig;
import com.gartetor.BaseRoboApplication;
import com.gartetor.bookstore.util.SaveOpdsLoginInfo;
import com.gartetor.dao.RssSharedData;
import com.gartetor.document.WebViewerParams;
import com.gartetor.image.loader.DisplayOptions;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.school.LoginService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.ActivityIntent;
import com.gartetor.ui.LoginActivity;
import com.gartetor.ui.UpdateVersionHandler;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.settings.LoginInfoActivity;
import com.belvoro.changli.myinterface.XJWebInterface;

import java.io.File;
import java.io.FileOutputStream;

public class XJSubscriptment extends Fragment implements View.OnClickListener{
	
	private BaseRoboApplication app;
	private Activity mActivity;
	private Bitmap mAvatarBitmap;
	protected LoginService.LoginServiceBinder loginServiceBinder;
	protected LoginServiceConnection loginServiceConn;
	private ImageView ivAvatar,gccx,yjxj,gkjs,fwzn,more,tzgg;
	
	
	
	/**
	 * Holds the last fragment made by getInstance; each call replaces it with a new instance whose
	 * arguments carry tag "home".
	 */
	protected static XJSubscriptment gzSubscriptionFragment;
	public static XJSubscriptment getInstance() {

		gzSubscriptionFragment = new XJSubscriptment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", "home");
        gzSubscriptionFragment.setArguments(bundle);
		return gzSubscriptionFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gzsubscription, container, false);
		injectViews(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cast requires the application to be a BaseRoboApplication, or a ClassCastException
		// is thrown here.
		app = (BaseRoboApplication) mActivity.getApplication();
		loginServiceConn = new LoginServiceConnection();
		bindLoginService();
		app.addService(LoginService.ACTION);
		// 检测新版本
		if (ApplicationConfig.isUpdateVersion
				&& ApplicationConfig.isUpdateVersionInGartetor) {
			updateVersionHandler = new UpdateVersionHandler(mActivity);
			updateVersionHandler.checkVersion();
		}
	}
	
	protected void bindLoginService() {
		mActivity.bindService(new Intent(mActivity, LoginService.class), loginServiceConn,
				Context.BIND_AUTO_CREATE);
	}
	
	class LoginServiceConnection implements ServiceConnection {

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes LoginService returns its own LoginServiceBinder from onBind.
			loginServiceBinder = (LoginService.LoginServiceBinder) service;

			int loginMode = SaveLoginInfo.getMode(mActivity);
			if (loginMode == SaveLoginInfo.LOGIN_OFFLINE) {
				loginServiceBinder.checkNeedLogin(mActivity, false);
			}
		}

		public void onServiceDisconnected(ComponentName name) {

		}
	}
	
	/**
	 * Runs from onCreateView, after onAttach, so setAvatar can already use mActivity.
	 */
	private void injectViews(View view) {
		ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
		gccx = (ImageView) view.findViewById(R.id.gccx);
		yjxj = (ImageView) view.findViewById(R.id.yjxj);
		gkjs= (ImageView) view.findViewById(R.id.gkjs);
		fwzn= (ImageView) view.findViewById(R.id.fwzn);
		tzgg= (ImageView) view.findViewById(R.id.tzgg);
		more= (ImageView) view.findViewById(R.id.more);
		setAvatar();
		ivAvatar.setOnClickListener(this);
		gccx.setOnClickListener(this);
		yjxj.setOnClickListener(this);
		gkjs.setOnClickListener(this);
		fwzn.setOnClickListener(this);
		tzgg.setOnClickListener(this);
		more.setOnClickListener(this);
	}
	/**
	 * Lookup order is mini-avatar file, full avatar file, mini-avatar URL, then avatar URL. For
	 * example, if neither file exists and the mini URL is blank, the full avatar URL is used, and
	 * a blank result falls back to the default drawable.
	 */
	public void setAvatar() {

		String filePath = SaveLoginInfo.getMiniAvatarPathUTF8Encode(mActivity);
		File file = new File(filePath);
		if (!file.exists()) {
			filePath = SaveLoginInfo.getAvatarPathUTF8Encode(mActivity);
			file = new File(filePath);

			if (!file.exists()) {
				filePath = SaveLoginInfo.getMiniAvatarUrl(mActivity);
				if (filePath == null || filePath.trim().equals("")) {
					filePath = SaveLoginInfo.getAvatarUrl(mActivity);
				}
			}
		}

		if (filePath == null || filePath.trim().equals("")) {
			ivAvatar
			.setImageResource(R.drawable.touxiang);
			return;
		}

		// Any value not starting with "http" is treated as a local path; if it cannot be decoded,
		// decodeFile returns null and the default drawable is shown.
		if (!filePath.startsWith("http")) {
			mAvatarBitmap = BitmapFactory.decodeFile(filePath);
			if (mAvatarBitmap != null) {
				ivAvatar.setImageBitmap(mAvatarBitmap);
			} else {
				ivAvatar
						.setImageResource(R.drawable.touxiang);
			}
		} else {
			// Memory and disk caches are off, so each call fetches the remote avatar again.
			DisplayOptions option = new DisplayOptions.Builder()
					.cacheInMemory(false).cacheOnDisk(false).build();

			mImageLoader.loadImage(filePath, option,
					new SimpleOnLoadingListener() {
						@Override
						public void onFailed(String imageUri, View view,
								LoadingException failReason) {
							ivAvatar
									.setImageResource(R.drawable.touxiang);
						}

						@Override
						public void onComplete(String imageUri, View view,
								Bitmap loadedImage) {
							if (loadedImage == null) {
								ivAvatar
										.setImageResource(R.drawable.touxiang);
							} else {
								ivAvatar.setImageBitmap(loadedImage);
								File smallAvatarFile = new File(
										SaveLoginInfo
												.getMiniAvatarPathUTF8Encode(mActivity));
								// The downloaded avatar is written only when no mini-avatar file
								// exists yet; the next setAvatar then finds it locally.
								if (smallAvatarFile != null
										&& !smallAvatarFile.exists()) {
									savePNGToSD(loadedImage, smallAvatarFile);
									refreshGallery(smallAvatarFile);

								}
							}
						}
					});
		}
	}
	/**
	 * Returns true only when the bitmap was written and flushed without an exception; a null
	 * bitmap or file returns false without writing.
	 */
	public boolean savePNGToSD(Bitmap bm, File file) {
		boolean success = false;
		if (bm != null && file != null) {
			try {
				FileOutputStream fot = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fot);
				fot.flush();
				fot.close();
				refreshGallery(file);
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}
	/**
	 * The media-scanner broadcast makes the written file visible to other apps that read the media
	 * store.
	 */
	private void refreshGallery(File f) {
		if (f != null) {
			mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
		}
	}
	@Override
	public void onClick(View v) {
		// The four web-page buttons share one pattern: a WebViewerParams with client tool on,
		// scaling on, a fixed URL and title, launched through the ActivityIntent overload so the
		// slide animation is applied. Ids not listed here do nothing.
		switch (v.getId()) {
		case R.id.ivAvatar:
			headerViewOnClicked();
			break;
		case R.id.tzgg:
			Intent intentJieshi = new Intent(mActivity,WebAppViewerActivity.class); 
			WebViewerParams webViewerParamsJieshi=new WebViewerParams();
			webViewerParamsJieshi.setUseClientTool(1);
			webViewerParamsJieshi.setUrl(XJWebInterface.XJ_TZGG);
			webViewerParamsJieshi.setTitle("碣石文化");
			webViewerParamsJieshi.setScalability(true);
			intentJieshi.putExtra("webViewerParams", webViewerParamsJieshi);
			ActivityIntent jieshiActivity = new ActivityIntent(
					intentJieshi, R.anim.slide_in_right, R.anim.scale_out_left);
			startActivity(jieshiActivity);
			break;
		case R.id.yjxj:
			Intent intentCongress = new Intent(mActivity,WebAppViewerActivity.class); 
			WebViewerParams webViewerParamsCongress=new WebViewerParams();
			webViewerParamsCongress.setUseClientTool(1);
			webViewerParamsCongress.setUrl(XJWebInterface.XJ_SJDZT);
			webViewerParamsCongress.setScalability(true);
			webViewerParamsCongress.setTitle("十九大专题");
			intentCongress.putExtra("webViewerParams", webViewerParamsCongress);
			ActivityIntent congressActivity = new ActivityIntent(
					intentCongress, R.anim.slide_in_right, R.anim.scale_out_left);
			startActivity(congressActivity);
			
			break;
		case R.id.gkjs://文化旅游
			Intent intentCulture = new Intent(mActivity,WebAppViewerActivity.class); 
			WebViewerParams webViewerParamsCulture=new WebViewerParams();
			webViewerParamsCulture.setUseClientTool(1);
			webViewerParamsCulture.setUrl(XJWebInterface.XJ_WHLY);
			webViewerParamsCulture.setScalability(true);
			webViewerParamsCulture.setTitle("文化旅游");
			intentCulture.putExtra("webViewerParams", webViewerParamsCulture);
			ActivityIntent cultureActivity = new ActivityIntent(
					intentCulture, R.anim.slide_in_right, R.anim.scale_out_left);
			startActivity(cultureActivity);
			break;
		case R.id.fwzn://三歌一影
			Intent intentSong = new Intent(mActivity,WebAppViewerActivity.class); 
			WebViewerParams webViewerParamsSong=new WebViewerParams();
			webViewerParamsSong.setUseClientTool(1);
			webViewerParamsSong.setUrl(XJWebInterface.XJ_SGYY);
			webViewerParamsSong.setScalability(true);
			webViewerParamsSong.setTitle("三歌一影");
			intentSong.putExtra("webViewerParams", webViewerParamsSong);
			ActivityIntent songActivity = new ActivityIntent(
					intentSong, R.anim.slide_in_right, R.anim.scale_out_left);
			startActivity(songActivity);
			break;
		case R.id.gccx:
			Intent bookShelfIntent;
			// A configured bookshelf action takes precedence over the built-in BookShelf class;
			// CLEAR_TOP reuses an existing bookshelf instance instead of stacking another.
			if (ConstantModule.BookShelfAction != null) {
				bookShelfIntent = new Intent(ConstantModule.BookShelfAction);
			} else {
				bookShelfIntent = new Intent(mActivity, BookShelf.class);
			}
			bookShelfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(bookShelfIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.scale_out_left);
			break;
		case R.id.more:
			Intent mainIntent = new Intent(mActivity, XJGarteTorMainActivity.class);
			startActivity(mainIntent);
			mActivity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.scale_out_left);
			break;
		
		}

	}
	/**
	 * Builds a library-search launch without starting it; the web home button is hidden (0).
	 */
	public ActivityIntent getLibrarySearchIntent() {
		Intent intent = new Intent(mActivity, WebAppViewerActivity.class);

		WebViewerParams webViewerParams = new WebViewerParams();
		webViewerParams.setUseClientTool(1);
		webViewerParams.setUrl(XJWebInterface.XJ_GCCX);
		webViewerParams.setTitle("馆藏查询");
		webViewerParams.setShowWebHomeBtn(0);
		intent.putExtra("webViewerParams", webViewerParams);

		return new ActivityIntent(intent,
				R.anim.slide_in_right, R.anim.scale_out_left);
	}
	/**
	 * Pending launch that onActivityResult starts for request 992 only on RESULT_OK; it is cleared
	 * on every path, so a stale intent is never replayed.
	 */
	ActivityIntent tempIntent = null;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 992:
			if (tempIntent != null && resultCode == Activity.RESULT_OK) {
				startActivity(tempIntent);
				tempIntent = null;
			} else {
				tempIntent = null;
			}
			break;
		}
	}
	
	/**
	 * Any mode other than UNLOGIN counts as logged in and opens the login-info screen instead of
	 * the login screen.
	 */
	protected void headerViewOnClicked() {
		int loginMode = SaveLoginInfo.getMode(mActivity);
		if (loginMode != SaveLoginInfo.UNLOGIN) {
			Intent i = new Intent(mActivity, LoginInfoActivity.class);
			mActivity.startActivity(i);
			mActivity.overridePendingTransition(
					R.anim.slide_in_bottom, R.anim.hold);
			return;
		}

		Intent i = new Intent();
		if (ApplicationConfig.LoginAction != null) {
			i.setAction(ApplicationConfig.LoginAction);
		} else {
			i.setClass(mActivity, LoginActivity.class);
		}
		// Started on the activity rather than the fragment, so the result goes to the host
		// activity under REQUEST_CODE_LOGIN, not to this fragment's onActivityResult.
		mActivity.startActivityForResult(i, ChangliMainActivity.REQUEST_CODE_LOGIN);
		mActivity.overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.hold);
	}
	
	/**
	 * Uses the fragment's startActivity(Intent), then applies the intent's enter and exit
	 * animations on the host activity.
	 */
	protected void startActivity(ActivityIntent activityIntent) {
		startActivity(activityIntent.getIntent());
		mActivity.overridePendingTransition(activityIntent.getEnterAnim(),
				activityIntent.getExitAnim());
		tempIntent = null;
	}
	
	private UpdateVersionHandler updateVersionHandler;
	private boolean isPaused;
	private long oldSubscriptionVersion = 0;
	/**
	 * Shared image-loader singleton, obtained when the fragment is constructed.
	 */
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	
	@Override
	public void onResume() {
		// Re-reads the avatar on every resume, so an avatar saved while another screen was open,
		// for example after login, shows up here.
		setAvatar();
		super.onResume();
		isPaused = false;
		// Forwards the paused state so the version handler can tell whether the fragment is
		// visible.
		if (updateVersionHandler != null) {
			updateVersionHandler.setPaused(isPaused);
		}
		
		long curVersion = RssSharedData.getSubscriptionVersionCode(mActivity);
		if (curVersion != oldSubscriptionVersion) {
			oldSubscriptionVersion = curVersion;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
		if (updateVersionHandler != null) {
			updateVersionHandler.setPaused(isPaused);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds the connection made in onActivityCreated, so this relies on that bind having
		// run.
		mActivity.unbindService(loginServiceConn);
		// Overwrites the saved OPDS login info with empty values when the fragment is destroyed.
		SaveOpdsLoginInfo.saveOpdsShucangLoginInfo(mActivity, "", "");
	}
}
