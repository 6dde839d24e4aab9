package com.talvidex.radiobox.engine;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.regex.Pattern;

public class Utils {

	private static final Pattern DIACRITICS = Pattern.compile("[\\u0300-\\u036f]");

	/**
	 * Strips accents and other combining marks from Latin, Greek and Cyrillic letters, e.g. "Rádio
	 * Ação" gives "Radio Acao". Case, spaces and punctuation are kept, unlike
	 * StringUtil.removeAccents. This is the form stored in stream_name_no_accents and used for the
	 * search terms matched against it. Null gives "".
	 */
	public static String removeAccents(String s) {
		if (s == null) {
			return "";
		}
		String ret = Normalizer.normalize(s, Normalizer.Form.NFD);
		return DIACRITICS.matcher(ret).replaceAll("");
	}

	/**
	 * Joins a yyyyMMdd date and a moment in seconds since local midnight (the formats of
	 * DateDatabaseUtil) into a Date in the default time zone. For example 20240131 and 3723 give
	 * 31 Jan 2024 01:02:03. Out-of-range parts roll over, so the result is never null.
	 */
	public static Date getDateFromDBFormat(int date, int moment) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(date / 10000, (date / 100) % 100 - 1, date % 100, 0, 0, 0);
		cal.add(Calendar.SECOND, moment);
		return cal.getTime();
	}

	/**
	 * The first IPv4 address of an active, non-loopback network interface, e.g. "192.168.0.12".
	 * Returns "" when there is none or the interfaces cannot be read; it never throws.
	 */
	public static String getIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			RadioBoxLog.getInstance().error("Utils.getIpAddress " + e.getMessage());
		}
		return "";
	}

}
