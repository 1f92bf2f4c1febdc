package com.gartetor.bookstore.ui;

import com.gartetor.ui.PlainScreenActivity;

/** The OPDS book store, opened from the bookshelf's add-book action: a plain screen. */
public class BookStoreActivity extends PlainScreenActivity {
}
