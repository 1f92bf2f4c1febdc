package com.gartetor.ui.contentcenter;

import com.gartetor.ui.PlainScreenActivity;

/** The content center's resources, in their plain form. */
public class ContentCenterResourceActivity extends PlainScreenActivity {
}
