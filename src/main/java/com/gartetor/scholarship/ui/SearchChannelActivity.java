package com.gartetor.scholarship.ui;

import com.gartetor.ui.PlainScreenActivity;

/** The search input screen: extras channel, searchKeyWord (plain form: shows what it was handed). */
public class SearchChannelActivity extends PlainScreenActivity {
}
