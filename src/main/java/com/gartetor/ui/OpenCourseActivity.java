package com.gartetor.ui;

/** Open courses, in their plain form. */
public class OpenCourseActivity extends PlainScreenActivity {
}
