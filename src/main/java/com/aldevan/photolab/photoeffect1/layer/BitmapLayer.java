package com.aldevan.photolab.photoeffect1.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A layer made of one bitmap: a sticker, or the text overlay.
 */
public class BitmapLayer extends Layer {

	private final Bitmap bitmap;

	public BitmapLayer(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return bitmap.getHeight();
	}

	@Override
	protected void drawCentered(Canvas canvas) {
		canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, null);
	}
}
