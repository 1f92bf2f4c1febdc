// Stands in for Chaoxing's SDK base fragment activity (com.chaoxing.core.DefaultFragmentActivity):
// a RoboGuice support-fragment activity that sets no content of its own.
package com.chaoxing.core;

import roboguice.activity.RoboFragmentActivity;

public class DefaultFragmentActivity extends RoboFragmentActivity {
}
