package com.gartetor.scholarship.ui;

import com.gartetor.ui.PlainScreenActivity;

/** The issues of one journal: extra jourCateInfo (plain form: shows what it was handed). */
public class JourOneCategoryInfoActivity extends PlainScreenActivity {
}
