/*
 * Fetches one stream's image links from StreamImageLinkServiceClient by the stream's id, then
 * hands the list to MainActivity.processStreamImageLink on the UI thread.
 */
package com.talvidex.radiobox.runnable;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.dto.StreamImageLink;
import com.talvidex.radiobox.services.StreamImageLinkServiceClient;

import java.util.ArrayList;
import java.util.List;

public class StreamImageLinkRunnable implements Runnable {
	
	private MainActivity main;
	private Stream stream;
	/**
	 * Kept as a field so the posted runnable can read the list after run() has filled it.
	 */
	private List<StreamImageLink> list;
	
	public StreamImageLinkRunnable(MainActivity mainActivity, Stream stream) {
		this.main = mainActivity;
		this.stream = stream;
	}
	
	@Override
	public void run() {
		StreamImageLinkServiceClient silsc = new StreamImageLinkServiceClient();
		list = silsc.getLinkImagesByStream(stream.getId());				
		
		// A null reply from the service becomes an empty list, so the activity never receives
		// null.
		if (list == null)
			list = new ArrayList<StreamImageLink>();
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				// Back in the main Thread it processes the return.
				main.processStreamImageLink(list);
			}
		};
		
		main.runOnUiThread(r);
	}	
}
