/*
 * Builds display labels for recording file sizes and paths for new recording files under radiobox
 * on external storage.
 */
package com.talvidex.radiobox.util;

import android.os.Environment;

import com.talvidex.radiobox.engine.DateDatabaseUtil;

import java.io.File;

public class StreamFileUtil {
	
	private static final String[] units = new String[]{"bytes","Kb","Mb","Gb","Tb","Pb","Eb","Zb","Yb"};

	/**
	 * Repeatedly divides by 1024 and truncates, so 1536 gives "1 Kb" and a missing file gives "0
	 * bytes".
	 */
	public static String getFileSizeLabel(String fileName){
		File streamFile = new File(fileName);
		long size = 0;
		if (streamFile.exists()){
			size = streamFile.length();
		}

		int i = 0;
		while(size > 1023){
			size = size / 1024;
			i++;
		}
		
		String result = size + " " + StreamFileUtil.units[i];
		
		return result;
	}
	
    /**
     * Cleans the stream name, then appends the current date and time, so the name varies only by
     * time and is not random. Auto-stream recordings get .aac and all others get .mp3.
     */
    public static String getRandomFilename(String streamName, boolean autoStreamRecording) {
		String path = Environment.getExternalStorageDirectory().getPath() + File.separator
				+ "radiobox" + File.separator;
		File radioboxDir = new File(path);
		if (!radioboxDir.exists()){
			radioboxDir.mkdir();
		}
		
		streamName = StringUtil.removeAccents(streamName);
		streamName = streamName + DateDatabaseUtil.getCurrentDateDBFormat() + DateDatabaseUtil.getMomentDBFormat();
		if (autoStreamRecording){
			streamName = streamName + ".aac";
		} else {
			streamName = streamName + ".mp3";
		}
		
		return path + streamName;
	}

}
