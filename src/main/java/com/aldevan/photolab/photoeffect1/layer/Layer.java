package com.aldevan.photolab.photoeffect1.layer;

import android.graphics.Canvas;

/**
 * Something PhotoSortrView shows over the photo, placed by its centre and scaled around it. A
 * layer that is not placed is put in the middle at its own size when it is next drawn.
 */
public abstract class Layer {

	public float centerX, centerY, scale = 1;
	public boolean placed;

	public abstract int getWidth();

	public abstract int getHeight();

	/**
	 * Draws the layer at its own size around (0, 0).
	 */
	protected abstract void drawCentered(Canvas canvas);

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.scale(scale, scale);
		drawCentered(canvas);
		canvas.restore();
	}

	public boolean contains(float x, float y) {
		return Math.abs(x - centerX) * 2 <= getWidth() * scale
				&& Math.abs(y - centerY) * 2 <= getHeight() * scale;
	}
}
