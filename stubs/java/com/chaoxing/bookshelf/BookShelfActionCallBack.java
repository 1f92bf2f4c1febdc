// Stands in for Chaoxing's SDK bookshelf callback (com.chaoxing.bookshelf.BookShelfActionCallBack): what the
// bookshelf asks of the app that hosts it.
package com.chaoxing.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.chaoxing.document.Book;
import com.gartetor.task.AsyncTaskListenerImpl;

public interface BookShelfActionCallBack {

	void onAddBookAction(Context context);

	void onUploadAction(Context context, Intent intent);

	void onScannerAction(Context context);

	void onCaptureISBNLoading(Context context, String isbn);

	String getUserName(Context context);

	int getSchoolId(Context context);

	String getDisplayName(Context context);

	void setLoginServiceBinder(IBinder service);

	boolean checkLogin(Context context, int requestCode);

	void bindLogin(Context context, ServiceConnection conn);

	void unBindLogin(Context context, ServiceConnection conn);

	/** The book's download address has expired: get a new one; the listener's onPostExecute gets it (a String). */
	void onExecutePathExpired(Context context, Book book, AsyncTaskListenerImpl taskListener);

	void onDownloadBookError(Context context, Book book, Throwable t);

	void searchBook(Context context, Intent intent, int requestCode);

	void onBookDownloadAssiteDaoDeleteBook(String ssid);

	void onSetOpdsLoginInfo(Context context, String downloadUrl);
}
