/*
 * Animates a recording icon on a worker thread by cycling four frames, one every 800 ms, and
 * posting each frame to the UI thread until stop() is called. stop() sets the volatile flag and
 * posts the idle icon. The loop checks the flag after posting a frame and after each sleep, so it
 * ends within one frame period.
 */
package com.talvidex.radiobox.runnable;

import android.widget.ImageView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;

public class StreamRecordIconRunnable implements Runnable {

	private MainActivity mainActivity;
	private ImageView recordIcon;
	
	/**
	 * Written by stop() from another thread and read by the loop and by the posted runnables,
	 * hence volatile.
	 */
	private volatile boolean stop;
	private int resource;
	
	public StreamRecordIconRunnable(MainActivity mainActivity, ImageView recordIcon) {
		
		this.mainActivity = mainActivity;
		this.recordIcon = recordIcon;
		this.stop = false;
		
		this.resource = R.drawable.playrecordon1;
	}
	
	public void stop() {
		this.stop = true;
		// Any frame runnable still pending reads the stop flag when it runs, so it shows the idle
		// icon too.
		this.resource = R.drawable.playrecord;
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				recordIcon.setImageResource(R.drawable.playrecord);
			}
		};

		mainActivity.runOnUiThread(r);

	}

	@Override
	public void run() {
		
		// Cycles through the recording animation frames until stopped
		while (true) {
			if (this.stop) break;
			
			// i runs from 1 to 4, mapping to frames playrecordon1 through playrecordon4, and the
			// outer loop then restarts at 1.
			for (int i = 1 ; i < 5 ; i++) {
				
				this.resource = R.drawable.playrecordon1;

				switch (i) {
				case 1:
					this.resource = R.drawable.playrecordon1; break;
				case 2:
					this.resource = R.drawable.playrecordon2; break;
				case 3:
					this.resource = R.drawable.playrecordon3; break;
				case 4:
					this.resource = R.drawable.playrecordon4; break;
				}
				
				Runnable r = new Runnable() {
					@Override
					public void run() {
						// resource is read when this runnable runs, not when it was created, so a
						// delayed post may show a newer frame.
						recordIcon.setImageResource(stop ? R.drawable.playrecord : resource);						
					}
				};

				mainActivity.runOnUiThread(r);
				
				if (this.stop) break;
				
				try {
					// An interrupt only cuts the sleep short; the loop goes on unless stop has
					// been set.
					Thread.sleep(800);					
				}
				catch (Exception e) {
									
				}
				
				if (this.stop) break;
			}

		}
	}
	
}
