package com.gartetor.scholarship.ui;

import android.os.Bundle;

import com.belvoro.R;
import com.belvoro.changli.ResourceChannelFragment;
import com.chaoxing.core.DefaultFragmentActivity;

/** The scholarship search as a screen of its own: hosts ResourceChannelFragment, which reads this intent's
 * "channel" and "searchKeyWord"; the FragmentActivity passes activity results on to it. */
public class ResourceChannelActivity extends DefaultFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_channel_activity);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.flContent, ResourceChannelFragment.newInstance()).commit();
		}
	}
}
