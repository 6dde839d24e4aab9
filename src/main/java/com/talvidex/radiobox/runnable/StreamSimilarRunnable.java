/*
 * Fetches streams similar to the one MainActivity currently reports, on a background thread. The
 * service client returns the similar ids, StreamBO turns them into Stream objects, and the array
 * goes to renderStreamSimilarScreen on the UI thread. The public streams field keeps the last
 * result.
 */
package com.talvidex.radiobox.runnable;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.services.StreamSimilarServiceClient;

import java.util.List;

/**
 * Obtem lista de streams similares
 * 
 */

public class StreamSimilarRunnable implements Runnable {
	
	public MainActivity mainActivity;
	public Stream[] streams;
	
	public StreamSimilarRunnable ( MainActivity main ) {
		this.mainActivity = main;
	}

	@Override
	public void run() {
		Integer streamId = mainActivity.getStreamId();
		StreamSimilarServiceClient sssc = new StreamSimilarServiceClient();
		List<Integer> similarIds = sssc.getSimilar(streamId);
		StreamBO streamBO = new StreamBO(mainActivity);
		streams = streamBO.getStreamsByIds(similarIds);
		
		Runnable r = new Runnable () {

			@Override
			public void run() {
				mainActivity.renderStreamSimilarScreen( streams );
			}
			
		};
		
		mainActivity.runOnUiThread(r);
		
	}
	
}
