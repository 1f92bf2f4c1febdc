package com.gartetor.ui;

/** The "most beautiful library" screen, in its plain form. */
public class BestBeatifulLibActivity extends PlainScreenActivity {
}
