/*
 * Implements the bookshelf callback interface by sending shelf actions to this app's screens and
 * services: adding books, uploading, scanning and handling scan results, searching, login checks
 * and refreshing an expired download path. Login checks go through a LoginService binder held in a
 * static field. setLoginServiceBinder fills that field and unBindLogin clears it, so checks only
 * reach the service between those calls. Download failures go to one lazily created static error
 * processor. It counts errors over time to offer a feedback dialog, and shows storage dialogs at
 * once. Saved library credentials are copied into global settings when a download URL matches a
 * library host.
 */
package com.gartetor;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.chaoxing.bookshelf.BookShelfActionCallBack;
import com.chaoxing.core.widget.CustomerDialog;
import com.chaoxing.document.Book;
import com.chaoxing.download.DownloadManager;
import com.chaoxing.download.entity.DownloadFileInfo;
import com.chaoxing.download.error.NoMemoryException;
import com.chaoxing.util.ConstantModule;
import com.gartetor.bookstore.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.gartetor.bookstore.ui.BookStoreActivity;
import com.gartetor.dao.SqliteBookDownloadAssistDao;
import com.gartetor.document.FeedbackMessage;
import com.gartetor.logic.RequestBookPathTask;
import com.gartetor.school.LoginService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.ui.ContentSearchActivity;
import com.gartetor.ui.settings.FeedbackActivity;
import com.gartetor.upload.FileUploadActivity;
import com.gartetor.util.DeviceUtil;
import com.gartetor.util.L;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.google.zxing.client.android.CaptureActivity2;
import com.belvoro.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;

public class BookShelfActionCallBackInstance implements BookShelfActionCallBack {
	
	private static final String TAG = BookShelfActionCallBack.class.getSimpleName();
	
	/**
	 * Shared by every instance, and reset to null on unbind.
	 */
	public static LoginService.LoginServiceBinder loginServiceBinder;
	
	/**
	 * Static, so error counts and the dialog lock outlive any single callback instance; created on
	 * the first download error.
	 */
	public static DownloadBookErrorProcessor downloadBookErrorProcessor;
	
