package com.gartetor.ui;

/** Content search (the "channel" extra), in its plain form. */
public class ContentSearchActivity extends PlainScreenActivity {
}
