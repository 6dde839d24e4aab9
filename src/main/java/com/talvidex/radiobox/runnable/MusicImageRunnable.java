/*
 * Creates an empty list of stream image links and hands it to the activity's
 * processStreamImageLink on the UI thread.
 */
package com.talvidex.radiobox.runnable;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.dto.StreamImageLink;

import java.util.ArrayList;
import java.util.List;

public class MusicImageRunnable implements Runnable{
	private MainActivity main;
	private String music;
	private List<StreamImageLink> urlList;
	

	public MusicImageRunnable(MainActivity main, String music) {
		this.main = main;
		this.music = music;
	}

	public void run() {
		urlList = new ArrayList<StreamImageLink>();	
		
		Runnable r = new Runnable() {
			public void run() {
				main.processStreamImageLink(urlList);
			}
		};
	
		this.main.runOnUiThread(r);
		
	}
}
