/*
 * Reuses the channel adapter's inflater, list and row layout, but reads a VideoSeriesInfo under
 * "videoInfo" from each map and ignores the type set through setType.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvoro.R;
import com.chaoxing.video.document.VideoSeriesInfo;

import java.util.ArrayList;
import java.util.Map;

/** The video series list: cover, title and speaker. */
public class VideoSearchResultAdapter extends ResourceChannelAdapter {

	public VideoSearchResultAdapter(Context context, ArrayList<Map<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.resource_channel_item, parent, false);
		}
		VideoSeriesInfo video = (VideoSeriesInfo) list.get(position).get("videoInfo");
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(video.getTitle());
		((TextView) convertView.findViewById(R.id.tvInfo)).setText(video.getSpeaker());
		// The series id names the cover file, so video covers use the same covers folder and
		// placeholder as book covers.
		ResourceChannelAdapter.setCover((ImageView) convertView.findViewById(R.id.ivCover), video.getSerid());
		return convertView;
	}
}
