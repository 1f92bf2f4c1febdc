/*
 * A radio button that can draw a badge: a red filled circle near its top-right corner with
 * centered white text, shown only while the icon string is non-empty. Both paints are built once
 * in init, onDraw paints the badge over the normal button, and setIconString redraws only when the
 * text really changes.
 */
package com.belvoro.changli.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.gartetor.util.DisplayUtil;

public class MainBottomRadioButton extends RadioButton {
	private Paint bgPaint;
	private Paint textPaint;
	private Rect textBounds = new Rect();
	private String iconString;

	public MainBottomRadioButton(Context context) {
		super(context);
		init(context);
	}

	public MainBottomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		bgPaint = new Paint();
		textPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(0xffe53434);
		bgPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(DisplayUtil.sp2px(context, 10));
		textPaint.setColor(0xffffffff);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!TextUtils.isEmpty(iconString)) {
			// The circle center sits 25dp in from the right edge and 10dp down, with an 8dp
			// radius; for example, at density 2 on a 100px-wide button it is (50, 20) with radius
			// 16px.
			int x = getWidth() - DisplayUtil.dp2px(getContext(), 25);
			int y = DisplayUtil.dp2px(getContext(), 10);
			canvas.drawCircle(x, y, DisplayUtil.dp2px(getContext(), 8), bgPaint);
			textPaint.getTextBounds(iconString, 0, iconString.length(),
					textBounds);
			// The CENTER alignment centers the text horizontally on x, and shifting the baseline
			// down by half the text height roughly centers it vertically.
			int textHeight = textBounds.bottom - textBounds.top;
			canvas.drawText(iconString, x, y + textHeight / 2, textPaint);
		}
	}

	public void setIconString(String string) {
		boolean changed = false;
		// The comparison is null-aware: null to null counts as no change. postInvalidate allows
		// the call from a non-UI thread.
		if (iconString == null) {
			changed = (string != null);
		} else {
			changed = !iconString.equals(string);
		}
		if (changed) {
			iconString = string;
			postInvalidate();
		}
	}
}
