package com.gartetor.ui;

/** The user's audios, in their plain form. */
public class MyAudios extends PlainScreenActivity {
}
