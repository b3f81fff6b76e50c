/*
 * Drives the app through Robolectric the way a user would. Each test answers StartActivity's pick
 * request with a generated photo, works the editing screen by clicks, gallery picks, touches and
 * key events, and follows the intents it starts into the paint, text and share screens. The
 * helpers build synthetic touches and read back the bitmaps or resource ids that the image views
 * end up showing.
 */
package com.aldevan.photolab.photoeffect1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The jobs of the editing screen, each from the app's start. Run with -Dphoto=FILE, the start test
 * opens that photo and writes the editing screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Each test starts as a new app process would: storage mounted, as on a phone, and no layers.
	 */
	@Before
	public void newProcess() {
		// Storage is reported as mounted because the save test expects its file in external
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The layer list is static and outlives a single test, so without this the stickers and
		// text from an earlier test would still be there.
		MainActivity.layers.clear();
	}

	/**
	 * A 200 x 100 photo, green above and blue below.
	 */
	private static File photo() throws Exception {
		// Flat halves keep the checks simple: any pixel at y 5 is green, and the middle row, y 50,
		// is the first row of the blue half.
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
	private static ActivityController<MainActivity> start(File photo) {
		// setup() takes the launcher through create, start and resume, so its pick request has
		// already gone out.
		StartActivity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(launcher);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Answering with a file Uri lets StartActivity copy the photo; the launcher is then
		// expected to finish, and the editor intent it started is the next one taken.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(launcher.isFinishing());
		return Robolectric.buildActivity(MainActivity.class, shadow.getNextStartedActivity())
				.setup();
	}

	/**
	 * Each call sends one single-finger event, so a gesture is built by calling it in order: down,
	 * moves, up.
	 */
	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/**
	 * Two fingers span apart around (x, y).
	 */
	private static void pinch(View view, int action, float x, float y, float span) {
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		// Pointer ids must differ, so the second finger gets id 1 and the first keeps 0.
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(),
				new MotionEvent.PointerCoords() };
		// Both fingers sit on one horizontal line, span apart, so the detector measures a span of
		// exactly span; going from 300 to 600 gives a scale factor of 2.
		at[0].x = x - span / 2;
		at[1].x = x + span / 2;
		at[0].y = at[1].y = y;
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2,
				fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void pick(Activity activity, int tab, int gallery, int position) {
		// The tab click shows that gallery's panel first, and the item click then acts as a tap at
		// that position, with the position also used as the item id.
		activity.findViewById(tab).performClick();
		((Gallery) activity.findViewById(gallery)).performItemClick(null, position, position);
	}

	private static int resourceOf(Activity activity, int id) {
		// Finds which drawable resource the image view was given, using Robolectric's record of
		// where the drawable was created from.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		// Draws the view into a new bitmap of its own size, so the test checks what would appear
		// on screen.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static Bitmap shown(Activity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void startOpensPickedPhotoWithPreviews() throws Exception {
		// Without -Dphoto the generated photo is used, so the test also runs with no setup.
		String picked = System.getProperty("photo");
		File photo = picked != null ? new File(picked) : photo();
		MainActivity main = start(photo).get();
		Bitmap original = BitmapFactory.decodeFile(photo.getPath());
		Bitmap shown = shown(main, R.id.mainPhoto);
		assertEquals(original.getWidth(), shown.getWidth());
		// Green may differ by 3 because the launcher stores the picked photo again as JPEG before
		// the editor shows it.
		assertEquals(Color.green(original.getPixel(10, 10)), Color.green(shown.getPixel(10, 10)), 3);
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.horizontalScrollView))
				.getChildAt(0);
		// The strip is expected to hold 21 previews, each 90 pixels wide whatever the photo size.
		assertEquals(21, strip.getChildCount());
		for (int i = 0; i < strip.getChildCount(); i++) {
			assertEquals(90, shown(main, strip.getChildAt(i).getId()).getWidth());
		}
		Bitmap picture = drawn(main.getWindow().getDecorView());
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void tappedPreviewReplacesPhotoWithItsFilter() throws Exception {
		MainActivity main = start(photo()).get();
		Bitmap original = shown(main, R.id.mainPhoto);
		// AsyncTask work then runs inline during performClick, but its result is still posted to
		// the main looper, so the dialog stays up until the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Twice: the filter runs on the original photo again instead of on its own result.
		for (int tap = 0; tap < 2; tap++) {
			main.findViewById(R.id.effect_invert).performClick();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			Bitmap result = shown(main, R.id.mainPhoto);
			assertEquals(original.getWidth(), result.getWidth());
			// The shown original is compared instead of 160, since the JPEG copy may not keep 160
			// exactly; green 160 should show as 95.
			assertEquals(255 - Color.green(original.getPixel(5, 5)), Color.green(result.getPixel(5, 5)));
		}
	}

	@Test
	public void tabShowsItsPanelAndHidesTheOthers() throws Exception {
		MainActivity main = start(photo()).get();
		// Tabs and panels pair by index, and after each click only the panel at the same index may
		// be visible.
		int[] tabs = { R.id.texture, R.id.frame, R.id.stickers, R.id.filter };
		int[] panels = { R.id.TextureScrollView, R.id.FrameScrollView, R.id.StickerScrollView,
				R.id.horizontalScrollView };
		for (int tab = 0; tab < tabs.length; tab++) {
			main.findViewById(tabs[tab]).performClick();
			for (int panel = 0; panel < panels.length; panel++) {
				assertEquals(tab == panel ? View.VISIBLE : View.GONE,
						main.findViewById(panels[panel]).getVisibility());
			}
		}
	}

	@Test
	public void galleriesLayTextureFrameAndStickerOverPhoto() throws Exception {
		MainActivity main = start(photo()).get();
		pick(main, R.id.texture, R.id.galleryTexture, 3);
		assertEquals(R.drawable.texture_3, resourceOf(main, R.id.textureImageview));
		// A texture is expected at 40 % opacity, and position 0 is expected to clear it with the
		// blank drawable.
		assertEquals(0.4f, main.findViewById(R.id.textureImageview).getAlpha(), 0.001);
		pick(main, R.id.texture, R.id.galleryTexture, 0);
		assertEquals(R.drawable.blank, resourceOf(main, R.id.textureImageview));
		pick(main, R.id.frame, R.id.galleryFrames, 35);
		assertEquals(R.drawable.pl_frame_35, resourceOf(main, R.id.frameImageview));
		pick(main, R.id.stickers, R.id.galleryStickers, 60);
		assertEquals(1, MainActivity.layers.size());

		Layer sticker = MainActivity.layers.get(0);
		View sorter = main.findViewById(R.id.photoSorter);
		float middle = sorter.getWidth() / 2f;
		// A new sticker is placed in the middle of the sorter view at its own size.
		assertEquals(middle, sticker.centerX, 0.5);
		float y = sorter.getHeight() / 2f;
		touch(sorter, MotionEvent.ACTION_DOWN, middle, y);
		// A 30 pixel move to the right shifts the sticker's centre by the same 30, because the
		// sorter adds each move's offset to the centre.
		touch(sorter, MotionEvent.ACTION_MOVE, middle + 30, y);
		touch(sorter, MotionEvent.ACTION_UP, middle + 30, y);
		assertEquals(middle + 30, sticker.centerX, 0.5);
		// Touching again makes the sticker the layer that the pinch scales; the down point only
		// has to fall inside it.
		touch(sorter, MotionEvent.ACTION_DOWN, middle + 10, y);
		// The second finger goes down at pointer index 1, which is carried in the action's pointer
		// index bits.
		pinch(sorter, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				middle + 30, y, 200);
		// The first move starts the pinch, the second one doubles the span.
		pinch(sorter, MotionEvent.ACTION_MOVE, middle + 30, y, 300);
		pinch(sorter, MotionEvent.ACTION_MOVE, middle + 30, y, 600);
		assertEquals(2, sticker.scale, 0.01);
		// The D-pad centre key is expected to reach the sorter and undo both the drag and the
		// pinch.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(middle, sticker.centerX, 0.5);
		assertEquals(1, sticker.scale, 0.01);
	}

	@Test
	public void typedTextComesBackAsLayerInChosenColourAndEmptyTextAddsNone() throws Exception {
		MainActivity main = start(photo()).get();
		for (String typed : new String[] { "Hi", "" }) {
			main.findViewById(R.id.text).performClick();
			Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
			TextActivity text = Robolectric.buildActivity(TextActivity.class, request).setup().get();
			((EditText) text.findViewById(R.id.textInput)).setText(typed);
			((ViewGroup) text.findViewById(R.id.fonts)).getChildAt(1).performClick();
			((ViewGroup) text.findViewById(R.id.colors)).getChildAt(1).performClick();
			text.findViewById(R.id.textDone).performClick();
			assertTrue(text.isFinishing());
			// The text screen's result is handed back by hand, because the test does not link the
			// two activities.
			shadowOf(main).receiveResult(request, shadowOf(text).getResultCode(),
					shadowOf(text).getResultIntent());
		}
		assertEquals(1, MainActivity.layers.size());
		Bitmap drawn = drawn(main.findViewById(R.id.photoSorter));
		int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
		drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
		// At least one drawn pixel must match exactly the colour of the second colour button.
		assertTrue(Arrays.stream(pixels).anyMatch(p -> p == 0xFFFF3030));
	}

	@Test
	public void doneSavesNumberedCopyThatShareSendsAfterEditorCloses() throws Exception {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Starting the count at 4 shows that Done increments it and names the file after the new
		// value, 5.
		preferences.edit().putInt("count", 4).commit();
		ActivityController<MainActivity> editor = start(photo());
		editor.get().findViewById(R.id.done).performClick();
		assertEquals(5, preferences.getInt("count", 0));
		File saved = new File(Environment.getExternalStorageDirectory(), "Photo Lab/Photo_Lab_5.png");
		assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
		assertTrue(editor.get().isFinishing());
		Intent shareIntent = shadowOf(editor.get()).getNextStartedActivity();
		// The editor is destroyed before the share screen opens, and closing it deletes its
		// working copy, so sharing can only rely on the saved PNG.
		editor.pause().stop().destroy();

		ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, shareIntent)
				.setup().get();
		assertNotNull(shown(share, R.id.image));
		share.findViewById(R.id.action).performClick();
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Equal lengths tie the sent stream to the saved file and not to the working copy.
		assertEquals(saved.length(), new File(stream.getPath()).length());
	}

	@Test
	public void strokeOnPaintScreenIsInTheNextEditedPhoto() throws Exception {
		ActivityController<MainActivity> editor = start(photo());
		editor.get().findViewById(R.id.btn_paint).performClick();
		assertTrue(editor.get().isFinishing());
		Intent paintIntent = shadowOf(editor.get()).getNextStartedActivity();
		FingerPaintActivity paint = Robolectric.buildActivity(FingerPaintActivity.class, paintIntent)
				.setup().get();
		editor.pause().stop().destroy();
		View image = paint.findViewById(R.id.image);
		// A swipe across the full width at half height, in view coordinates, which the paint
		// screen maps into bitmap pixels.
		touch(image, MotionEvent.ACTION_DOWN, 0, image.getHeight() / 2f);
		touch(image, MotionEvent.ACTION_MOVE, image.getWidth(), image.getHeight() / 2f);
		paint.findViewById(R.id.action).performClick();

		Intent editIntent = shadowOf(paint).getNextStartedActivity();
		Bitmap painted = shown(Robolectric.buildActivity(MainActivity.class, editIntent).setup()
				.get(), R.id.mainPhoto);
		int middle = painted.getPixel(painted.getWidth() / 2, painted.getHeight() / 2);
		// The middle starts blue, so strong red with little green can only come from the stroke;
		// bounds are used instead of exact values to allow for JPEG loss.
		assertTrue(Color.red(middle) > 200 && Color.green(middle) < 80);
	}

	@Test
	public void backLeavesOnSecondPressAndCancelAtOnce() throws Exception {
		MainActivity main = start(photo()).get();
		main.onBackPressed();
		main.findViewById(R.id.frame).performClick();
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		main = start(photo()).get();
		// Cancel is expected to finish at once, without a second press.
		main.findViewById(R.id.cancel).performClick();
		assertTrue(main.isFinishing());
	}
}
