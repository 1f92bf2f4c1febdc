// Stands in for Chaoxing's SDK base activity (com.chaoxing.core.DefaultActivity): a RoboGuice activity.
package com.chaoxing.core;

import roboguice.activity.RoboActivity;

public class DefaultActivity extends RoboActivity {
}
