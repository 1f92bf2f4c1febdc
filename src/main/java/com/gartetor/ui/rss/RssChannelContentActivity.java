package com.gartetor.ui.rss;

import com.gartetor.ui.PlainScreenActivity;

/** Content of a subscribed channel (the "channelInfo" extra), in its plain form. */
public class RssChannelContentActivity extends PlainScreenActivity {
}
