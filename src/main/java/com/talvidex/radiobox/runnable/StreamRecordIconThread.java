/*
 * Runs a StreamRecordIconRunnable on its own thread; cancel() ends the animation through the
 * runnable's stop().
 */
package com.talvidex.radiobox.runnable;

public class StreamRecordIconThread extends Thread {

	private StreamRecordIconRunnable runnable;
	
	public StreamRecordIconThread(StreamRecordIconRunnable r) {
		super(r);
		this.runnable = r;
	}
	
	public void cancel() {
		this.runnable.stop();
	}

}
