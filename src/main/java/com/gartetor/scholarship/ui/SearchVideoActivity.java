package com.gartetor.scholarship.ui;

import com.gartetor.ui.PlainScreenActivity;

/** Video search results: extra keywords (encoded keyword) (plain form: shows what it was handed). */
public class SearchVideoActivity extends PlainScreenActivity {
}
