/*
 * Turns the single row inside a horizontal scroll view into a single-choice bar. After inflation,
 * every item in the row sends its clicks here. onClick, whether reached by a touch or through
 * initSelectedItem, first repaints which item is selected, then calls the listener's OnClick and
 * then moveAnimationOver.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/** The channel bar: one scrollable row of items; a click selects an item and tells the listener. */
public class SelectBar extends HorizontalScrollView implements View.OnClickListener {
	private static final int SELECTED_COLOR = 0xFFDDDDDD;
	private SelectedViewOnClickListener listener;

	public interface SelectedViewOnClickListener {
		void OnClick(View view);

		void moveAnimationOver();
	}

	public SelectBar(Context context) {
		super(context);
	}

	public SelectBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Assumes the scroll view's only child is a ViewGroup row. The first item is marked
		// selected without telling the listener, which may not be set yet.
		ViewGroup row = (ViewGroup) getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++) {
			row.getChildAt(i).setOnClickListener(this);
		}
		markSelected(row.getChildAt(0));
	}

	public void setSelectedViewOnClickListener(SelectedViewOnClickListener listener) {
		this.listener = listener;
	}

	/** Selects the item at this position as a click on it would. */
	public void initSelectedItem(int index) {
		// For an out-of-range index getChildAt gives null, so nothing changes and the listener is
		// not called.
		View item = ((ViewGroup) getChildAt(0)).getChildAt(index);
		if (item != null) {
			onClick(item);
		}
	}

	public void onClick(View view) {
		markSelected(view);
		if (listener != null) {
			listener.OnClick(view);
			listener.moveAnimationOver();
		}
	}

	private void markSelected(View selected) {
		ViewGroup row = (ViewGroup) getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++) {
			View item = row.getChildAt(i);
			item.setSelected(item == selected);
			item.setBackgroundColor(item == selected ? SELECTED_COLOR : Color.TRANSPARENT);
		}
	}
}
