// Stands in for Chaoxing's SDK dialog (com.chaoxing.core.widget.CustomerDialog): a message with up to two
// buttons (ids android.R.id.message, button1 = positive, button2 = negative); a button runs its listener and closes.
package com.chaoxing.core.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomerDialog extends Dialog {

	private TextView tvMessage;
	private Button btnPositive;
	private Button btnNegative;

	public CustomerDialog(Context context) {
		super(context);
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		tvMessage = new TextView(context);
		tvMessage.setId(android.R.id.message);
		content.addView(tvMessage);
		LinearLayout buttons = new LinearLayout(context);
		btnNegative = createButton(context, buttons, android.R.id.button2);
		btnPositive = createButton(context, buttons, android.R.id.button1);
		content.addView(buttons);
		setContentView(content);
	}

	private Button createButton(Context context, LinearLayout parent, int id) {
		Button button = new Button(context);
		button.setId(id);
		button.setVisibility(View.GONE);
		parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public CustomerDialog setMessage(int resId) {
		tvMessage.setText(resId);
		return this;
	}

	public CustomerDialog setMessage(String message) {
		tvMessage.setText(message);
		return this;
	}

	public CustomerDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
		setButton(btnPositive, resId, listener, DialogInterface.BUTTON_POSITIVE);
		return this;
	}

	public CustomerDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
		setButton(btnNegative, resId, listener, DialogInterface.BUTTON_NEGATIVE);
		return this;
	}

	private void setButton(Button button, int resId, final DialogInterface.OnClickListener listener, final int which) {
		button.setText(resId);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(CustomerDialog.this, which);
				}
				dismiss();
			}
		});
	}
}
