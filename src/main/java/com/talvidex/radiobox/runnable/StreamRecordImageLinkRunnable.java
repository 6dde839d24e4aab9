/*
 * Posts a list of stream image links to MainActivity.processStreamImageLink on the UI thread. Both
 * constructors start with an empty list and set a name. The name is either given directly or taken
 * from the StreamRecord's stream, with an empty string as the fallback.
 */
package com.talvidex.radiobox.runnable;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.dto.StreamImageLink;
import com.talvidex.radiobox.dto.StreamRecord;

import java.util.ArrayList;
import java.util.List;

public class StreamRecordImageLinkRunnable implements Runnable {
	
	private MainActivity main;

	private List<StreamImageLink> list;

	private String name;
	
	public StreamRecordImageLinkRunnable(MainActivity mainActivity, StreamRecord streamRecord) {
		this.main = mainActivity;		
		this.list = new ArrayList<StreamImageLink>();
		
		// A missing stream or a missing stream name gives an empty name rather than null.
		if (streamRecord.stream != null && streamRecord.stream.getStreamName() != null) {
			this.name = streamRecord.stream.getStreamName();	
		}
		else {
			this.name = "";
		}
	}
	
	public StreamRecordImageLinkRunnable(MainActivity mainActivity, String name) {
		this.main = mainActivity;		
		this.list = new ArrayList<StreamImageLink>();
		
		this.name = name;
	}
	
	@Override
	public void run() {
		// The list posted here is the one the constructor created; run() adds nothing to it before
		// handing it over.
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
