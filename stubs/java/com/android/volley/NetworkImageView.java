// Stand-in for the Volley fork's com.android.volley.NetworkImageView (not served by any registry): the toolbox view, drawn round-cornered or as a circle on request.
package com.android.volley;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {
	private boolean round, circle;
	private final Path clip = new Path();

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRound(boolean round) {
		this.round = round;
		invalidate();
	}

	public void setCircle(boolean circle) {
		this.circle = circle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (round || circle) {
			float w = getWidth(), h = getHeight();
			clip.reset();
			if (circle) {
				clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
			} else {
				clip.addRoundRect(0, 0, w, h, w / 8, h / 8, Path.Direction.CW);
			}
			canvas.clipPath(clip);
		}
		super.onDraw(canvas);
	}
}
