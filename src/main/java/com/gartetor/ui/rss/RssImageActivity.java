package com.gartetor.ui.rss;

import com.gartetor.ui.PlainScreenActivity;

/** Shows a page's image (the "imgUrl" extra), in its plain form. */
public class RssImageActivity extends PlainScreenActivity {
}
