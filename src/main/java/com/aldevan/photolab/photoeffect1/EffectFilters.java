package com.aldevan.photolab.photoeffect1;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.Random;

/**
 * The photo filters behind the previews. Each returns a new bitmap of the same size and leaves its
 * input as it was; where the caller passes no strength, each uses one fixed strength.
 */
public class EffectFilters {

	private static final Random random = new Random();

	private interface PixelFilter {
		int apply(int pixel);
	}

	public static Bitmap smooth(Bitmap src) {
		return kernel(src, new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1 }, 9, 0);
	}

	public static Bitmap meanRemoval(Bitmap src) {
		return kernel(src, new int[] { -1, -1, -1, -1, 9, -1, -1, -1, -1 }, 1, 0);
	}

	public static Bitmap emboss(Bitmap src) {
		return kernel(src, new int[] { -1, -1, 0, -1, 0, 1, 0, 1, 1 }, 1, 128);
	}

	public static Bitmap engrave(Bitmap src) {
		return kernel(src, new int[] { -2, 0, 0, 0, 2, 0, 0, 0, 0 }, 1, 128);
	}

	public static Bitmap grayscale(Bitmap src) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		return matrix(src, matrix);
	}

	public static Bitmap saturation(Bitmap src) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(1.6f);
		return matrix(src, matrix);
	}

	/**
	 * Each pixel's grey level times the given factor per channel.
	 */
	public static Bitmap sepiaTone(Bitmap src, double red, double green, double blue) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrix tone = new ColorMatrix();
		tone.setScale((float) red, (float) green, (float) blue, 1);
		matrix.postConcat(tone);
		return matrix(src, matrix);
	}

	public static Bitmap brightness(Bitmap src) {
		return linear(src, 1, 40);
	}

	public static Bitmap contrast(Bitmap src) {
		return linear(src, 1.5f, -64);
	}

	public static Bitmap invert(Bitmap src) {
		return linear(src, -1, 255);
	}

	public static Bitmap gamma(Bitmap src) {
		final int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			table[i] = (int) Math.round(255 * Math.pow(i / 255.0, 1 / 1.8));
		}
		return pixels(src, p -> Color.argb(Color.alpha(p), table[Color.red(p)],
				table[Color.green(p)], table[Color.blue(p)]));
	}

	/**
	 * Turns every pixel's hue by 60 degrees.
	 */
	public static Bitmap tint(Bitmap src) {
		final float[] hsv = new float[3];
		return pixels(src, p -> {
			Color.colorToHSV(p, hsv);
			hsv[0] = (hsv[0] + 60) % 360;
			return Color.HSVToColor(Color.alpha(p), hsv);
		});
	}

	/**
	 * Keeps what color has of each pixel.
	 */
	public static Bitmap shading(Bitmap src, final int color) {
		return pixels(src, p -> p & color);
	}

	public static Bitmap colorDepth32(Bitmap src) {
		return pixels(src, p -> p & 0xFFE0E0E0);
	}

	/**
	 * About one pixel in 20 is lightened by a random grey.
	 */
	public static Bitmap flea(Bitmap src) {
		return pixels(src, p -> random.nextInt(20) == 0
				? p | 0x010101 * (128 + random.nextInt(128)) : p);
	}

	/**
	 * A pixel whose grey level is under a random threshold below 128 turns black.
	 */
	public static Bitmap black(Bitmap src) {
		return pixels(src, p -> (Color.red(p) + Color.green(p) + Color.blue(p)) / 3
				< random.nextInt(128) ? Color.BLACK : p);
	}

	/**
	 * Clear outside a rectangle whose corners are rounded by an eighth of the shorter side.
	 */
	public static Bitmap roundCorner(Bitmap src) {
		int width = src.getWidth(), height = src.getHeight();
		float radius = Math.min(width, height) / 8f;
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		return result;
	}

	/**
	 * Each colour channel c becomes c * scale + shift.
	 */
	private static Bitmap linear(Bitmap src, float scale, float shift) {
		return matrix(src, new ColorMatrix(new float[] { scale, 0, 0, 0, shift, 0, scale, 0, 0,
				shift, 0, 0, scale, 0, shift, 0, 0, 0, 1, 0 }));
	}

	/**
	 * Draws src through a colour matrix, which keeps each channel within 0..255.
	 */
	private static Bitmap matrix(Bitmap src, ColorMatrix matrix) {
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(result).drawBitmap(src, 0, 0, paint);
		return result;
	}

	private static Bitmap pixels(Bitmap src, PixelFilter filter) {
		int width = src.getWidth(), height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = filter.apply(pixels[i]);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Sums each colour channel over the 3x3 neighbourhood weighted by weights (edges repeat
	 * outward), divides by divisor, adds offset and keeps the result within 0..255. Alpha is kept.
	 */
	private static Bitmap kernel(Bitmap src, int[] weights, int divisor, int offset) {
		int width = src.getWidth(), height = src.getHeight();
		int[] in = new int[width * height], out = new int[width * height];
		src.getPixels(in, 0, width, 0, 0, width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int red = 0, green = 0, blue = 0;
				for (int k = 0; k < 9; k++) {
					int p = in[clamp(y + k / 3 - 1, height - 1) * width
							+ clamp(x + k % 3 - 1, width - 1)];
					red += weights[k] * Color.red(p);
					green += weights[k] * Color.green(p);
					blue += weights[k] * Color.blue(p);
				}
				out[y * width + x] = Color.argb(Color.alpha(in[y * width + x]),
						clamp(red / divisor + offset, 255), clamp(green / divisor + offset, 255),
						clamp(blue / divisor + offset, 255));
			}
		}
		return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int value, int max) {
		return Math.max(0, Math.min(value, max));
	}
}
