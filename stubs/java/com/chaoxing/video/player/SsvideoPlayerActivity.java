// Stands in for Chaoxing's video player (com.chaoxing.video.player.SsvideoPlayerActivity): a plain screen that
// shows the series ("SeriesInfo") and the other extras it was handed; it plays nothing.
package com.chaoxing.video.player;

import com.gartetor.ui.PlainScreenActivity;

public class SsvideoPlayerActivity extends PlainScreenActivity {
}
