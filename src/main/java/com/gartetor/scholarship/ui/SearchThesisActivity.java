package com.gartetor.scholarship.ui;

import com.gartetor.ui.PlainScreenActivity;

/** Thesis search results: extra searchPath (search page URL) (plain form: shows what it was handed). */
public class SearchThesisActivity extends PlainScreenActivity {
}
