package com.gartetor.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

/** Supplies the cells of a ScrollPager and tells it when they change. */
public abstract class ScrollPagerAdapter {
	private final DataSetObservable observable = new DataSetObservable();

	/** All cells, including cells that are not data (such as an "add" cell). */
	public abstract int getCount();

	/** The cells that hold data and may be dragged. */
	public abstract int getDataCount();

	/** isCurrentPage: the cell is on the shown page, so it may load its resources. */
	public abstract View getView(int position, View convertView, boolean isCurrentPage);

	public abstract void releaseViewResources(int position, View view);

	/** Moves the item at fromPosition to toPosition after a drag. */
	public abstract void exchange(int fromPosition, int toPosition);

	public abstract boolean isEditMode();

	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	public void notifyDataSetChanged() {
		observable.notifyChanged();
	}
}
