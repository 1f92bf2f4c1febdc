/*
 * Builds tiles for a paged grid of subscribed channels. Each tile shows the channel's cover file
 * and name, and the list may end with one null entry that draws as the "add" tile. getDataCount
 * leaves that entry out, and exchange keeps it last while it reorders real channels and writes
 * their uuids to the collections DAO. Covers are decoded only for the page being shown, and
 * releaseViewResources swaps them back to the default icon when a tile leaves the page.
 */
package com.gartetor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvoro.R;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.MyStyle;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.widget.ScrollPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The tiles of the subscription grid: each channel's cover and name; a trailing null is the add tile. */
public class SubscriptionScrollPagerAdapter extends ScrollPagerAdapter {

	public interface OnItemDeleteListener {
		void onDelete(RssChannelInfo channelInfo, int position);
	}

	private Context context;
	/**
	 * The caller's list, reordered in place by exchange. Only its last entry may be null.
	 */
	private ArrayList<RssChannelInfo> channelList;
	private boolean editMode;
	private boolean backgroundRandom;
	private SqliteCollectionsDao collectionsDao;
	private OnItemDeleteListener onItemDeleteListener;

	public SubscriptionScrollPagerAdapter(Context context, ArrayList<RssChannelInfo> channelList) {
		this.context = context;
		this.channelList = channelList;
	}

	/** true: each tile gets a style colour picked by its channel id; false: all tiles get the user's style colour. */
	public void setBackgroundRandom(boolean backgroundRandom) {
		this.backgroundRandom = backgroundRandom;
	}

	/** Where a drag's new order is saved. */
	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}

	public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
		this.onItemDeleteListener = onItemDeleteListener;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public boolean isEditMode() {
		return editMode;
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public int getDataCount() {
		int count = channelList.size();
		// With [a, b, null] the count is 3 and the data count is 2; an empty list gives 0 for
		// both.
		return count > 0 && channelList.get(count - 1) == null ? count - 1 : count;
	}

	@Override
	public View getView(final int position, View convertView, boolean isCurrentPage) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.subscription_item, null);
		}
		ImageView ivCover = (ImageView) view.findViewById(R.id.ivCover);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		ImageView ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
		final RssChannelInfo channelInfo = channelList.get(position);
		// Defaults to the user's style colour. Add tiles always keep it.
		int colorResId = MyStyle.getColorResId();
		if (channelInfo == null) {
			ivCover.setImageResource(R.drawable.subscription_add);
			tvName.setText(R.string.subscription_add);
			ivDelete.setVisibility(View.GONE);
		} else {
			if (backgroundRandom) {
				// hashCode can be negative, so the remainder can be too; for example, -7 % 5 is
				// -2, and abs gives index 2, which is always within the array.
				colorResId = MyStyle.COLOR_RES_IDS[Math.abs(channelInfo.getUuid().hashCode() % MyStyle.COLOR_RES_IDS.length)];
			}
			// Only tiles on the current page decode their cover bitmap.
			setCover(ivCover, channelInfo, isCurrentPage);
			tvName.setText(channelInfo.getChannel());
			ivDelete.setVisibility(editMode ? View.VISIBLE : View.GONE);
			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// editMode is checked again at click time because the view and its listener
					// outlive changes to edit mode.
					if (editMode && onItemDeleteListener != null) {
						onItemDeleteListener.onDelete(channelInfo, position);
					}
				}
			});
		}
		view.setBackgroundColor(context.getResources().getColor(colorResId));
		return view;
	}

	private void setCover(ImageView ivCover, RssChannelInfo channelInfo, boolean load) {
		Bitmap cover = null;
		String path = ResourcePathGenerator.getLocalSiteCoverPath(channelInfo.getUuid());
		// Falls back to the default icon when loading is off, the path is null or the file does
		// not exist, and also when decoding fails.
		if (load && path != null && new File(path).isFile()) {
			cover = BitmapFactory.decodeFile(path);
		}
		if (cover != null) {
			ivCover.setImageBitmap(cover);
		} else {
			ivCover.setImageResource(R.drawable.icon_default_webapp);
		}
	}

	/** Drops the cover bitmap of a tile that left the shown page. */
	@Override
	public void releaseViewResources(int position, View view) {
		// The add tile keeps its own image.
		if (channelList.get(position) != null) {
			((ImageView) view.findViewById(R.id.ivCover)).setImageResource(R.drawable.icon_default_webapp);
		}
	}

	/** Moves the dragged channel to the drop place (the add tile stays last) and saves the new order. */
	@Override
	public void exchange(int fromPosition, int toPosition) {
		int dataCount = getDataCount();
		// A drop on the add tile or beyond it lands on the last channel. For example, with 3
		// channels, toPosition 5 becomes 2.
		toPosition = Math.min(toPosition, dataCount - 1);
		// With no channels, toPosition is clamped to -1, so this returns.
		if (fromPosition < 0 || fromPosition >= dataCount || toPosition < 0 || fromPosition == toPosition) {
			return;
		}
		// Remove-then-insert shifts the items in between. For example, moving 0 to 2 turns [a, b,
		// c, null] into [b, c, a, null].
		channelList.add(toPosition, channelList.remove(fromPosition));
		if (collectionsDao != null) {
			List<String> siteIds = new ArrayList<String>();
			// Stops before the trailing null add tile, so getUuid is only called on real channels.
			for (int i = 0; i < dataCount; i++) {
				siteIds.add(channelList.get(i).getUuid());
			}
			// The order is saved under the signed-in school id and username.
			collectionsDao.updateOrder(siteIds, SaveLoginInfo.getSchoolId(context), SaveLoginInfo.getUsername(context));
		}
	}
}
