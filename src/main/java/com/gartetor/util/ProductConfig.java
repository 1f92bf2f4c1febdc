package com.gartetor.util;

/** Product settings shared at run time: unitId is the current library (school) id, 0 when none. */
public class ProductConfig {
	public static int unitId;
}
