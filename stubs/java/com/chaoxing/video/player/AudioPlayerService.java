// Stands in for Chaoxing's audio player service (com.chaoxing.video.player.AudioPlayerService): the app only
// stops it on exit; this stand-in plays nothing and offers no binding.
package com.chaoxing.video.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AudioPlayerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