	/**
	 * The cast requires an Activity context; a plain Context would throw only after the new screen
	 * was already started.
	 */
	@Override
	public void onAddBookAction(Context activity) {
		Intent intent = new Intent(activity, BookStoreActivity.class);
		activity.startActivity(intent);
		((Activity) activity).overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void onUploadAction(Context activity, Intent intent) {
		// Reuses the caller's intent, so any extras it carries reach the upload screen.
		intent.setClass(activity, FileUploadActivity.class);
		activity.startActivity(intent);
		((Activity) activity).overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
	
	@Override
	public void onScannerAction(Context activity) {
		Intent intent = new Intent(activity, CaptureActivity2.class);
		intent.putExtra("use_defualt_isbn_activity", true);
		((Activity) activity).startActivityForResult(intent, 991);
		((Activity) activity).overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
	}

	@Override
	public void onCaptureISBNLoading(Context activity, String isbn) {
		Intent intent = new Intent(activity, CaptureISBNLoading.class);
		intent.putExtra("CaptureIsbn", isbn);
		
		// Scan text is tried in order: marked machine codes, then URLs, then ISBNs, and anything
		// else gets a toast. Marked codes open the loading screen expecting a result under request
		// code 993.
		if (isbn.contains("BORROWMACHINE:") || isbn.contains("GEDE:")) {
			((Activity) activity)
					.startActivityForResult(
							intent,
							993);
		} else if (RegexUtils.checkUrl(isbn)) {
			// A URL gets a fresh VIEW intent, dropping the loading-screen intent and its extra.
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(isbn));
			activity.startActivity(intent);
			
		} else if (RegexUtils.getISBN(isbn) != null){
			// The loading screen opens only when no login is needed; otherwise the binder's login
			// flow runs with request code 992, and with no binder nothing happens at all.
			if (loginServiceBinder != null) {
				if (!loginServiceBinder.checkNeedLogin(activity, 992)) {
					activity.startActivity(intent);
				}
			}
		} else {
			ToastManager.showTextToast(activity, R.string.scan_result_cannot_process);
		}
	}

	@Override
	public String getUserName(Context context) {
		return SaveLoginInfo.getUsername(context);
	}
	@Override
	public int getSchoolId(Context context) {
		return SaveLoginInfo.getSchoolId(context);
	}
	
	@Override
	public String getDisplayName(Context context) {
		return SaveLoginInfo.getName(context);
	}

	@Override
	public void setLoginServiceBinder(IBinder service) {
		// Null or any other binder type leaves the current binder unchanged.
		if (service != null) {
			if (service instanceof LoginService.LoginServiceBinder) {
				loginServiceBinder = (LoginService.LoginServiceBinder) service;
			}
		}
	}
	
	@Override
	public boolean checkLogin(Context activity, int requestCode) {
		boolean needLogin = false;
		// Without a bound binder this only logs and reports that no login is needed.
		if (loginServiceBinder != null) {
			needLogin = loginServiceBinder.checkNeedLogin(activity, requestCode);
		} else {
			Log.i(TAG, "loginServiceBinder == null");
		}
		return needLogin;
	}

	@Override
	public void bindLogin(Context context, ServiceConnection conn) {
		Intent intent = new Intent(context, LoginService.class);
		// With flags 0 rather than BIND_AUTO_CREATE, binding does not itself create the service.
		context.bindService(intent, conn,
				0);
	}

	@Override
	public void unBindLogin(Context context, ServiceConnection conn) {
		// A null connection is ignored, and the static binder then stays set.
		if (conn != null) {
			context.unbindService(conn);
			loginServiceBinder = null;
		}
	}

	@Override
	public void onExecutePathExpired(Context context, Book book, AsyncTaskListenerImpl taskListener) {
		// Requests a fresh download path for the book's ssid in the background, reporting to the
		// given listener.
		RequestBookPathTask task = new RequestBookPathTask();
		task.setTaskListener(taskListener);
		task.setBookDownloadAssistDao(SqliteBookDownloadAssistDao.getInstance(context));
		task.execute(String.valueOf(book.getSsid()));
	}
	
	@Override
	public void onDownloadBookError(Context context, Book book, Throwable t) {
		if (downloadBookErrorProcessor == null) {
			downloadBookErrorProcessor = new DownloadBookErrorProcessor();
		}
		
		downloadBookErrorProcessor.onDownloadBookError(context, book, t);
	}

	@Override
	public void searchBook(Context context, Intent intent, int requestCode) {
		intent.setClass(context, ContentSearchActivity.class);
		intent.putExtra("channel", 8);
		// A negative request code means no result is wanted.
		if (requestCode > -1) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
		((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.hold);
	}
	
	/**
	 * Limits how often feedback is offered for repeated non-network download errors, and shows a
	 * storage error dialog for every matching failure. The counts and times are plain fields with
	 * no locking.
	 */
	class DownloadBookErrorProcessor implements Runnable {
		/**
		 * The span from the first counted error must be above 5 s and below 10 min to offer
		 * feedback.
		 */
		private static final long VALID_ERROR_MIN_TIME = 5000;
		private static final long VALID_ERROR_MAX_TIME = 10 * 60 * 1000;
		/**
		 * Non-network errors since the last reset; cleared when a prompt is shown or the window is
		 * exceeded.
		 */
		private int errorCount;
		private long firstErrorTime;
		private long lastShowDlgTime;
		/**
		 * After a feedback prompt, no new prompt appears for 5 minutes.
		 */
		private static final long DIALOG_LOCK_TIME = 5 * 60 * 1000;
		private CustomerDialog sdcardErrorDlg;
		private CustomerDialog noMemoryDlg;
		private CustomerDialog feedbackDownloadErrorDlg;
		private boolean hasShowDlg = false;
		
		public void onDownloadBookError(final Context context, Book book, Throwable t) {
			if (t != null) {
				
				if (!(t instanceof NetworkErrorException) && null != t) {
					errorCount++;
					if (errorCount == 1) {
						// Start of the window, set only on the first error after a reset.
						firstErrorTime = System.currentTimeMillis();
					} else if (errorCount >= 3 && !isDialogLocking()) {
						// while the dialog has been shown recently, it isn't shown again yet
						long timeFromFirstError = System.currentTimeMillis() - firstErrorTime;
						L.i("timeFromFirstError　" + timeFromFirstError);
						// Example: errors at 0 s, 2 s and 6 s give count 3 and 6000 ms, inside the
						// window, so a prompt shows and the count resets. Had the third error come
						// at 3 s, the count stays 3 and the next error re-tests as count 4. Past
						// 10 min the count resets without a prompt, and the next error starts a
						// new window.
						if (timeFromFirstError > VALID_ERROR_MIN_TIME && timeFromFirstError < VALID_ERROR_MAX_TIME) {
							errorCount = 0;
							FeedbackMessage fmsg = createFeedbackMessage(context, book, t);
							Bundle extras = new Bundle();
							extras.putSerializable("message", fmsg);
							showErrorDialog(context, extras);
							lastShowDlgTime = System.currentTimeMillis();
							hasShowDlg = true;
						} else if (timeFromFirstError >= VALID_ERROR_MAX_TIME) {
							errorCount = 0;
						}
					} 
				} 
				
				// Storage dialogs ignore the count and lock and show on each matching error.
				if (isNoMemoryError(t)) {
					// The cached dialog is reused unless it has no owner activity or its owner is
					// finishing, in which case a new one is built on the current context.
					if (noMemoryDlg == null || noMemoryDlg.getOwnerActivity() == null || noMemoryDlg.getOwnerActivity().isFinishing()) {
						noMemoryDlg = createErrorDlg(context, context.getString(R.string.no_enough_space_for_book));
					}
					noMemoryDlg.show();
				} else if (isSdcardError(t)) {
					if (sdcardErrorDlg == null || sdcardErrorDlg.getOwnerActivity() == null || sdcardErrorDlg.getOwnerActivity().isFinishing()) {
						sdcardErrorDlg = createErrorDlg(context, context.getString(R.string.cannot_create_file_sdcard_error));
					}
					sdcardErrorDlg.show();
				}
			}
		}

		private boolean isDialogLocking() {
			// False until the first prompt, then true for 5 minutes after the latest one.
			return (hasShowDlg && (System.currentTimeMillis() - lastShowDlgTime < DIALOG_LOCK_TIME));
		}
		
		private FeedbackMessage createFeedbackMessage(final Context context, Book book, Throwable t) {
			String info = "";
			String errorMsg = "";
			DownloadFileInfo downloadFileInfo = DownloadManager
					.getDownloadFileInfo(context,
							String.valueOf(book.getSsid()));
			// When a download URL is known, the exception class name is reported with that URL.
			// When there is no URL, or the message says the path server was unreachable, the
			// message and the book's protocol string are reported instead.
			if (downloadFileInfo.getUrl() != null && (t.getMessage() == null || !t.getMessage().contains("can't reach path server"))) {
				errorMsg = t.getClass().getName();
				info = "downloadUrl=" + downloadFileInfo.getUrl();
			} else {
				errorMsg = t.getMessage();
				info = "downloadUrl=" + book.getBookProtocol();
			}
			
			info += String.format("&uniqueId=%s", BaseRoboApplication.UNIQUE_ID);
			String message = String.format("download book error: title=%s, ssid=%s, schoolId=%d, username=%s, ip=%s, error=%s", book.getTitle(), book.getSsid(), getSchoolId(context), getUserName(context), DeviceUtil.getLocalIpAddress(), errorMsg);
			// The full stack trace is appended to info as text.
			StringWriter sw = new StringWriter();
		    t.printStackTrace(new PrintWriter(sw));
		    info += "&error=" + sw.toString();
		    
		    
			FeedbackMessage fmsg = new FeedbackMessage();
			fmsg.setContent(message);
			fmsg.setInfo(info);
			fmsg.setSign(1);
			fmsg.setMediaType(1);
			fmsg.setMessageType(1);
			fmsg.setState(1);
			fmsg.setTime(System.currentTimeMillis());
			fmsg.setOwner(SaveLoginInfo.getUsername(context));
			fmsg.setSchoolId(SaveLoginInfo.getSchoolId(context));
			L.i(fmsg.toString());
			return fmsg;
		}
		
		public void showErrorDialog(final Context context, final Bundle extras) {
			// No prompt while the feedback screen is already on top of this app.
			ComponentName componentName = Utils.getAppTopActivity(context, ConstantModule.packageName);
			if (componentName != null && (componentName.getClassName().equals(FeedbackActivity.class.getName()))) {
				return;
			}
			
			// A new dialog is shown and then tied to the context's activity, which must be an
			// Activity, so later calls reuse it until that activity finishes.
			if (feedbackDownloadErrorDlg == null || feedbackDownloadErrorDlg.getOwnerActivity() == null || feedbackDownloadErrorDlg.getOwnerActivity().isFinishing()) {
				feedbackDownloadErrorDlg = new CustomerDialog(context);
				feedbackDownloadErrorDlg.setMessage("图书下载失败，是否反馈给客服？")
	                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog,
	                            int which) {
	                        Intent intent = new Intent(context, FeedbackActivity.class);
	                        // CLEAR_TOP with SINGLE_TOP brings an existing feedback screen forward
	                        // with the new extras instead of stacking another copy.
	                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                        intent.putExtras(extras);
	                        context.startActivity(intent);
	                    }
	                })
	                .setNegativeButton(R.string.cancel, null)
	                .show();
				feedbackDownloadErrorDlg.setOwnerActivity((Activity) context);
			} else {
				feedbackDownloadErrorDlg.show();
			}
		}
		

