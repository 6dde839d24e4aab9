package com.talvidex.radiobox.business;

/**
 * Identificadores dos marketplaces
 */
public class MarketBO {
	// Google Play
	final public static int GOOGLE = 1;
	// Samsung App
	final public static int SAMSUNG = 2;
	// Amazon App
	final public static int AMAZON = 3;
	// SlideMe App
	final public static int SLIDEME = 4;
	// Opera Mobile
	final public static int OPERA = 5;
	// Outros
	final public static int OTHER = 99;
}
