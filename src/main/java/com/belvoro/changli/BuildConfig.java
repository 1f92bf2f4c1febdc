package com.belvoro.changli;

public final class BuildConfig {
	 public static final boolean DEBUG = false;
}
