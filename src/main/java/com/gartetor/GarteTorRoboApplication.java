package com.gartetor;

/** The app's Application (manifest android:name): everything comes from BaseRoboApplication. */
public class GarteTorRoboApplication extends BaseRoboApplication {
}
