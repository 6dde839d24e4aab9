package com.talvidex.radiobox.fm;

import java.text.DecimalFormat;

public class FmMask {
	public static final DecimalFormat format = new DecimalFormat("000000");
	
	/**
	 * Six digits with three implied decimals: 100900 becomes "100.900", then "100.9"; 87500
	 * becomes "087.500", then "87.5".
	 */
	public static String applyMask(long frequency) {
		String aux = format.format(frequency);
		aux = aux.substring(0, 3) + "." + aux.substring(3);
		// I need leave the frequency as 100.9 not 0100.9
		if(aux.startsWith("0")) {
			aux = aux.substring(1);
		}
		// Trailing zeros: drop them one at a time, keeping one decimal.
		if(aux.endsWith("0")) {
			aux = aux.substring(0, aux.length() -1);
		}
		if(aux.endsWith("0")) {
			aux = aux.substring(0, aux.length() -1);
		}
		return aux;
	}
	
	/**
	 * Inverse of applyMask: "87.5" gives 87500, and "100" with no decimal part gives 100000.
	 */
	public static long removeMask(String frequency) {
		long result;
		String [] aux = frequency.split("\\.");
		// Pad the integer part to three digits, like 087.5, crucial for calculating the result
		if(aux[0].length() == 2) {
			aux[0] = "0" + aux[0];
		}
		try {
			// Pad the decimal part to three digits.
			if(aux[1].length() == 1) {
				aux[1] = aux[1] + "00";
			}
			if(aux[1].length() == 2) {
				aux[1] = aux[1] + "0";
			}
			result = Long.valueOf(aux[0] + aux[1]);
		} catch( java.lang.ArrayIndexOutOfBoundsException e){
			result = Long.valueOf(aux[0] + "000");
		}
		return result;
	}
}
