package com.gartetor.ui;

/** Opens a book's details from a link (d, dxNumber, language), in its plain form. */
public class WeiXinLoadingActivity extends PlainScreenActivity {
}
