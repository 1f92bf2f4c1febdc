package com.gartetor.ui;

/** Title videos, in their plain form. */
public class TittleVideoActivity extends PlainScreenActivity {
}
