/*
 * Fills the launching intent with a title and the saved account's username, name and school id
 * before the superclass runs.
 */
package com.gartetor.ui.settings;

import android.os.Bundle;

import com.belvoro.R;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.PlainScreenActivity;

/** Shows the signed-in account. */
public class LoginInfoActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", getString(R.string.login_info_title));
		getIntent().putExtra("username", SaveLoginInfo.getUsername(this));
		getIntent().putExtra("name", SaveLoginInfo.getName(this));
		getIntent().putExtra("schoolId", SaveLoginInfo.getSchoolId(this));
		// Called last, so the superclass onCreate already sees every extra put above.
		super.onCreate(savedInstanceState);
	}
}
