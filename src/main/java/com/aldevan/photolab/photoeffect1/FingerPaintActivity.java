/*
 * Decodes the file into one mutable bitmap with a Canvas bound to it, both ready in onCreate
 * before any touch comes. onTouch maps each touch into bitmap pixels and draws a line from the
 * previous point to the new one, so strokes land on the image itself and not on its scaled view.
 * onClick compresses that same bitmap over the source file and passes its path back to the editor.
 */
package com.aldevan.photolab.photoeffect1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Paint screen: finger strokes paint in red on the image named by "ImageUri"; Done writes it back
 * to that file and opens it in the editing screen again.
 */
public class FingerPaintActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	private String imagePath;
	private Bitmap bitmap;
	private Canvas canvas;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ImageView imageView;
	private float lastX, lastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_screen);
		imagePath = getIntent().getStringExtra("ImageUri");
		// The decoded bitmap is copied as ARGB_8888 with the mutable flag set, because a Canvas
		// can only draw into a mutable bitmap.
		bitmap = BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.ARGB_8888, true);
		canvas = new Canvas(bitmap);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(12);
		paint.setStrokeCap(Paint.Cap.ROUND);
		imageView = (ImageView) findViewById(R.id.image);
		imageView.setImageBitmap(bitmap);
		imageView.setOnTouchListener(this);
		Button done = (Button) findViewById(R.id.action);
		done.setText("Done");
		done.setOnClickListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// From the view's coordinates to the bitmap's.
		float[] point = { event.getX(), event.getY() };
		Matrix inverse = new Matrix();
		imageView.getImageMatrix().invert(inverse);
		// Inverting the image matrix undoes the view's fit scale and offset; if the image is shown
		// at half size with no offset, a touch at view x 50 maps to bitmap x 100.
		inverse.mapPoints(point);
		// Only moves draw; a down just records its point below, so each new stroke starts where
		// the finger lands and does not join the last one.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			canvas.drawLine(lastX, lastY, point[0], point[1], paint);
			imageView.invalidate();
		}
		lastX = point[0];
		lastY = point[1];
		return true;
	}

	@Override
	public void onClick(View v) {
		try {
			FileOutputStream out = new FileOutputStream(imagePath);
			// Quality 90 JPEG is lossy, so the file written back differs slightly from the bitmap
			// drawn.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("ImageUri", imagePath);
		startActivity(intent);
		finish();
	}
}
