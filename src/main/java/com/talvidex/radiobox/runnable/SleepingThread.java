/*
 * Sleep timer that stops playback after deadlineTime one-minute ticks. The thread wakes once a
 * minute and counts elapsed minutes in currentTime. When the count reaches the deadline, it posts
 * to the UI thread a step that resets the timer icon and calls stopService(true), then the thread
 * ends. deactivate clears the volatile active flag, so a pending timer exits without stopping
 * anything.
 */
package com.talvidex.radiobox.runnable;

import android.widget.ImageView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.engine.RadioBoxLog;

public class SleepingThread extends Thread{
	public static final int[] times = new int[] {2,5,10,20,30,45,60,90,120};
	
	public MainActivity mainActivity;
	public int currentTime;
	public int deadlineTime;
	public volatile boolean active;
	
	public SleepingThread(MainActivity mainActivity, int deadlineTime){		
		this.mainActivity = mainActivity;
		this.currentTime = 0;
		this.deadlineTime = deadlineTime;
		this.active = true;
	}
	
	@Override
	public void run() {
		super.run();
		
		// active is checked again after each sleep, so a timer cleared mid-sleep never fires.
		while(this.active){
			try{
				Thread.sleep(1000*60);
			}catch(Exception ers){
				
			}					
			if(!this.active){
				break;
			}
			
			// Example: with deadlineTime 2 the stop is posted after the second tick, about two
			// minutes after start. A deadline of 0 or less still waits one full minute, because
			// the check comes after the first sleep.
			this.currentTime++;
			
			if(this.currentTime >= this.deadlineTime){
				RadioBoxLog.getInstance().log("Timer Force Stop Radio");
				Runnable r = new Runnable(){
					public void run(){
						if(mainActivity.playView != null){
							ImageView img = (ImageView)mainActivity.playView.findViewById(R.id.playTimerIconV2);
							if(img != null){
								img.setImageResource(R.drawable.timer);
							}
						}
						mainActivity.stopService(true);
					}
				};
				
				this.mainActivity.runOnUiThread(r);
				break;
			}
		}
	}
	
	public void deactivate(){
		this.active = false;
	}

	
}
