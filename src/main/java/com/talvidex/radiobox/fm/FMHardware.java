/*
 * Two int constants, 0 and 99, that label hardware kinds.
 */
package com.talvidex.radiobox.fm;

public class FMHardware {
	  public static final int SAMSUNG = 0;
	  public static final int OTHER = 99;
}
