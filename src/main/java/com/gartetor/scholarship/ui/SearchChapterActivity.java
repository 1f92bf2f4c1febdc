package com.gartetor.scholarship.ui;

import com.gartetor.ui.PlainScreenActivity;

/** Chapter search results: extra searchPath (search page URL) (plain form: shows what it was handed). */
public class SearchChapterActivity extends PlainScreenActivity {
}
