/*
 * Callbacks a recorder uses to report a recording's start, its normal end and its failure.
 */
package com.talvidex.radiobox.engine;

public interface RecordingListener {
	
	public void onRecordingStart(String url, String filename) ;

    public void onRecordingStop(int startDate, int startMoment, String url, String filename, int downloadedSize);

    public void onRecordingError(int startDate, int startMoment, String url, String filename, int downloadedSize, String error);
}
