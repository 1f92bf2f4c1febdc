package com.gartetor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.gartetor.util.DisplayUtil;

/**
 * An image button that writes its content description over a placeholder image (any image that is not a bitmap), so
 * that the placeholder still says what the button does.
 */
public class LabeledImageButton extends ImageButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LabeledImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(DisplayUtil.sp2px(context, 11));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A BitmapDrawable means the real image has loaded, so no label is drawn over it.
		if (getContentDescription() != null && getDrawable() != null && !(getDrawable() instanceof BitmapDrawable)) {
			canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
					(getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
		}
	}
}
