/*
 * Defines integer identifiers for the app's screens, used as plain int values. For example,
 * ExploreView passes EXPLORE to setCurrentScreen and to ScreenHistoryBO.add. The class holds only
 * static constants.
 */
package com.talvidex.radiobox.ui;

public class Screen {

	/**
	 * Values run from 1 to 52 with no gaps or repeats, so each constant identifies exactly one
	 * screen. The next unused value is 53.
	 */
	public static final int WELCOME = 1;
	public static final int CATALOG = 2;
	public static final int STREAM_BY_CATALOG = 3;
	public static final int STREAM = 4;
	public static final int PLAY = 5;
	public static final int MENU = 6;
	public static final int MY_APP = 7;
	public static final int SUGESTOES = 8;
	public static final int CONFIGURACOES = 9;
	public static final int ABOUT = 10;
	public static final int SEARCH = 11;
	public static final int HISTORY = 12;
	public static final int RADIOWEBSITE = 13;
	public static final int WHATSHOT = 14;
	public static final int STREAM_PLAYLIST = 15;
	public static final int LOCAL_RADIO = 16;
	public static final int COUNTRY = 17;
	public static final int STREAM_BY_COUNTRY = 18;
	public static final int STREAM_COMMENT = 19;
	public static final int HOME = 20;
	public static final int FAVORITES = 21;
	public static final int STREAM_ADD = 22;
	public static final int STREAM_ADD_TERMS = 23;
	public static final int STREAM_UPDATE = 24;
	public static final int STREAM_MY = 25;
	public static final int TIMELINE = 26;
	public static final int SHARE = 27;
	public static final int SIMILARSTREAM = 28;
	public static final int PLAY_HELP = 29;
	public static final int FM = 30;
	public static final int LANGUAGE = 31;
	public static final int CATALOG_ALL = 32;
	public static final int CITY_ALL = 33;
	public static final int CITY_STREAM = 34;
	public static final int COUNTRY_ALL = 35;
	public static final int STREAM_BY_LANGUAGE = 36;
	public static final int ADD_RADIO = 37;
	public static final int RECORD_LIST = 38;
	public static final int RECORD_PLAY = 39;
	public static final int NOADS = 40;
	public static final int USER_CUSTOM_URL = 41;
	public static final int USER_CUSTOM_ADD = 42;
	public static final int USER_CUSTOM_EDIT = 43;
	public static final int USER_CUSTOM_PLAY = 44;
	public static final int EXIT = 45;
	public static final int AUTOLIST = 46;
	public static final int AUTOLIST_PLAY = 47;
	public static final int SCHEDULE_ADD = 48;
	public static final int SCHEDULE_LIST = 49;
	public static final int SPORTS = 50;
	public static final int PODCAST = 51;
	/**
	 * ExploreView records this value both as the current screen and in the screen history.
	 */
	public static final int EXPLORE = 52;
	
}
