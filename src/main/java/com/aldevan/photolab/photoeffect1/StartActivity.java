package com.aldevan.photolab.photoeffect1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher: asks the system for a photo and opens a copy of it in the editing screen, which
 * overwrites that copy when saving and deletes it when it closes. A cancelled pick just finishes.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				File photo = new File(getFilesDir(), "photo.jpg");
				InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream out = new FileOutputStream(photo);
				BitmapFactory.decodeStream(in).compress(Bitmap.CompressFormat.JPEG, 100, out);
				in.close();
				out.close();
				Intent edit = new Intent(this, MainActivity.class);
				edit.putExtra("ImageUri", photo.getAbsolutePath());
				startActivity(edit);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
