// Stands in for Chaoxing's SDK bookshelf screen (com.chaoxing.bookshelf.BookShelf): lists the shelf's books
// (SqliteShelfDao) and runs its actions through the app's BookShelfActionCallBack: add a book, upload, scan
// (request 991; its code goes to onCaptureISBNLoading), search, sign-in binding, and deleting a book (long press).
package com.chaoxing.bookshelf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.chaoxing.core.util.StringUtil;
import com.chaoxing.dao.SqliteShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.util.UtilBookFileCover;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;

public class BookShelf extends Activity {

	private static final int REQUEST_SCAN = 991;
	private static final int REQUEST_LOGIN = 992;

	private static BookShelfActionCallBack bookShelfActionCallBack;

	private SqliteShelfDao shelfDao;
	private List<Book> books = new ArrayList<Book>();
	private ArrayAdapter<String> adapter;
	/** A scanned ISBN waiting for sign-in. */
	private String pendingIsbn;

	private ServiceConnection loginConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bookShelfActionCallBack.setLoginServiceBinder(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bookShelfActionCallBack.setLoginServiceBinder(null);
		}
	};

	public static void setBookShelfActionCallBack(BookShelfActionCallBack callBack) {
		bookShelfActionCallBack = callBack;
	}

	public static BookShelfActionCallBack getBookShelfActionCallBack() {
		return bookShelfActionCallBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookshelf);
		String title = getIntent().getStringExtra("title");
		setTitle(title != null ? title : getString(R.string.bookshelf_title));
		shelfDao = new SqliteShelfDao(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView lvBooks = (ListView) findViewById(R.id.lvBooks);
		lvBooks.setAdapter(adapter);
		lvBooks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				deleteBook(books.get(position));
				return true;
			}
		});
		findViewById(R.id.btnAddBook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookShelfActionCallBack.onAddBookAction(BookShelf.this);
			}
		});
		findViewById(R.id.btnUpload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("title", getString(R.string.bookshelf_upload));
				bookShelfActionCallBack.onUploadAction(BookShelf.this, intent);
			}
		});
		findViewById(R.id.btnScan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookShelfActionCallBack.onScannerAction(BookShelf.this);
			}
		});
		findViewById(R.id.btnSearchBook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookShelfActionCallBack.searchBook(BookShelf.this, new Intent(), -1);
			}
		});
		bookShelfActionCallBack.bindLogin(this, loginConnection);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadBooks();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCAN && data != null) {
			String isbn = data.getStringExtra("CaptureIsbn");
			if (!StringUtil.isEmpty(isbn)) {
				pendingIsbn = isbn;
				bookShelfActionCallBack.onCaptureISBNLoading(this, isbn);
			}
		} else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && pendingIsbn != null) {
			bookShelfActionCallBack.onCaptureISBNLoading(this, pendingIsbn);
		}
	}

	@Override
	protected void onDestroy() {
		bookShelfActionCallBack.unBindLogin(this, loginConnection);
		super.onDestroy();
	}

	private void loadBooks() {
		books = shelfDao.getAllshelfbooks();
		adapter.clear();
		for (Book book : books) {
			adapter.add(book.title != null ? book.title : book.ssid);
		}
	}

	private void deleteBook(Book book) {
		shelfDao.delete(book.ssid);
		UtilBookFileCover.getBookFile(book).delete();
		UtilBookFileCover.getCoverFile(book).delete();
		bookShelfActionCallBack.onBookDownloadAssiteDaoDeleteBook(book.ssid);
		loadBooks();
	}
}
