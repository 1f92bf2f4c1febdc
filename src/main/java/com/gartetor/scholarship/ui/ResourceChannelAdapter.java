/*
 * List adapter over maps that each hold a BookInfo under "hotBook". setType picks which fields
 * fill a row: journals show magid and period, newspapers show npid and period, and other channels
 * show dxid and author. The chosen id locates the cover saved on external storage through
 * ResourcePathGenerator. setCover is shared with the video adapter.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvoro.R;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.document.BookInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/** The hot list of the book, journal or newspaper channel: cover, title, and author (book) or period. */
public class ResourceChannelAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected ArrayList<Map<String, Object>> list;
	/**
	 * Starts as the first channel value, so rows show book fields until setType is called. getView
	 * reads it on every call, so a change shows once the rows are redrawn.
	 */
	private int type = ScholarshipConfig.resourceChannelItem[0];

	public ResourceChannelAdapter(Context context, ArrayList<Map<String, Object>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setType(int channel) {
		type = channel;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each call sets every view, including the cover; otherwise a
		// previous row's picture would remain.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.resource_channel_item, parent, false);
		}
		// The key matches the one JsonParser puts in each row's map.
		BookInfo book = (BookInfo) list.get(position).get("hotBook");
		String id;
		String info;
		if (type == ScholarshipConfig.resourceChannelItem[2]) {
			id = book.getMagid();
			info = book.getPeriod();
		} else if (type == ScholarshipConfig.resourceChannelItem[3]) {
			id = book.getNpid();
			info = book.getPeriod();
		} else {
			id = book.getDxid();
			info = book.getAuthor();
		}
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(book.getTitle());
		((TextView) convertView.findViewById(R.id.tvInfo)).setText(info);
		setCover((ImageView) convertView.findViewById(R.id.ivCover), id);
		return convertView;
	}

	/** Shows the saved cover of the resource id, or the placeholder while there is none. */
	static void setCover(ImageView ivCover, String id) {
		String path = ResourcePathGenerator.getLocalResourceCoverPath(id);
		Bitmap bitmap = null;
		// A null path (empty id), a missing file or an undecodable file all leave bitmap null and
		// fall through to the placeholder.
		if (path != null && new File(path).exists()) {
			bitmap = BitmapFactory.decodeFile(path);
		}
		if (bitmap != null) {
			ivCover.setImageBitmap(bitmap);
		} else {
			ivCover.setImageResource(R.drawable.icon_default_webapp);
		}
	}
}
