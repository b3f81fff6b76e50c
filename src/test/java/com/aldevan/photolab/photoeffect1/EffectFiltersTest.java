/*
 * Runs each filter on a 32 x 32 bitmap of one colour with a single odd pixel at (1, 1), checks
 * chosen pixels against values worked out by hand, and finally checks that the source was not
 * changed.
 */
package com.aldevan.photolab.photoeffect1;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectFiltersTest {

	private static void assertColor(int expected, Bitmap bitmap, int x, int y) {
		int actual = bitmap.getPixel(x, y);
		// Each channel may be off by one, which allows for rounding when drawing through a colour
		// matrix.
		assertEquals(Color.alpha(expected), Color.alpha(actual), 1);
		assertEquals(Color.red(expected), Color.red(actual), 1);
		assertEquals(Color.green(expected), Color.green(actual), 1);
		assertEquals(Color.blue(expected), Color.blue(actual), 1);
	}

	@Test
	public void kernelsChannelsAndClampsFollowTheirRulesAndLeaveTheInput() {
		Bitmap src = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.rgb(100, 150, 200));
		src.setPixel(1, 1, Color.rgb(10, 250, 40));

		// 3x3 kernels, with edge pixels repeated outward.
		assertColor(Color.rgb(90, 161, 182), EffectFilters.smooth(src), 1, 1);
		assertColor(Color.rgb(0, 255, 0), EffectFilters.meanRemoval(src), 1, 1);
		assertColor(Color.rgb(128, 128, 128), EffectFilters.emboss(src), 1, 1);
		// At the corner the clamped neighbourhood holds the odd pixel at weight 1 and normal
		// pixels whose weights sum to -1: red is -100 + 10 + 128 = 38, and blue is -200 + 40 + 128
		// = -32, which clamps to 0.
		assertColor(Color.rgb(38, 228, 0), EffectFilters.emboss(src), 0, 0);
		assertColor(Color.rgb(128, 128, 128), EffectFilters.engrave(src), 5, 5);

		// Channels, steps and clamps.
		assertColor(Color.rgb(155, 105, 55), EffectFilters.invert(src), 0, 0);
		assertColor(Color.rgb(50, 255, 80), EffectFilters.brightness(src), 1, 1);
		// On the odd pixel, 10 × 1.5 − 64 = −49 clamps to 0 and 250 × 1.5 − 64 = 311 clamps to
		// 255.
		assertColor(Color.rgb(0, 255, 0), EffectFilters.contrast(src), 1, 1);
		assertColor(Color.rgb(100, 150, 0), EffectFilters.shading(src, Color.YELLOW), 0, 0);
		assertColor(Color.rgb(96, 128, 192), EffectFilters.colorDepth32(src), 0, 0);
		assertColor(Color.rgb(143, 143, 143), EffectFilters.grayscale(src), 0, 0);
		// The grey level 143 scaled by 1.5, 0.6 and 0.12 gives 214.5, 85.8 and 17.2, each within
		// one of the expected values.
		assertColor(Color.rgb(214, 86, 17), EffectFilters.sepiaTone(src, 1.5, 0.6, 0.12), 0, 0);
		Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		assertColor(Color.YELLOW, EffectFilters.tint(red), 0, 0);

		// Corners rounded off.
		assertColor(Color.TRANSPARENT, EffectFilters.roundCorner(src), 0, 0);
		assertColor(Color.rgb(100, 150, 200), EffectFilters.roundCorner(src), 16, 0);

		assertColor(Color.rgb(152, 190, 223), EffectFilters.gamma(src), 0, 0);
		assertColor(Color.rgb(10, 250, 40), src, 1, 1);
		assertColor(Color.rgb(100, 150, 200), src, 0, 1);
	}
}
