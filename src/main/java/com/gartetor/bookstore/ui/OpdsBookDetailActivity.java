package com.gartetor.bookstore.ui;

import com.gartetor.ui.PlainScreenActivity;

/** The detail of a shared OPDS book: a plain screen showing its "type" and "bookInfo" extras. */
public class OpdsBookDetailActivity extends PlainScreenActivity {
}
