/*
 * Shared logger, created on the first getInstance call. Output goes to the Android log under the
 * THERADIOBOX tag only while ParamGeral.printLog is set. Null or blank messages are dropped,
 * except in error(msg, obs), which logs whatever it is given.
 */
package com.talvidex.radiobox.engine;

import android.util.Log;

import com.talvidex.radiobox.ParamGeral;

public class RadioBoxLog {
	private static RadioBoxLog log;
	
	public static RadioBoxLog getInstance() {
		if (log == null) {
			log = new RadioBoxLog();
		}
		return log;
	}
	
	public void log(String msg) {
		if(ParamGeral.printLog)
			if(msg != null && !msg.trim().equals(""))
				Log.i("THERADIOBOX", msg);
	}
	
	public void log(String msg, String obs) {
		if(ParamGeral.printLog)
			if(msg != null && !msg.trim().equals(""))
				Log.i("THERADIOBOX", msg+" - "+obs);
	}
	
	public void error(String msg) {
		if(ParamGeral.printLog)
			if(msg != null && !msg.trim().equals(""))
				Log.e("THERADIOBOX", msg);
	}
	
	public void error(String msg, String obs) {
		if(ParamGeral.printLog)
			Log.e("THERADIOBOX", msg+" - "+obs);
	}

}
