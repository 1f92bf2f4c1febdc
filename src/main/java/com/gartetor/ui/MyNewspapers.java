package com.gartetor.ui;

/** The user's newspapers, in their plain form. */
public class MyNewspapers extends PlainScreenActivity {
}
