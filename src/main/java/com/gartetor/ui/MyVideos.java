package com.gartetor.ui;

/** The user's videos, in their plain form. */
public class MyVideos extends PlainScreenActivity {
}
