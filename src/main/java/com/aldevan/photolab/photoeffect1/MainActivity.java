/*
 * Lets the user edit one photo, whose file path arrives in the "ImageUri" extra, by applying pixel
 * effects, translucent textures, frames, stickers and text, and then saves what is on screen as an
 * image file. onCreate decodes the photo into originalBitmap, fills each effect thumbnail from a
 * 90x90 copy, and routes the tool buttons and the three galleries to this activity. Each tool
 * button shows one panel and sets selectedTab, which tells onItemClick which id array a gallery
 * position indexes. Stickers and text become BitmapLayer entries in the static layers list that
 * photoSorter draws. Effects run in ApplyEffectTask, always on originalBitmap. saveImage captures
 * imageLayout to tempFile, copies it to a numbered file, and then the share or paint screen is
 * opened.
 */
package com.aldevan.photolab.photoeffect1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevan.photolab.photoeffect1.layer.BitmapLayer;
import com.aldevan.photolab.photoeffect1.layer.Layer;
import com.aldevan.photolab.photoeffect1.multitouch.photosortr.PhotoSortrView;
import com.aldevan.photolab.photoeffect1.text.TextActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Its endSession is called just before this activity finishes on the paint and done paths.
	 */
	SessionHelper sessionHelper;

	private Gallery galleryTexture, galleryFrames, galleryStickers;
	/**
	 * Read once in onCreate. onStart uses it for both width and height, so the edit area is a
	 * square as wide as the display.
	 */
	private int screenWidth;

	private Display display;

	/**
	 * These views are static so static code such as addLayer can reach them without an instance.
	 * Each onCreate reassigns them from the new layout.
	 */
	static TextView textView;
	static ImageView mainPhoto, frameImage, textureImage, smoothView,
			gammaView, grayscaleView, meanRemoveView, sepiaView, sepiaBlueView,
			tintView, roundCornerView, embossView, shedingYellowView,
			shedingCyanView, sepiaGreenView, brightnessView, saturationView,
			contrastView, invertView, shedingGreenView, engraveView, fleaView,
			blackView, colorDepth32View;
	/**
	 * Handed to photoSorter.setLayers by the static addLayer. It is set in onCreate before any
	 * sticker or text layer can be added.
	 */
	private static MainActivity instance;
	public static Activity activity;
	private RelativeLayout imageLayout;
	static File tempFile, savedFile;
	/**
	 * While true, the next Back press only shows a hint and clears the flag. Opening any panel
	 * sets it again, so the user must press Back twice in a row to leave.
	 */
	private boolean exitArmed = true;

	/**
	 * onItemClick uses a gallery position directly as an index into this array, because
	 * TextureAdapter shows the same array in the same order. The first entry is the blank
	 * drawable, as in frameIds; stickerIds has no such entry.
	 */
	private Integer[] textureIds = { R.drawable.blank, R.drawable.texture_1,
			R.drawable.texture_2, R.drawable.texture_3, R.drawable.texture_4,
			R.drawable.texture_5, R.drawable.texture_6, R.drawable.texture_7,
			R.drawable.texture_8, R.drawable.texture_9, R.drawable.texture_10,
			R.drawable.texture_11, R.drawable.texture_12, R.drawable.texture_13,
			R.drawable.texture_14, R.drawable.texture_15, R.drawable.texture_16,
			R.drawable.texture_17, R.drawable.texture_18, R.drawable.texture_19,
			R.drawable.texture_20, R.drawable.texture_21, R.drawable.texture_22,
			R.drawable.texture_23, R.drawable.texture_24, R.drawable.texture_25,
			R.drawable.texture_26, R.drawable.texture_27, R.drawable.texture_28,
			R.drawable.texture_29, R.drawable.texture_30, R.drawable.texture_31,
			R.drawable.texture_32, R.drawable.texture_33, R.drawable.texture_34,
			R.drawable.texture_35, R.drawable.texture_36 };
	private Integer[] frameIds = { R.drawable.blank, R.drawable.pl_frame_1,
			R.drawable.pl_frame_2, R.drawable.pl_frame_3, R.drawable.pl_frame_4,
			R.drawable.pl_frame_5, R.drawable.pl_frame_6, R.drawable.pl_frame_7,
			R.drawable.pl_frame_8, R.drawable.pl_frame_9,
			R.drawable.pl_frame_10, R.drawable.pl_frame_11,
			R.drawable.pl_frame_12, R.drawable.pl_frame_13,
			R.drawable.pl_frame_14, R.drawable.pl_frame_15,
			R.drawable.pl_frame_16, R.drawable.pl_frame_17,
			R.drawable.pl_frame_18, R.drawable.pl_frame_19,
			R.drawable.pl_frame_20, R.drawable.pl_frame_21,
			R.drawable.pl_frame_22, R.drawable.pl_frame_23,
			R.drawable.pl_frame_24, R.drawable.pl_frame_25,
			R.drawable.pl_frame_26, R.drawable.pl_frame_27,
			R.drawable.pl_frame_28, R.drawable.pl_frame_29,
			R.drawable.pl_frame_30, R.drawable.pl_frame_31,
			R.drawable.pl_frame_32, R.drawable.pl_frame_33,
			R.drawable.pl_frame_34, R.drawable.pl_frame_35, };
	/**
	 * Each pick decodes the resource at full size and adds a new layer, so picking the same
	 * sticker twice gives two independent layers.
	 */
	private Integer[] stickerIds = { R.drawable.sticker_1, R.drawable.sticker_2,
			R.drawable.sticker_3, R.drawable.sticker_4, R.drawable.sticker_5,
			R.drawable.sticker_6, R.drawable.sticker_7, R.drawable.sticker_8,
			R.drawable.sticker_9, R.drawable.sticker_10, R.drawable.sticker_11,
			R.drawable.sticker_12, R.drawable.sticker_13, R.drawable.sticker_14,
			R.drawable.sticker_15, R.drawable.sticker_16, R.drawable.sticker_17,
			R.drawable.sticker_18, R.drawable.sticker_19, R.drawable.sticker_20,
			R.drawable.sticker_21, R.drawable.sticker_22, R.drawable.sticker_23,
			R.drawable.sticker_24, R.drawable.sticker_25, R.drawable.sticker_26,
			R.drawable.sticker_27, R.drawable.sticker_28, R.drawable.sticker_29,
			R.drawable.sticker_30, R.drawable.sticker_31, R.drawable.sticker_32,
			R.drawable.sticker_33, R.drawable.sticker_34, R.drawable.sticker_35,
			R.drawable.sticker_36, R.drawable.sticker_37, R.drawable.sticker_38,
			R.drawable.sticker_39, R.drawable.sticker_40, R.drawable.sticker_41,
			R.drawable.sticker_42, R.drawable.sticker_43, R.drawable.sticker_44,
			R.drawable.sticker_45, R.drawable.sticker_46, R.drawable.sticker_47,
			R.drawable.sticker_48, R.drawable.sticker_49, R.drawable.sticker_50,
			R.drawable.sticker_51, R.drawable.sticker_52, R.drawable.sticker_53,
			R.drawable.sticker_54, R.drawable.sticker_55, R.drawable.sticker_56,
			R.drawable.sticker_57, R.drawable.sticker_58, R.drawable.sticker_59,
			R.drawable.sticker_60, R.drawable.sticker_61, };
	/**
	 * originalBitmap is decoded once from the incoming path and never reassigned, so each effect
	 * replaces the last one instead of stacking on it. previewBitmap is a 90x90 copy used only for
	 * the thumbnails.
	 */
	private Bitmap originalBitmap = null, previewBitmap = null;

	private String overlayText = null;
	/**
	 * Stays 0 until the texture, frame or stickers button is pressed. The filter and text buttons
	 * leave it unchanged, and with 0 a gallery click does nothing.
	 */
	private int selectedTab = 0; // 1 textures, 2 frames, 3 stickers
	static PhotoSortrView photoSorter;
	/**
	 * Shared by every instance and handed whole to photoSorter on each addLayer. It grows with
	 * each sticker or text and is emptied in onDestroy.
	 */
	public static ArrayList<Layer> layers = new ArrayList<Layer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_main);

		activity = this;

		// Builds a default ad request and loads it into the banner view from the layout.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		sessionHelper = new SessionHelper(this);
		photoSorter = (PhotoSortrView) this.findViewById(R.id.photoSorter);
		photoSorter.setVisibility(View.VISIBLE);

		WindowManager wm = (WindowManager) getBaseContext().getSystemService(
				WINDOW_SERVICE);

		display = wm.getDefaultDisplay();
		// Width in pixels. onStart later sizes the square edit area from it.
		screenWidth = display.getWidth();

		galleryTexture = (Gallery) findViewById(R.id.galleryTexture);
		galleryFrames = (Gallery) findViewById(R.id.galleryFrames);
		galleryStickers = (Gallery) findViewById(R.id.galleryStickers);
		textView = (TextView) findViewById(R.id.textImageview);
		mainPhoto = (ImageView) findViewById(R.id.mainPhoto);
		imageLayout = (RelativeLayout) findViewById(R.id.mainImageLayout);
		frameImage = (ImageView) findViewById(R.id.frameImageview);
		textureImage = (ImageView) findViewById(R.id.textureImageview);
		smoothView = (ImageView)findViewById(R.id.effect_smooth);
		gammaView = (ImageView)findViewById(R.id.effect_gamma);
		grayscaleView = (ImageView)findViewById(R.id.effect_grayscale);
		meanRemoveView = (ImageView)findViewById(R.id.effect_mean_remove);
		sepiaView = (ImageView)findViewById(R.id.effect_sepia);
		sepiaBlueView = (ImageView)findViewById(R.id.effect_sepia_blue);
		tintView = (ImageView)findViewById(R.id.effect_tint);
		roundCornerView = (ImageView)findViewById(R.id.effect_round_corner);
		embossView = (ImageView)findViewById(R.id.effect_emboss);
		shedingYellowView = (ImageView)findViewById(R.id.effect_sheding_yellow);
		shedingCyanView = (ImageView)findViewById(R.id.effect_sheding_cyan);
		sepiaGreenView = (ImageView)findViewById(R.id.effect_sepia_green);
		brightnessView = (ImageView)findViewById(R.id.effect_brightness);
		saturationView = (ImageView)findViewById(R.id.effect_saturation);
		contrastView = (ImageView)findViewById(R.id.effect_contrast);
		invertView = (ImageView)findViewById(R.id.effect_invert);
		shedingGreenView = (ImageView)findViewById(R.id.effect_sheding_green);
		engraveView = (ImageView)findViewById(R.id.effect_engrave);
		fleaView = (ImageView)findViewById(R.id.effect_flea);
		blackView = (ImageView)findViewById(R.id.effect_black);
		colorDepth32View = (ImageView)findViewById(R.id.effect_color_depth_32);
		

		// Each gallery gets 5 pixels between cells and an adapter over its own id array. This
		// activity handles clicks for all three and tells them apart only by selectedTab.
		galleryTexture.setSpacing(5);
		galleryTexture.setAdapter(new TextureAdapter(this));
		galleryFrames.setSpacing(5);
		galleryFrames.setAdapter(new FrameAdapter(this));
		galleryStickers.setSpacing(5);
		galleryStickers.setAdapter(new StickerAdapter(this));
		galleryTexture.setOnItemClickListener(this);
		galleryFrames.setOnItemClickListener(this);
		galleryStickers.setOnItemClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.done).setOnClickListener(this);
		findViewById(R.id.frame).setOnClickListener(this);
		findViewById(R.id.stickers).setOnClickListener(this);
		findViewById(R.id.text).setOnClickListener(this);
		findViewById(R.id.filter).setOnClickListener(this);
		findViewById(R.id.texture).setOnClickListener(this);
		findViewById(R.id.btn_paint).setOnClickListener(this);
		// Creates <external storage>/<app name>/temp, along with any missing parents. The result
		// of mkdirs is ignored.
		String storageRoot = Environment.getExternalStorageDirectory()
				.toString();
		File dirTemp = new File(storageRoot + "/"
				+ getString(R.string.app_name) + "/temp");
		dirTemp.mkdirs();

		// The photo is decoded only when external storage is mounted. Otherwise tempFile points
		// into the private files directory, originalBitmap stays null, and the thumbnail block
		// below throws and is caught before any thumbnail is set.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			tempFile = new File(storageRoot + "/"
					+ getString(R.string.app_name) + "/temp/",
					"TEMP_PHOTO_FILE_NAME");
			// Opening and closing a stream creates the placeholder file, or truncates it if it
			// already exists.
			try {
				new FileOutputStream(tempFile).close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// From here on tempFile is the caller's path. saveImage overwrites that file with the
			// capture, and onDestroy deletes it. getExtras() must be non-null and hold "ImageUri".
			tempFile = new File(getIntent().getExtras().getString("ImageUri"));
			
			originalBitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
			mainPhoto.setImageBitmap(originalBitmap);
		} else {
			tempFile = new File(getFilesDir(), "Photo_Lab.jpg");
		}

		// Set before addLayer can run, since addLayer passes it to photoSorter.
		instance = MainActivity.this;
		try {
			// Scaling to a fixed 90x90 ignores aspect ratio, and false turns off filtering.
			// Running every effect on this small copy keeps startup cheap. The first exception
			// skips all remaining thumbnails without notice.
			previewBitmap = Bitmap.createScaledBitmap(originalBitmap, 90, 90, false);
			smoothView.setImageBitmap(EffectFilters.smooth(previewBitmap));
			gammaView.setImageBitmap(EffectFilters.gamma(previewBitmap));
			grayscaleView.setImageBitmap(EffectFilters.grayscale(previewBitmap));
			meanRemoveView.setImageBitmap(EffectFilters.meanRemoval(previewBitmap));
			// Each sepiaTone triple here matches the one used for the same view id in
			// doInBackground, so a thumbnail previews the full-size result.
			sepiaView.setImageBitmap(EffectFilters.sepiaTone(previewBitmap, 1.5, 0.6, 0.12));
			sepiaBlueView.setImageBitmap(EffectFilters.sepiaTone(previewBitmap, 1.2, 0.87, 2.1));
			tintView.setImageBitmap(EffectFilters.tint(previewBitmap));
			roundCornerView.setImageBitmap(EffectFilters.roundCorner(previewBitmap));
			embossView.setImageBitmap(EffectFilters.emboss(previewBitmap));
			shedingYellowView.setImageBitmap(EffectFilters.shading(previewBitmap, Color.YELLOW));
			shedingCyanView.setImageBitmap(EffectFilters.shading(previewBitmap, Color.CYAN));
			sepiaGreenView.setImageBitmap(EffectFilters.sepiaTone(previewBitmap, 0.88, 2.45, 1.43));
			brightnessView.setImageBitmap(EffectFilters.brightness(previewBitmap));
			saturationView.setImageBitmap(EffectFilters.saturation(previewBitmap));
			contrastView.setImageBitmap(EffectFilters.contrast(previewBitmap));
			invertView.setImageBitmap(EffectFilters.invert(previewBitmap));
			shedingGreenView.setImageBitmap(EffectFilters.shading(previewBitmap, Color.GREEN));
			engraveView.setImageBitmap(EffectFilters.engrave(previewBitmap));
			fleaView.setImageBitmap(EffectFilters.flea(previewBitmap));
			blackView.setImageBitmap(EffectFilters.black(previewBitmap));
			colorDepth32View.setImageBitmap(EffectFilters.colorDepth32(previewBitmap));
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(final View v) {
		// The four panel buttons share one pattern: arm exit, hide everything, then highlight one
		// button and show its scroll view.
		switch (v.getId()) {
		case R.id.filter:

			exitArmed = true;
			hideAllPanels();
			findViewById(R.id.filter)
					.setBackgroundResource(R.drawable.btn_filter_hover);
			findViewById(R.id.horizontalScrollView).setVisibility(
					View.VISIBLE);
			break;
		case R.id.texture:

			exitArmed = true;
			hideAllPanels();
			selectedTab = 1;
			findViewById(R.id.texture)
					.setBackgroundResource(R.drawable.btn_overlay_hover);
			findViewById(R.id.TextureScrollView).setVisibility(
					View.VISIBLE);
			break;

		case R.id.frame:

			exitArmed = true;
			hideAllPanels();
			selectedTab = 2;
			findViewById(R.id.frame)
					.setBackgroundResource(R.drawable.btn_frame_hover);
			findViewById(R.id.FrameScrollView).setVisibility(
					View.VISIBLE);
			break;

		case R.id.stickers:

			exitArmed = true;
			hideAllPanels();
			selectedTab = 3;
			// Unlike the other three panels, no hover background is set here, so the stickers
			// button keeps the plain look that hideAllPanels gives it.
			findViewById(R.id.StickerScrollView)
					.setVisibility(View.VISIBLE);

			break;

		case R.id.text:

			hideAllPanels();
			// Request code 1 is the case in onActivityResult that renders the returned text as a
			// layer.
			startActivityForResult(new Intent(this, TextActivity.class), 1);
			break;

		case R.id.btn_paint:

			// Turning the cache off first means the enable inside saveImage builds a fresh
			// capture. tempFile then holds the flattened image handed to the paint screen, and
			// finishing means Back does not return here.
			imageLayout.setDrawingCacheEnabled(false);
			saveImage();
			Intent paintIntent = new Intent(getBaseContext(), FingerPaintActivity.class);
			paintIntent.putExtra("ImageUri", tempFile.getAbsolutePath());
			startActivity(paintIntent);
			sessionHelper.endSession();
			this.finish();
			break;
			
		case R.id.cancel:
			finish();
			break;

		case R.id.done:

			imageLayout.setDrawingCacheEnabled(false);
			saveImage();
			Intent in = new Intent(getBaseContext(), ShareImageActivity.class);
			// The share screen gets both the URI string of the numbered copy under "shareUri" and
			// its plain path under "Image".
			if (Uri.fromFile(savedFile) != null) {
				in.putExtra("shareUri", Uri.fromFile(savedFile).toString());
			}
			in.putExtra("Image", savedFile.getAbsolutePath());
			startActivity(in);

			// The toast shows only the storage root, not the saved file's full path.
			String storageRoot = Environment.getExternalStorageDirectory()
					.toString();

			Toast.makeText(getApplicationContext(),
					"Save to:" + storageRoot, Toast.LENGTH_LONG).show();
			finish();
			sessionHelper.endSession();
			break;

		default:
			break;

		}
	}

	/**
	 * Each press starts a new task. The pressed view's id alone selects the effect.
	 */
	public void buttonClicked(View view) {
		new ApplyEffectTask(view).execute();
	}

	/**
	 * Runs one effect off the UI thread and shows the result in mainPhoto. The raw AsyncTask type
	 * is why the result passes through Object.
	 */
	private final class ApplyEffectTask extends AsyncTask {
		Bitmap result;
		View view;
		private ProgressDialog progressDialog;

		public ApplyEffectTask(View v) {
			view = v;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// An indeterminate dialog the user can cancel. Cancelling only closes the dialog: the
			// task keeps running and still sets the image when done.
			progressDialog = ProgressDialog.show(MainActivity.this, "",
					"working...", true, true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

							dialog.cancel();

						}
					});
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Maps the view id to a filter call on the full-size originalBitmap. An id with no
			// branch returns null, and onPostExecute then sets a null bitmap.
			if (view.getId() == R.id.effect_black) {
				result = EffectFilters.black(originalBitmap);
			} else if (view.getId() == R.id.effect_sheding_yellow) {
				result = EffectFilters.shading(originalBitmap, Color.YELLOW);
			} else if (view.getId() == R.id.effect_sheding_cyan) {
				result = EffectFilters.shading(originalBitmap, Color.CYAN);
			} else if (view.getId() == R.id.effect_sepia_green) {
				result = EffectFilters.sepiaTone(originalBitmap, 0.88, 2.45, 1.43);
			} else if (view.getId() == R.id.effect_contrast) {
				result = EffectFilters.contrast(originalBitmap);
			} else if (view.getId() == R.id.effect_sepia_green) {
				result = EffectFilters.sepiaTone(originalBitmap, 0.88, 2.45, 1.43);
			} else if (view.getId() == R.id.effect_sheding_cyan) {
				result = EffectFilters.shading(originalBitmap, Color.CYAN);
			} else if (view.getId() == R.id.effect_sheding_yellow) {
				result = EffectFilters.shading(originalBitmap, Color.YELLOW);
			} else if (view.getId() == R.id.effect_brightness) {
				result = EffectFilters.brightness(originalBitmap);
			} else if (view.getId() == R.id.effect_color_depth_32) {
				result = EffectFilters.colorDepth32(originalBitmap);
			} else if (view.getId() == R.id.effect_emboss) {
				result = EffectFilters.emboss(originalBitmap);
			} else if (view.getId() == R.id.effect_engrave) {
				result = EffectFilters.engrave(originalBitmap);
			} else if (view.getId() == R.id.effect_flea) {
				result = EffectFilters.flea(originalBitmap);
			} else if (view.getId() == R.id.effect_gamma) {
				result = EffectFilters.gamma(originalBitmap);
			} else if (view.getId() == R.id.effect_grayscale) {
				result = EffectFilters.grayscale(originalBitmap);
			} else if (view.getId() == R.id.effect_invert) {
				result = EffectFilters.invert(originalBitmap);
			} else if (view.getId() == R.id.effect_mean_remove) {
				result = EffectFilters.meanRemoval(originalBitmap);
			} else if (view.getId() == R.id.effect_round_corner) {
				result = EffectFilters.roundCorner(originalBitmap);
			} else if (view.getId() == R.id.effect_saturation) {
				result = EffectFilters.saturation(originalBitmap);
			} else if (view.getId() == R.id.effect_sepia) {
				result = EffectFilters.sepiaTone(originalBitmap, 1.5, 0.6, 0.12);
			} else if (view.getId() == R.id.effect_sepia_blue) {
				result = EffectFilters.sepiaTone(originalBitmap, 1.2, 0.87, 2.1);
			} else if (view.getId() == R.id.effect_smooth) {
				result = EffectFilters.smooth(originalBitmap);
			} else if (view.getId() == R.id.effect_sheding_green) {
				result = EffectFilters.shading(originalBitmap, Color.GREEN);
			} else if (view.getId() == R.id.effect_tint) {
				result = EffectFilters.tint(originalBitmap);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread, so views can be touched here. The cast restores the Bitmap
			// returned by doInBackground.
			Bitmap bitmap = (Bitmap) result;
			super.onPostExecute(bitmap);
			// The dialog is already gone if the user cancelled it while the filter ran.
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}

			try {
				mainPhoto.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. For request 1 the intent carries "text", an asset
		// path under "textTypeface", and "textColor".
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				try {
					overlayText = data.getStringExtra("text");
					int length = overlayText.length();
					Typeface face = Typeface.createFromAsset(
							this.getAssets(), data.getExtras().getString(
									"textTypeface"));
					Paint paint = new Paint();
					paint.setTextSize(100f);
					paint.setColor(data.getExtras().getInt("textColor"));
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setTypeface(face);
					// ascent is negative, so its negation is the distance from the top of the
					// bitmap to the baseline. Adding 0.5 and truncating rounds it: for example, an
					// ascent of -92.8 gives 93.
					float baseline = (int) (-paint.ascent() + 0.5f); // round
					// The text bitmap is 80 pixels wide per character and 150 high for 100-pixel
					// text, so "Hello" gives 400x150. Empty text gives width 0, createBitmap
					// throws, the catch ignores it, and no layer is added.
					Bitmap textOverlayBitmap = Bitmap.createBitmap(length * 80,
							150, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(textOverlayBitmap);
					canvas.drawText(overlayText, 0, baseline, paint);
					addLayer(textOverlayBitmap);
				} catch (Exception e) {
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Flattens everything drawn inside imageLayout (photo, texture, frame, layers) into one
	 * bitmap. It writes that to tempFile, then copies it to a numbered file and asks the media
	 * scanner to index the copy.
	 */
	private void saveImage() {
		Bitmap b = null;
		imageLayout.setDrawingCacheEnabled(true); // background relative layout
		int width = imageLayout.getMeasuredWidth();
		int height = imageLayout.getMeasuredHeight();

		// Lays the view out at its measured size from the origin before taking the cache, so the
		// capture has those exact bounds.
		imageLayout.layout(0, 0, width, height);
		b = imageLayout.getDrawingCache(true);

		try {
			FileOutputStream fos = new FileOutputStream(tempFile);
			// Written as JPEG at quality 90. The FileOutputStream truncates whatever tempFile held
			// before.
			b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A counter kept in default preferences that grows by one on each save, so the first save
		// is Photo_Lab_1.png, the next Photo_Lab_2.png, and so on.
		int count = preferences.getInt("count", 0);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("count", ++count);
		edit.commit();
		String storageRoot = Environment.getExternalStorageDirectory()
				.toString();
		File dirTemp = new File(storageRoot + "/"
				+ getString(R.string.app_name));
		// mkdir creates only the last level. onCreate has already created this folder as the
		// parent of temp.
		dirTemp.mkdir();

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			savedFile = new File(storageRoot + "/"
					+ getString(R.string.app_name) + "/Photo_Lab_"
					+ count + ".png");
			try {
				new FileOutputStream(savedFile).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Without mounted storage the name has no counter, so each save replaces the previous
			// file in the private directory.
			savedFile = new File(getFilesDir(), "Photo_Lab_");
		}

		try {
			// Copies the JPEG bytes just written, unchanged, into savedFile.
			copyFile(tempFile, savedFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Re-centres imageLayout at the size of the captured bitmap. onStart resets it to the
		// screen-width square the next time the activity starts.
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				b.getWidth(), b.getHeight());
		imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imageLayout.setLayoutParams(imageLayoutParams);
		imageLayout.setDrawingCacheEnabled(false);
		Toast.makeText(MainActivity.this, "Save to : " + storageRoot,
				Toast.LENGTH_SHORT).show();
		try {
			// The media scan makes the new file visible to gallery apps. The completion callback
			// does nothing.
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { savedFile.getAbsolutePath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
						}
					});
		} catch (Exception e) {
			Log.i("inCathc Block", "Hello welcome in catch blocke");
			System.out.println("error is==" + e);
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1 at end of stream. The nested finally blocks
	 * close the output and then the input, even if a read or write throws.
	 */
	private static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Hides all four panels and puts every tool button back to its plain background. Callers then
	 * show and highlight just one.
	 */
	private void hideAllPanels() {
		findViewById(R.id.horizontalScrollView).setVisibility(View.GONE);
		findViewById(R.id.TextureScrollView).setVisibility(View.GONE);
		findViewById(R.id.StickerScrollView).setVisibility(View.GONE);
		findViewById(R.id.FrameScrollView).setVisibility(View.GONE);

		findViewById(R.id.filter)
				.setBackgroundResource(R.drawable.btn_filter);
		findViewById(R.id.texture)
				.setBackgroundResource(R.drawable.btn_overlay);
		findViewById(R.id.frame)
				.setBackgroundResource(R.drawable.btn_frame);
		findViewById(R.id.stickers)
				.setBackgroundResource(R.drawable.btn_stickers);
		findViewById(R.id.text)
				.setBackgroundResource(R.drawable.btn_text);
		findViewById(R.id.btn_paint).setBackgroundResource(R.drawable.btn_paint);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, so the edit area is always restored to a centred square as wide as
		// the screen.
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				screenWidth, screenWidth);
		imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imageLayout.setLayoutParams(imageLayoutParams);

	}

	@Override
	public void onBackPressed() {
		if (exitArmed) {
			exitArmed = false;
			Toast.makeText(getBaseContext(), "press again to exit",
					Toast.LENGTH_SHORT).show();
		} else {
			this.finish();
			super.onBackPressed();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes the array of the current tab. Each gallery's adapter shows that same
		// array, so the position is in range for the tab that opened the panel.
		if (selectedTab == 1) {
			try {
				textureImage.setImageResource(textureIds[position]);
				// 0.4 makes the texture translucent over the photo. setAlpha(float) on a view is
				// what the NewApi suppression covers.
				textureImage.setAlpha(0.4f);
			} catch (Exception e) {
			}
		} else if (selectedTab == 2) {
			// Frames are not layers: a new pick simply replaces the image in frameImage.
			frameImage.setImageResource(frameIds[position]);
		} else if (selectedTab == 3) {
			Bitmap stickerBitmap = BitmapFactory.decodeResource(getResources(),
					stickerIds[position]);
			addLayer(stickerBitmap);
		}

	}

	/**
	 * Static so both the sticker path and the text result share it. It needs photoSorter and
	 * instance to have been set by onCreate, and hands the whole list over each time before
	 * redrawing.
	 */
	public static void addLayer(Bitmap bitmap) {
		layers.add(new BitmapLayer(bitmap));
		photoSorter.setLayers(instance, layers);
		photoSorter.invalidate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The centre d-pad key goes to photoSorter and is consumed. All other keys take the
		// default path.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			photoSorter.onCenterKeyPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Shows the images of ids as cells of a Gallery, in the order of ids; the grey ground keeps the
	 * blank entry visible.
	 */
	private static class ImageAdapter extends BaseAdapter {
		private final Context context;
		private final Integer[] ids;

		ImageAdapter(Context context, Integer[] ids) {
			this.context = context;
			this.ids = ids;
		}

		@Override
		public int getCount() {
			return ids.length;
		}

		@Override
		public Object getItem(int position) {
			return ids[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is built on each call, and convertView is not reused.
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(ids[position]);
			// 64 dp turned into pixels. For example, a density of 2.0 gives 128 by 128 cells.
			int size = (int) (64 * context.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
			imageView.setBackgroundColor(Color.GRAY);
			return imageView;
		}
	}

	/**
	 * An inner, non-static class so its constructor can read the instance field textureIds.
	 * FrameAdapter and StickerAdapter follow the same pattern.
	 */
	private class TextureAdapter extends ImageAdapter {
		TextureAdapter(Context context) {
			super(context, textureIds);
		}
	}

	private class FrameAdapter extends ImageAdapter {
		FrameAdapter(Context context) {
			super(context, frameIds);
		}
	}

	private class StickerAdapter extends ImageAdapter {
		StickerAdapter(Context context) {
			super(context, stickerIds);
		}
	}

	@Override
	public void onDestroy() {
		try {
			// After a start with storage mounted, tempFile is the incoming photo's path, so that
			// file is the one removed. Clearing the static layers keeps them from showing up in
			// the next instance.
			if (tempFile.exists()) {
				tempFile.delete();
			}
			layers.clear();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
