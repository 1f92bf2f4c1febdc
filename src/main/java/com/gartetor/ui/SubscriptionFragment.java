package com.gartetor.ui;

import android.support.v4.app.Fragment;

/** The framework's subscription tab; this app shows subscriptions in XJGarteTorMainActivity and only uses its name. */
public class SubscriptionFragment extends Fragment {
}
