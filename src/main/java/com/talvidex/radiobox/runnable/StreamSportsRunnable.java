/*
 * Loads sports streams for the user's country on a background thread and puts them in
 * main.listview. It reads the country id from the stored location. A count of zero builds a new
 * adapter for the first page; any other count appends a further page to the stream adapter already
 * on the list. Each path posts its UI changes through runOnUiThread.
 */
package com.talvidex.radiobox.runnable;

import android.view.View;
import android.widget.RelativeLayout;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.ParamGeralBO;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.listview.StreamListAdapterV2;
import com.talvidex.radiobox.ui.Screen;

import java.util.Map;

public class StreamSportsRunnable implements Runnable {

	private MainActivity main;
	private StreamListAdapterV2 streamListAdapterV2;
	private Integer count;
	Stream[] merge;
	boolean invalidateScrollListener;
	
	public StreamSportsRunnable(MainActivity main, Integer count) {
		this.main = main;
		this.count = count;
	}

	@Override
	public void run() {
		
		// Stays 0 when the location map has no idCountry entry. The fixed fallback applies only
		// when reading the location throws.
		Integer countryId = 0;
		
		try {
			ParamGeralBO pgBO = new ParamGeralBO(main);
			Map<String, Integer> map = pgBO.getLocation();
			if ( map.containsKey("idCountry")) {
				countryId = map.get("idCountry");
			}
		} catch ( Exception exception ) {
			RadioBoxLog.getInstance().log(exception.getMessage());
			countryId = 34;	
		}
		
		
		
		if ( count == 0) {
			StreamBO bo = new StreamBO(main);
			Stream[] streams = bo.getContentBySports(countryId,29,count);
			
			
			// A null result leaves the list unchanged and does not reset isLoadingMore.
			if ( streams != null ) {
				streamListAdapterV2 = new StreamListAdapterV2(main, R.layout.stream_listview_v2, streams);
				
				Runnable r = new Runnable () {

					@Override
					public void run() {
						// The adapter is installed only if the user is still on the sports screen
						// when the UI thread runs this.
						if ( main.getCurrentScreen() == Screen.SPORTS ) {
							main.isLoadingMore = false;
							main.listview.setAdapter(streamListAdapterV2);
						}
					}

				};
				main.runOnUiThread(r);
			}
			
		} else {
							
			StreamBO bo = new StreamBO(main);
			Stream[] streams = bo.getContentBySports(countryId,29,count);
			
			if ( streams == null || main.listview == null || main.listview.getAdapter() == null ) {
				return;
			}
			
			// An adapter wrapped by header views fails this check, so that list gets no new page.
			if (  !(main.listview.getAdapter()  instanceof StreamListAdapterV2) ) {
				return;
			}
			streamListAdapterV2 = (StreamListAdapterV2) main.listview.getAdapter();
									
			Stream[] bkp = streamListAdapterV2.getStreams();
			
			this.merge = new Stream[bkp.length + streams.length];
			
			int i = 0;
			for (Stream s: bkp ) {
				merge[i] = s;
				i++;
			}
			
			for ( Stream s: streams) {
				merge[i] = s;
				i++;
			}
			
			// Any null in the merged rows removes the scroll listener. An empty page alone does
			// not.
			invalidateScrollListener = false;

			for (Stream s :merge ) {
				if ( s == null ) {
					invalidateScrollListener = true;
					break;
				}
			}
			Runnable r = new Runnable () {

				@Override
				public void run() {
					if ( invalidateScrollListener ) {
						main.listview.setOnScrollListener(null);
					}
		
					streamListAdapterV2.setStreams(merge);
					streamListAdapterV2.notifyDataSetChanged();
					
					main.isLoadingMore = false;
					try {
						RelativeLayout rl = (RelativeLayout) main.app.findViewById(R.id.allStreamViewListRelativeLayoutLoading);
						rl.setVisibility(View.GONE);	
					} catch ( Exception ignore) {}
					
				}

			}; 
	
			main.runOnUiThread(r);
			
		}
	}
}
