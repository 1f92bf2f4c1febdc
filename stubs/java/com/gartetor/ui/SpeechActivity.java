// Stands in for the speech recognizer screen (com.gartetor.ui.SpeechActivity): the phrase is typed into etSpeech;
// btnSpeechDone returns RESULT_OK with "result" = the phrase.
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belvoro.R;

public class SpeechActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speech_stand_in);
		final EditText etSpeech = (EditText) findViewById(R.id.etSpeech);
		findViewById(R.id.btnSpeechDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phrase = etSpeech.getText().toString().trim();
				if (phrase.length() > 0) {
					Intent data = new Intent();
					data.putExtra("result", phrase);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}
}
