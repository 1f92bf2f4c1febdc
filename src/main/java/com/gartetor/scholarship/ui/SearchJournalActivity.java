package com.gartetor.scholarship.ui;

import com.gartetor.ui.PlainScreenActivity;

/** Journal search results: extras searchPath (encoded keyword), type (plain form: shows what it was handed). */
public class SearchJournalActivity extends PlainScreenActivity {
}
