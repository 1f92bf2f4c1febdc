package com.gartetor.scholarship.ui;

import com.gartetor.ui.PlainScreenActivity;

/** Category browsing of a channel: extras title, channel, cateUrl (plain form: shows what it was handed). */
public class CategoryActivity extends PlainScreenActivity {
}