		public CustomerDialog createErrorDlg(Context context, String message) {
			// Not shown here; callers call show() on the returned dialog.
			CustomerDialog downloadErrorDlg = new CustomerDialog(context);
			downloadErrorDlg.setMessage(message).setPositiveButton(R.string.yes, null);
			return downloadErrorDlg;
		}
		
		@Override
		public void run() {
			
		}
		
		public boolean isNoMemoryError(Throwable t) {
			// Matches by type, or by the device-full text in an IOException message.
			return t instanceof NoMemoryException
					|| (t instanceof IOException && t.getMessage() != null && t
							.getMessage().contains("No space left on device"));
		}
		
		public boolean isSdcardError(Throwable t) {
			// A missing file or directory, by type or by IOException message, counts as a storage
			// card problem.
			return (t instanceof FileNotFoundException)
					|| (t instanceof IOException
							&& t.getMessage() != null && t.getMessage()
							.contains("No such file or directory"));
		}
		
	}
	
	@Override
	public void onBookDownloadAssiteDaoDeleteBook(String ssid) {
	}

	@Override
	public void onSetOpdsLoginInfo(Context context, String downloadUrl) {
		L.i(TAG, "" + downloadUrl);
		// Every saved library login is checked; if several match, the last in the list wins, and
		// if none match the global name and password keep their previous values.
		List<OpdsLoginInfo> opdsLoginInfoList = SqliteLibraryLoginInfoDao.getInstance(context).getAll();
		for (OpdsLoginInfo opdsLoginInfo : opdsLoginInfoList) {
			if (isSameSite(opdsLoginInfo.getMainUrl(), downloadUrl)) {
				ConstantModule.LoginName = opdsLoginInfo.getUsername();
				ConstantModule.LoginPw = opdsLoginInfo.getPassword();
			}
			
		}
	}

	/**
	 * Hosts match case-insensitively when equal, or when the download host is a subdomain of a
	 * main host with at least two dots. Example: main x.y.z matches a.x.y.z, but main y.z has one
	 * dot, so it matches only y.z itself, never a.y.z. Null URLs or hosts give false.
	 */
	private static boolean isSameSite(String mainUrl, String downloadUrl) {
		if (mainUrl == null || downloadUrl == null) {
			return false;
		}
		String mainHost = Uri.parse(mainUrl).getHost();
		String downloadHost = Uri.parse(downloadUrl).getHost();
		if (mainHost == null || downloadHost == null) {
			return false;
		}
		mainHost = mainHost.toLowerCase(Locale.US);
		downloadHost = downloadHost.toLowerCase(Locale.US);
		if (downloadHost.equals(mainHost)) {
			return true;
		}
		int start = mainHost.indexOf('.');
		if (start < 0 || mainHost.indexOf('.', start + 1) < 0) {
			return false;
		}
		return downloadHost.endsWith("." + mainHost);
	}

}
