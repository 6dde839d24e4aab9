/*
 * Describes one stored recording of a stream through public fields, and renders the recording's
 * length as localized text built from hour, minute and second resource strings.
 */
package com.talvidex.radiobox.dto;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;

import com.talvidex.radiobox.R;
import com.talvidex.radiobox.engine.DateDatabaseUtil;

public class StreamRecord {

	public int streamId;
	public Stream stream;
	public Bitmap coverBitmap;
	public int coverBitmapStatus = 0;
	public String file;
	public int startDate;
	public int finishDate;
	public int startMoment;
	public int finishMoment;
	public int recordId;
	
	/**
	 * Splits the millisecond difference that DateDatabaseUtil.getDifferenceInMillis returns for
	 * the start and finish date and moment fields into whole hours, minutes and seconds, dropping
	 * any leftover milliseconds; 3,725,000 ms gives 1 with the singular hour string, 2 with the
	 * plural minute string and 5 with the plural second string.
	 */
	public String getLengthDetails(Context context) {
		String ret = "";
		
		long diffMillis = DateDatabaseUtil.getDifferenceInMillis(startDate, finishDate,startMoment, finishMoment);
		long total = diffMillis;
		long hours = 0;
		long minutes = 0;
		long seconds = 0;
		Integer inteiro;
		
		// Hours and minutes are added only when the remaining total reaches at least one unit, so
		// a short recording shows seconds alone.
		if (total >= DateUtils.HOUR_IN_MILLIS){
			ret += " ";
			hours = total / DateUtils.HOUR_IN_MILLIS;
			inteiro = (int) hours;
			ret = ret + inteiro + " ";
			if (inteiro == 1){
				ret += context.getResources().getString(R.string.hora);
			}else if (inteiro > 1){
				ret += context.getResources().getString(R.string.horas);
			}
			total = total % DateUtils.HOUR_IN_MILLIS;
		}
		
		if (total >= DateUtils.MINUTE_IN_MILLIS){
			ret += " ";
			minutes = total / DateUtils.MINUTE_IN_MILLIS;
			inteiro = (int) minutes;
			ret = ret + inteiro + " ";
			if (inteiro == 1){
				ret += context.getResources().getString(R.string.minuto);
			}else if (inteiro > 1){
				ret += context.getResources().getString(R.string.minutos);
			}
			total = total % DateUtils.MINUTE_IN_MILLIS;
		}
		
		// Runs unconditionally, so a zero remainder still appends "0" and a space but no unit
		// word, because neither branch below matches 0.
		ret += " ";
		seconds = total / DateUtils.SECOND_IN_MILLIS;
		inteiro = (int) seconds;
		ret = ret + inteiro + " ";
		if (inteiro == 1){
			ret += context.getResources().getString(R.string.segundo);
		}else if (inteiro > 1){
			ret += context.getResources().getString(R.string.segundos);
		}
		
		if (ret.startsWith("")){
			ret = ret.substring(1);
		}
		
		return ret;
	}
	
}
