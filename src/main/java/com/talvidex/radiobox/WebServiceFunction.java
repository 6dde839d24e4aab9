/*
 * Integer codes that WebServiceRunnable compares against its function argument to choose which
 * service call to make, so each action needs its own distinct value.
 */
package com.talvidex.radiobox;

public class WebServiceFunction {

    public static final int STREAM_PLAYED_ADD		= 1;
    public static final int STREAM_LIKE_LIKE		= 2;
    public static final int STREAM_LIKE_DISLIKE		= 3;
    public static final int STREAM_LIKE_CLEAR		= 4;
    public static final int STREAM_FAVORITE_TRUE	= 5;
    public static final int STREAM_FAVORITE_FALSE 	= 6;
    public static final int SUGGEST					= 7;
    public static final int GET_USER_PREFERENCES 	= 9;
    public static final int UPDATE_STREAM_LIST 		= 10;
    public static final int UPDATE_STREAM_RANKING 	= 11;
    public static final int REPORT_BUG 				= 12;
    public static final int ADD_RADIO 				= 13;


}
