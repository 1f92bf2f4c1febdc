package com.gartetor.scholarship.ui;

import com.gartetor.ui.PlainScreenActivity;

/** The issues of one newspaper: extra npCategoryInfo (plain form: shows what it was handed). */
public class NewspaperOneCategoryInfoActivity extends PlainScreenActivity {
}
