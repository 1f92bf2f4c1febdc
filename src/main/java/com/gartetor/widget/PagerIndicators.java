/*
 * Lays out a centred row of dot views, one added per addPage call, and remembers one index as
 * selected. Every change recolours all dots, so a selected index set before its dot exists takes
 * effect once that dot is added. Tapping a dot notifies the listener before and after the
 * selection moves, and only when the listener's total says that page exists. Colours follow child
 * position while taps use the page given to addPage, so addPage must be called in page order.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartetor.util.DisplayUtil;

/** A row of dots, one per page; the current page's dot is coloured, tapping a dot selects its page. */
public class PagerIndicators extends LinearLayout {

	public interface PagerIndicatorsListener {
		void onIndicatorSelected(int page);

		void onIndicatorSelectEnd(int page);

		int getTotalPage();
	}

	/**
	 * Half-transparent grey for every unselected dot.
	 */
	private static final int NORMAL_COLOR = Color.argb(0x80, 0x99, 0x99, 0x99);
	private int selectedColor = Color.WHITE;
	/**
	 * Child index of the coloured dot; it is not checked against the dot count, so an out-of-range
	 * value leaves every dot grey.
	 */
	private int selectedPage;
	private PagerIndicatorsListener listener;

	public PagerIndicators(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public PagerIndicators(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setPagerIndicatorsListener(PagerIndicatorsListener listener) {
		this.listener = listener;
	}

	public void addPage(final int page) {
		// Each dot gets its own drawable, so refresh can recolour one without changing the others.
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		int size = DisplayUtil.dp2px(getContext(), 7);
		dot.setSize(size, size);
		ImageView iv = new ImageView(getContext());
		iv.setImageDrawable(dot);
		int pad = DisplayUtil.dp2px(getContext(), 4);
		iv.setPadding(pad, pad, pad, pad);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener taps do nothing, and a dot whose page is at or beyond
				// getTotalPage does nothing either.
				if (listener != null && page < listener.getTotalPage()) {
					listener.onIndicatorSelected(page);
					setSelectedIndicator(page);
					listener.onIndicatorSelectEnd(page);
				}
			}
		});
		addView(iv);
		refresh();
	}

	/**
	 * Removes the dots but keeps selectedPage, so the next dots added are coloured by the old
	 * index.
	 */
	public void clear() {
		removeAllViews();
	}

	public void setSelectedIndicator(int page) {
		selectedPage = page;
		refresh();
	}

	public void setSelectedColor(int color) {
		selectedColor = color;
		refresh();
	}

	private void refresh() {
		for (int i = 0; i < getChildCount(); i++) {
			// Assumes every child is an ImageView with a GradientDrawable, as addPage creates
			// them.
			GradientDrawable dot = (GradientDrawable) ((ImageView) getChildAt(i)).getDrawable();
			dot.setColor(i == selectedPage ? selectedColor : NORMAL_COLOR);
		}
	}
}
