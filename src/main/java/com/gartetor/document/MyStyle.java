package com.gartetor.document;

import com.belvoro.R;

/** The user's colour style for the subscription screen (saved in RssSharedData). */
public class MyStyle {

	public static final int[] COLOR_RES_IDS = { R.color.style_blue, R.color.style_green, R.color.style_orange,
			R.color.style_red };

	public static int MY_STYLE = 0;

	public static int getColorResId() {
		return COLOR_RES_IDS[Math.abs(MY_STYLE) % COLOR_RES_IDS.length];
	}
}
