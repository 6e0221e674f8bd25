// Stand-in for the waterfall sample's RoundedCornersImageView (com.dodowaterfall.widget).
package com.dodowaterfall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose picture is drawn with rounded corners (6dp). */
public class RoundedCornersImageView extends ImageView {
	private final Path mClip = new Path();
	private final RectF mBounds = new RectF();

	public RoundedCornersImageView(Context context) {
		super(context);
	}

	public RoundedCornersImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = 6 * getResources().getDisplayMetrics().density;
		mBounds.set(0, 0, getWidth(), getHeight());
		mClip.reset();
		mClip.addRoundRect(mBounds, radius, radius, Path.Direction.CW);
		int saved = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
