package com.gartetor.scholarship.ui;

import com.gartetor.ui.PlainScreenActivity;

/** A book's detail (plain form: shows what it was handed). */
public class BookDetailActivity extends PlainScreenActivity {
	public static final String D = "d";
	public static final String DX_NUMBER = "dxNumber";
	public static final String LANGUAGE = "language";
}
