package com.gartetor.cloud;

import com.gartetor.ui.PlainScreenActivity;

/** The cloud disk, in its plain form. */
public class CloudDiskActivity extends PlainScreenActivity {
}
