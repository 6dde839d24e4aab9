/*
 * Turns text into a simpler form for file names. Accented Latin vowels and the cedilla become
 * plain ASCII letters in both cases, and a fixed set of punctuation is deleted. Spaces and any
 * character not listed, such as '/', are kept. For example, "Rádio Ação-FM!" becomes "Radio
 * AcaoFM". A null argument throws NullPointerException on the first call.
 */
package com.talvidex.radiobox.util;

public class StringUtil {
	/**
	 * Each replaceAll call scans the whole string again, so there is one pass for each listed
	 * character.
	 */
	public static String removeAccents(String s) {
		s = s.replaceAll("á", "a");
		s = s.replaceAll("à", "a");
		s = s.replaceAll("ã", "a");
		s = s.replaceAll("â", "a");

		s = s.replaceAll("Á", "A");
		s = s.replaceAll("À", "A");
		s = s.replaceAll("Ã", "A");
		s = s.replaceAll("Â", "A");

		s = s.replaceAll("ç", "c");
		s = s.replaceAll("Ç", "C");
		
		s = s.replaceAll("é", "e");
		s = s.replaceAll("ê", "e");
		s = s.replaceAll("è", "e");
		s = s.replaceAll("ë", "e");

		s = s.replaceAll("É", "E");
		s = s.replaceAll("Ê", "E");
		s = s.replaceAll("È", "E");
		s = s.replaceAll("Ë", "E");

		s = s.replaceAll("í", "i");
		s = s.replaceAll("î", "i");
		s = s.replaceAll("ì", "i");
		s = s.replaceAll("ï", "i");

		s = s.replaceAll("Í", "I");
		s = s.replaceAll("Î", "I");
		s = s.replaceAll("Ì", "I");
		s = s.replaceAll("Ï", "I");
		
		s = s.replaceAll("ó", "o");
		s = s.replaceAll("ô", "o");
		s = s.replaceAll("ò", "o");
		s = s.replaceAll("õ", "o");
		s = s.replaceAll("ö", "o");

		s = s.replaceAll("Ó", "O");
		s = s.replaceAll("Ô", "O");
		s = s.replaceAll("Ò", "O");
		s = s.replaceAll("Õ", "O");
		s = s.replaceAll("Ö", "O");

		s = s.replaceAll("ú", "u");
		s = s.replaceAll("û", "u");
		s = s.replaceAll("ù", "u");
		s = s.replaceAll("ü", "u");

		s = s.replaceAll("Ú", "U");
		s = s.replaceAll("Û", "U");
		s = s.replaceAll("Ù", "U");
		s = s.replaceAll("Ü", "U");

		// replaceAll takes a regular expression, so characters such as +, |, [, *, (, . and { are
		// escaped with a backslash to match them literally.
		s = s.replaceAll("\\!", "");
		s = s.replaceAll("\\#", "");
		s = s.replaceAll("\\+", "");
		s = s.replaceAll("\\-", "");
		s = s.replaceAll("\\,", "");
		s = s.replaceAll("\\=", "");
		s = s.replaceAll("\\_", "");
		s = s.replaceAll("\\~", "");

		s = s.replaceAll("\\&", "");
		s = s.replaceAll("\\|", "");
		s = s.replaceAll("\\[", "");
		s = s.replaceAll("\\]", "");
		s = s.replaceAll("\\*", "");
		s = s.replaceAll("\\{", "");
		s = s.replaceAll("\\}", "");
		s = s.replaceAll("\\(", "");
		s = s.replaceAll("\\)", "");

		s = s.replaceAll("\\.", "");
		s = s.replaceAll("\\:", "");
		s = s.replaceAll("\\'", "");
			
		return s;
	}
}
