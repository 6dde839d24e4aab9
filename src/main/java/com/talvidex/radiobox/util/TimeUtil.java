/*
 * Formats a count of seconds as zero-padded HH:MM:SS.
 */
package com.talvidex.radiobox.util;

public class TimeUtil {
	public static String convertSecondsToFormattedTime(int playSeconds){
    	// Integer division: 3725 seconds gives hours 1, minutes 2 and seconds 5, which formats as
    	// "01:02:05".
    	long hours = playSeconds / 60 / 60;
    	long mins = (playSeconds / 60) - (hours * 60);
    	long secs = playSeconds - (mins * 60) - (hours * 60 * 60);
    	String totalTimeFormatted = (hours<10?"0":"") + hours + ":" +
    			(mins < 10?"0":"") + mins + ":" +
    			(secs < 10?"0":"") + secs;

    	return totalTimeFormatted;
	}
}
