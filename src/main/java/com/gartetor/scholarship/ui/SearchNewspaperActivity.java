package com.gartetor.scholarship.ui;

import com.gartetor.ui.PlainScreenActivity;

/** Newspaper search results: extra searchPath (encoded keyword) (plain form: shows what it was handed). */
public class SearchNewspaperActivity extends PlainScreenActivity {
}
