/*
 * Builds the Social timeline on a background thread. It asks the service for 50 timeline entries,
 * fills in stream names through StreamTimelineBO, copies the list into an array and passes it to
 * renderSocialScreen on the UI thread. Any exception along the way prints its stack trace and
 * posts renderHomeLayout instead.
 */
package com.talvidex.radiobox.runnable;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.business.StreamTimelineBO;
import com.talvidex.radiobox.dto.StreamTimeline;
import com.talvidex.radiobox.services.StreamTimelineServiceClient;

import java.util.List;

/**
 * Obtem timeline de streams para exibicao em Social
 * 
 */

public class StreamTimelineRunnable implements Runnable {

	private MainActivity main;

	private StreamTimeline[] adapterTimelineValue;

	public StreamTimelineRunnable(MainActivity mainActivity) {
		this.main = mainActivity;
	}

	@Override
	public void run() {
		try {
			StreamTimelineServiceClient stsc = new StreamTimelineServiceClient();
			List<StreamTimeline> list = stsc.getTimeline(50);

			StreamTimelineBO streamTimelineBO = new StreamTimelineBO(main);
			list = streamTimelineBO.fillStreamName(list);
			streamTimelineBO.close();
			
			// An empty list gives an empty array, which is still passed on for rendering.
			adapterTimelineValue = new StreamTimeline[list.size()];

			for (int i = 0; i < list.size(); i++) {
				adapterTimelineValue[i] = list.get(i);
			}

			Runnable r = new Runnable() {

				@Override
				public void run() {
					main.renderSocialScreen(adapterTimelineValue);
				}

			};

			main.runOnUiThread(r);
		} catch (Exception exception) {
			exception.printStackTrace();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					main.renderHomeLayout();
				}
			};
			main.runOnUiThread(r);
		}
	}
}
