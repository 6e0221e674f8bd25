// Stand-in for the waterfall sample's CircularScaleImageView (com.dodowaterfall.widget).
package com.dodowaterfall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/** A ScaleImageView whose picture is drawn clipped to the largest centred circle. */
public class CircularScaleImageView extends ScaleImageView {
	private final Path mClip = new Path();

	public CircularScaleImageView(Context context) {
		super(context);
	}

	public CircularScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClip.reset();
		mClip.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		int saved = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
