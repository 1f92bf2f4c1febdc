package com.gartetor.school;

import com.gartetor.ui.PlainScreenActivity;

/** Choosing the school district: the app has one school, so this is a plain screen. */
public class SchoolDistrictActivity extends PlainScreenActivity {
}
