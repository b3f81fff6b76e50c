package com.aldevan.photolab.photoeffect1.multitouch.photosortr;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.aldevan.photolab.photoeffect1.layer.Layer;

import java.util.ArrayList;

/**
 * Draws the layers over the photo, the last one on top. One finger drags the layer under it, two
 * fingers pinch it larger or smaller, and the D-pad centre key puts a layer back in the middle at
 * its own size.
 */
public class PhotoSortrView extends View {

	private ArrayList<Layer> layers = new ArrayList<Layer>();
	/**
	 * The layer last touched, which drags and pinches move.
	 */
	private Layer active;
	private float lastX, lastY;
	private final ScaleGestureDetector scaleDetector;

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						active.scale *= detector.getScaleFactor();
						invalidate();
						return true;
					}
				});
	}

	/**
	 * Shows the given list, which the caller keeps and adds to; a layer not placed yet starts in
	 * the middle.
	 */
	public void setLayers(Context context, ArrayList<Layer> layers) {
		this.layers = layers;
		for (Layer layer : layers) {
			if (!layer.placed) {
				place(layer);
			}
		}
	}

	/**
	 * Puts the layer last touched, or else the last added, back in the middle at its own size.
	 */
	public void onCenterKeyPressed() {
		Layer layer = active;
		if (layer == null && !layers.isEmpty()) {
			layer = layers.get(layers.size() - 1);
		}
		if (layer != null) {
			place(layer);
			invalidate();
		}
	}

	private void place(Layer layer) {
		layer.centerX = getWidth() / 2f;
		layer.centerY = getHeight() / 2f;
		layer.scale = 1;
		layer.placed = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Layer layer : layers) {
			layer.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			Layer touched = null;
			for (Layer layer : layers) {
				if (layer.contains(event.getX(), event.getY())) {
					touched = layer;
				}
			}
			if (touched == null) {
				return false;
			}
			active = touched;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1) {
				active.centerX += event.getX() - lastX;
				active.centerY += event.getY() - lastY;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Carry on dragging with the finger that stays down.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			return scaleDetector.onTouchEvent(event);
		}
		lastX = event.getX();
		lastY = event.getY();
		return scaleDetector.onTouchEvent(event);
	}
}
