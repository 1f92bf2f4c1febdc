// Stands in for the camera barcode scanner (com.google.zxing.client.android.CaptureActivity2): the code is typed
// into etCode instead of scanned; btnScanDone returns RESULT_OK with "CaptureIsbn" = the code, btnManualInput
// returns RESULT_OK with "inputIsbn" = true (the caller then shows its own ISBN input).
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvoro.R;

public class CaptureActivity2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_stand_in);
		final EditText etCode = (EditText) findViewById(R.id.etCode);
		Button btnManualInput = (Button) findViewById(R.id.btnManualInput);
		String manualInputTitle = getIntent().getStringExtra("manual_input_title");
		if (!TextUtils.isEmpty(manualInputTitle)) {
			btnManualInput.setText(manualInputTitle);
		}
		findViewById(R.id.btnScanDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = etCode.getText().toString().trim();
				if (code.length() > 0) {
					Intent data = new Intent();
					data.putExtra("CaptureIsbn", code);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		btnManualInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("inputIsbn", true);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
