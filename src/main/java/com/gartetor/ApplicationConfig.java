package com.gartetor;

/** Build-time switches of the app. Null actions mean the explicit framework screens are used. */
public class ApplicationConfig {
	public static boolean isUpdateVersion = true;
	public static boolean isUpdateVersionInGartetor = true;
	public static String LoginAction = null;
	public static String SelectSchoolAction = null;
	public static boolean isVisibleHomeButton = false;
}
