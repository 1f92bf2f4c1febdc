package com.gartetor.scholarship.ui;

import com.gartetor.ui.PlainScreenActivity;

/** A journal article's detail (plain form: shows what it was handed). */
public class JournalDetailActivity extends PlainScreenActivity {
	public static final String D = "d";
	public static final String DX_NUMBER = "dxNumber";
	public static final String KEY_FROM_WHERE = "fromWhere";
}
