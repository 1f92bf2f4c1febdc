package com.gartetor.ui.settings;

import com.gartetor.ui.PlainScreenActivity;

/** Feedback messages (the "message" extra), in their plain form. */
public class FeedbackActivity extends PlainScreenActivity {
}
