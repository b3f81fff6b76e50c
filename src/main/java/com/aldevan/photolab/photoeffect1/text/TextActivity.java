package com.aldevan.photolab.photoeffect1.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.aldevan.photolab.photoeffect1.R;

/**
 * Text screen: Done returns the typed text as "text", the chosen font's asset path as
 * "textTypeface" and the chosen colour as "textColor"; Back returns RESULT_CANCELED.
 */
public class TextActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		findViewById(R.id.textDone).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		RadioGroup fonts = (RadioGroup) findViewById(R.id.fonts);
		RadioGroup colors = (RadioGroup) findViewById(R.id.colors);
		Intent data = new Intent();
		data.putExtra("text", ((EditText) findViewById(R.id.textInput)).getText().toString());
		// Each font's button carries its path under assets/ as its tag.
		data.putExtra("textTypeface",
				(String) findViewById(fonts.getCheckedRadioButtonId()).getTag());
		// Each colour's button is written in that colour.
		data.putExtra("textColor", ((RadioButton) findViewById(colors.getCheckedRadioButtonId()))
				.getCurrentTextColor());
		setResult(RESULT_OK, data);
		finish();
	}
}
