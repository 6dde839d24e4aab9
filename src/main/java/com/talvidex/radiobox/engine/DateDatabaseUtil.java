/*
 * Converts between the clock and the numeric forms the database stores: dates as yyyyMMdd
 * integers, times of day as seconds since midnight (a moment), and short HHmm strings. Each method
 * that reads the clock makes its own Date or Calendar and a fresh SimpleDateFormat, so no
 * formatter is shared between calls. getDifferenceInMillis joins a date with the text form of a
 * moment from getTimeByMoment before parsing them together.
 */
package com.talvidex.radiobox.engine;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateDatabaseUtil {
	
	/**
	 * Builds a ten-digit stamp yyMMddHHmm: the yyyyMMdd date with its first two year digits cut
	 * off, followed by the four-digit time.
	 */
	public static String getFormattedDate() {
		int date = DateDatabaseUtil.getCurrentDateDBFormat();
		// Utiliza os ultimos dois digitos do ano
		String sDate = String.valueOf(date).substring(2);
		String time = DateDatabaseUtil.getCurrentTimeDBFormat();
		return sDate + time;
	}
	
	/**
	 * Pads to eight digits so the substrings keep fixed positions, then reorders yyyyMMdd into
	 * dd/MM/yyyy.
	 */
	public static String getFormattedDate(int date){
		DecimalFormat df = new DecimalFormat("00000000");
		String t = df.format(date);
		return t.substring(6,8) + "/" + t.substring(4,6) + "/" + t.substring(0,4);
	}
	

	/**
	 * Turns each date and moment into one timestamp and returns finish minus start, which is
	 * negative if finish is earlier; with equal dates and moments 3600 and 7200 the result is
	 * 3600000. Returns 0 when parsing fails.
	 */
	public static long getDifferenceInMillis(int dateStart, int dateFinish, int momentStart, int momentFinish) {
		String sMomentStart = getTimeByMoment(momentStart);
		String sMomentEnd = getTimeByMoment(momentFinish);

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date d1 = null;
		Date d2 = null;
		try {
		    d1 = format.parse(dateStart + " " + sMomentStart);
		    d2 = format.parse(dateFinish + " " + sMomentEnd);
		} catch (ParseException e) {
		    e.printStackTrace();
		    return 0;
		}    
		long diff = d2.getTime() - d1.getTime();
		return diff;
	}
	
	public static String getCurrentTimeDBFormat() {
		Date data = new Date();
		// The kk pattern counts hours from 1 to 24, so the midnight hour shows as 24 and is mapped
		// to 0 below.
		SimpleDateFormat fHour = new SimpleDateFormat("kk");
		SimpleDateFormat fMinute = new SimpleDateFormat("mm");
		Integer iHour = Integer.parseInt(fHour.format(data));
		Integer iMinute = Integer.parseInt(fMinute.format(data));
		// Ajuste de hora de 24 horas para 00 horas (inicio de cada dia).
		if (iHour == 24) {
			iHour = 0;
		}
		String sHour = String.valueOf(iHour);
		String sMinute = String.valueOf(iMinute);
		// Ajuste para usar duas casas nas horas e nos minutos
		if (sHour.length() == 1) {
			sHour = "0" + sHour;
		}
		if (sMinute.length() == 1) {
			sMinute = "0" + sMinute;
		}			
		return sHour + sMinute;
	}
	
	
	public static int getCurrentDateDBFormat() {
		Date data = new Date();
		SimpleDateFormat fdate = new SimpleDateFormat("yyyyMMdd");
		String cDate = fdate.format(data);
		return Integer.parseInt(cDate);
	}
	
	public static int getMomentDBFormat() {
		Date data = new Date();
		SimpleDateFormat fHour = new SimpleDateFormat("kk");
		SimpleDateFormat fMinute = new SimpleDateFormat("mm");
		SimpleDateFormat fSecond = new SimpleDateFormat("ss");
		Integer iHour = Integer.parseInt(fHour.format(data));
		Integer iMinute = Integer.parseInt(fMinute.format(data));
		Integer iSecond = Integer.parseInt(fSecond.format(data));
		// Ajuste de hora de 24 horas para 00 horas (inicio de cada dia).
		if (iHour == 24) {
			iHour = 0;
		}
		// Seconds since midnight, from 0 to 86399.
		return (iHour.intValue() * 3600 +
				iMinute.intValue() * 60 +
				iSecond.intValue());

	}
	
	/**
	 * Splits seconds into h:mm:ss with the hour unpadded. For example, 3725 gives hour 1 and
	 * remainder 125, so minute 2 and second 5, which yields 1:02:05.
	 */
	public static String getTimeByMoment(int moment) {
		DecimalFormat df = new DecimalFormat("00");
		int hour = moment / 3600;
		int remainder = moment % 3600;
		int minute = (remainder) / 60;
		int second = (remainder) % 60;
		return (hour + ":" + df.format(minute) + ":" + df.format(second));
	}
	
	/**
	 * Shifts today by the given number of days (a negative value moves back), read in GMT, then
	 * rebuilds yyyyMMdd with zero-padded month and day. Calendar months start at 0, hence the +1.
	 */
	public static int getCurrentDateMinusDays(int minus) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		cal.add(Calendar.DAY_OF_MONTH, minus);
		String cDate = String.valueOf(cal.get(Calendar.YEAR));
		int month = (cal.get(Calendar.MONTH) + 1);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		DecimalFormat df = new DecimalFormat("00");
		cDate += df.format(month);
		return Integer.parseInt(cDate + df.format(day));
	}
}
