package com.gartetor.upload;

import com.gartetor.ui.PlainScreenActivity;

/** The bookshelf's upload screen, in its plain form. */
public class FileUploadActivity extends PlainScreenActivity {
}
