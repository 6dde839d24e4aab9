/*
 * Formats a millisecond count as minutes and zero-padded seconds; for example, 65000 gives 1:05.
 */
package com.talvidex.radiobox.podcast.helpers;

public class TextHelper {
	
	public static String getTimeString(int msec) {
		String min = (msec / 1000) / 60 + "";
		String sec = (msec / 1000) % 60 + "";
		if (sec.length() == 1) { sec = "0" + sec; }
		return min + ":" + sec;
	}
	
}
