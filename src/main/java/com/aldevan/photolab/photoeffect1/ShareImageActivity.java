package com.aldevan.photolab.photoeffect1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Share screen: shows the saved image named by "Image" and sends the file of "shareUri" to an app
 * the user picks.
 */
public class ShareImageActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_screen);
		((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory
				.decodeFile(getIntent().getStringExtra("Image")));
		Button share = (Button) findViewById(R.id.action);
		share.setText("Share");
		share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/*");
		send.putExtra(Intent.EXTRA_STREAM, Uri.parse(getIntent().getStringExtra("shareUri")));
		startActivity(Intent.createChooser(send, "Share"));
	}
}
