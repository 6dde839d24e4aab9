/*
 * Moves a seek bar and a position label forward on a background thread, using a clock kept in this
 * class. run() loops while the volatile flag is set: it posts an update to the UI thread, adds 50
 * ms to the position and sleeps 50 ms. stop() clears the flag from another thread, and the loop
 * then ends after its current pass.
 */
package com.talvidex.radiobox.runnable;

import android.widget.SeekBar;
import android.widget.TextView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.util.TimeUtil;

public class StreamRecordSeekBarRunnable implements Runnable {

	private MainActivity main;
	private SeekBar seekBar;
	private int currentPosition;
	private int duration;
	private volatile boolean isActive;
	private TextView tvPosition;
	
	public StreamRecordSeekBarRunnable ( MainActivity main, SeekBar seekBar, TextView tvPosition, int currentPosition, int duration ) {
		this.main = main;
		this.seekBar = seekBar;
		this.tvPosition = tvPosition;
		this.currentPosition = currentPosition;
		this.duration = duration;
		this.isActive = true;
	}
	
	public void stop () {
		isActive = false;
	}
	
	@Override
	public void run() {
		
		
		Runnable r = new Runnable () {

			@Override
			public void run() {
				seekBar.setProgress(currentPosition);
				// The position is counted in milliseconds, so dividing by 1000 gives whole seconds
				// to the formatter. For example, 65 400 becomes 65.
				tvPosition.setText(TimeUtil.convertSecondsToFormattedTime(currentPosition/1000));
			}			
		};
				
		while ( isActive ) {
			main.runOnUiThread(r);
			currentPosition += 50;
			try {
				Thread.sleep(50);
			} catch ( Exception ignore) {}
			if ( !isActive ) {
				break;
			}
		}
		
	}
}
