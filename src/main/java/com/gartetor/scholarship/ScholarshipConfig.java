package com.gartetor.scholarship;

/** The scholarship search channels: book, chapter, journal, newspaper, video, thesis, in the select bar's order. */
public class ScholarshipConfig {
	/** channel values: book, chapter, journal, newspaper, video, thesis */
	public static final int[] resourceChannelItem = { 0, 1, 2, 3, 4, 5 };
	/** select bar position -> channel value */
	public static final int[] resourceChannelIndex = { 0, 1, 2, 3, 4, 5 };
	public static final int resourceChannelCount = 6;
}
