/*
 * Records an audio stream from a URL into a file on a background thread and reports the start, the
 * stop and any error to a RecordingListener. startRecording clears the shared stop flag and starts
 * the thread; stopRecording sets the flag, and the copy loop checks it after each read. The thread
 * first tries a plain HTTP connection. If that attempt throws before any bytes reach the file, it
 * runs the same copy again through an Icy protocol connection. Each attempt overwrites startDate
 * and startMoment before passing them to the listener.
 */
package com.talvidex.radiobox.engine;

import com.spoledge.aacdecoder.IcyURLConnection;
import com.spoledge.aacdecoder.IcyURLStreamHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class StreamRecorder {
	/**
	 * Starts as true, so isStopRecording reports stopped until a recording begins. It is atomic
	 * because the recording thread reads it while other threads set it.
	 */
	private AtomicBoolean stopRecord;
	private int startDate;
	private int startMoment;

	public StreamRecorder() {
		stopRecord = new AtomicBoolean(true);
	}
	
	public void startRecording(final String url, final String filename, final RecordingListener messageListener) {
		// Cleared before the thread starts, so that the loop's first check does not end the
		// recording at once.
		stopRecord.set(false);
		// Thread for recording stream
		new Thread(new Runnable() {			
			@Override
			public void run() {		
				try {
					InputStream inputStream;
					FileOutputStream fileOutput;
					HttpURLConnection connection;
					URL streamUrl;
					RadioBoxLog.getInstance().log("start recording in " + filename);
					startDate = DateDatabaseUtil.getCurrentDateDBFormat();
					startMoment = DateDatabaseUtil.getMomentDBFormat();
					streamUrl = new URL(url);					
					connection = (HttpURLConnection) streamUrl.openConnection();
					connection.setDoInput(true);				
					connection.setConnectTimeout(5000);
					connection.connect();				
					inputStream = connection.getInputStream();
					final File file = new File(filename);
					// Passing false truncates any existing file, so each attempt writes into an
					// empty file.
					fileOutput = new FileOutputStream(file, false);
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					int dataLength = 0;
					messageListener.onRecordingStart(url, filename);
					// The stop check runs only after a read returns. A stop request therefore
					// waits for one blocking read, and the chunk from that read is discarded.
					while ((bufferLength = inputStream.read(buffer)) > 0) {
						if(isStopRecording()) {
							break;
						}
						fileOutput.write(buffer, 0, bufferLength);
						dataLength += bufferLength;										
					}
					fileOutput.close();
					inputStream.close();	
					connection.disconnect();	
					// Nothing received from the server: drop the empty file.
					if(dataLength == 0) {
						file.delete();
					} else {
						RadioBoxLog.getInstance().log("recorded " + filename + " " + dataLength);
					}
					// Also called after a stop request, with the count of bytes written. A count
					// of 0 means the file was deleted.
					messageListener.onRecordingStop(startDate, startMoment, url, filename, dataLength);
				} catch(Exception e) {
					e.printStackTrace();
					// A stream that drops after data was recorded ends with that data, without a retry.
					if (new File(filename).length() > 0) {
						// For example, if 4096 bytes were written before the stream failed, the
						// listener receives 4096 as the length and no retry is made.
						messageListener.onRecordingError(startDate, startMoment, url, filename, (int) new File(filename).length(), e.getMessage());
						return;
					}
					// Retry through the Icy (SHOUTcast) protocol handler.
					try {
						InputStream inputStream;
						FileOutputStream fileOutput;
						IcyURLStreamHandler icyHandler;
						IcyURLConnection connection;
						URL streamUrl;
						RadioBoxLog.getInstance().log("start recording in " + filename);
						startDate = DateDatabaseUtil.getCurrentDateDBFormat();
						startMoment = DateDatabaseUtil.getMomentDBFormat();
						icyHandler = new IcyURLStreamHandler();
						streamUrl = new URL(url);
						// Opens the URL through the Icy handler rather than the default one. The
						// copy loop that follows matches the first attempt.
						connection = (IcyURLConnection) icyHandler.openUrl(streamUrl);
						connection.setDoInput(true);				
						connection.setConnectTimeout(5000);
						connection.connect();				
						inputStream = connection.getInputStream();
						final File file = new File(filename);
						fileOutput = new FileOutputStream(file, false);
						byte[] buffer = new byte[1024];
						int bufferLength = 0;
						int dataLength = 0;
						messageListener.onRecordingStart(url, filename);
						while ((bufferLength = inputStream.read(buffer)) > 0) {
							if(isStopRecording()) {
								break;
							}
							fileOutput.write(buffer, 0, bufferLength);
							dataLength += bufferLength;										
						}
						fileOutput.close();
						inputStream.close();	
						connection.disconnect();	
						// Nothing received from the server: drop the empty file.
						if(dataLength == 0) {
							file.delete();
						} else {
							RadioBoxLog.getInstance().log("recorded " + filename + " " + dataLength);
						}
						messageListener.onRecordingStop(startDate, startMoment, url, filename, dataLength);
					} catch(Exception retryError) {
						retryError.printStackTrace();
						// Reported when both attempts fail, with a length of 0.
						messageListener.onRecordingError(startDate, startMoment, url, filename, 0, retryError.getMessage());
					}
				}
			}
		}).start();				
	}
	
	public boolean isStopRecording() {
		return stopRecord.get();
	}
	
	/**
	 * Only sets the flag. The thread exits after its next read returns data or the stream ends,
	 * then closes the file and calls onRecordingStop.
	 */
	public void stopRecording() {
		stopRecord.set(true);
	}			
}
