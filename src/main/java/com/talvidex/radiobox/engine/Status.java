/*
 * Defines twenty-seven distinct int constants, numbered 0 through 26 without gaps, for code that
 * switches on or compares against these status and command values.
 */
package com.talvidex.radiobox.engine;

public class Status {
	public static final int PREPARE = 0;
	public static final int PLAY = 1;
	public static final int STOP = 2;
	public static final int BUFFERING = 3;
	public static final int ERROR = 4;
	public static final int INTERNETDISABLE = 5;
	public static final int DESTROY_SERVICE = 6;
	public static final int MESSAGE = 7;
	public static final int VOLUME = 8;
	public static final int METADATA_UPDATE = 9;	
	public final static int RESTART = 10;
	public final static int STOP_NO_UI = 11;
	public final static int RECORD_START = 12;
	public final static int RECORD_ERROR = 13;
	public final static int RECORD_STOP = 14;
	public final static int IS_RECORDING = 15;
	public final static int PLAY_LOCAL_FINISH = 16;
	public final static int RECORD_METADATA_GET = 17;
	public final static int RECORD_METADATA_VALUE = 18;
	public final static int RECORD_METADATA_SET = 19;
	
	/**
	 * Within this group the names do not follow their numeric order: VALUE is 20, SET is 21 and
	 * GET is 22.
	 */
	public final static int STREAM_SERVER_LIST_VALUE = 20;
	public final static int STREAM_SERVER_LIST_SET = 21;	
	public final static int STREAM_SERVER_LIST_GET = 22;	
	
	/**
	 * A new code needs an unused value, and 27 is the next free one. Reusing a number would make
	 * two names equal in any comparison.
	 */
	public final static int PAUSE = 23;
	public final static int RESUME = 24;
	public final static int STATUS_GET = 25;
	public final static int RECORD_METADATA_HIDE = 26;
}
