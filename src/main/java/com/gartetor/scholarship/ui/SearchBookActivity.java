package com.gartetor.scholarship.ui;

import com.gartetor.ui.PlainScreenActivity;

/** Book search results: extra searchPath (encoded keyword) (plain form: shows what it was handed). */
public class SearchBookActivity extends PlainScreenActivity {
}
