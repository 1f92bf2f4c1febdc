// Stands in for Chaoxing's SDK base fragment (com.chaoxing.core.DefaultFragment): a RoboGuice support
// fragment that the host activity asks about the Back key.
package com.chaoxing.core;

import roboguice.fragment.RoboFragment;

public class DefaultFragment extends RoboFragment {

	/** Whether the fragment has a step of its own to go back to. */
	public boolean canGoBack() {
		return false;
	}

	/** Back with nothing of its own to go back to: close the host screen. */
	public void onBackPressed() {
		getActivity().finish();
	}
}
