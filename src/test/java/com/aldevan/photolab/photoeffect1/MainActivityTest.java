package com.aldevan.photolab.photoeffect1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import com.aldevan.photolab.photoeffect1.layer.Layer;
import com.aldevan.photolab.photoeffect1.text.TextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executors;

/**
 * The jobs of the editing screen, each from the app's start. Run with -Dphoto=FILE, the start test
 * opens that photo and writes the editing screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * A 200 x 100 photo, green above and blue below.
	 */
	private static File photo() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(0, 160, 0));
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(bitmap).drawRect(0, 50, 200, 100, blue);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Launches the app, answers its photo request with photo, and opens the editing screen.
	 */
	private static MainActivity start(File photo) {
		StartActivity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(launcher);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(launcher.isFinishing());
		return Robolectric.buildActivity(MainActivity.class, shadow.getNextStartedActivity())
				.setup().get();
	}

	private static Bitmap shown(Activity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void startOpensPickedPhotoWithPreviews() throws Exception {
		String picked = System.getProperty("photo");
		File photo = picked != null ? new File(picked) : photo();
		MainActivity main = start(photo);
		Bitmap original = android.graphics.BitmapFactory.decodeFile(photo.getPath());
		Bitmap shown = shown(main, R.id.mainPhoto);
		assertEquals(original.getWidth(), shown.getWidth());
		assertEquals(Color.green(original.getPixel(10, 10)), Color.green(shown.getPixel(10, 10)), 3);
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.horizontalScrollView))
				.getChildAt(0);
		assertEquals(21, strip.getChildCount());
		for (int i = 0; i < strip.getChildCount(); i++) {
			assertEquals(90, shown(main, strip.getChildAt(i).getId()).getWidth());
		}
		View screen = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
