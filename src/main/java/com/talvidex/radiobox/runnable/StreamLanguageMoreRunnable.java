/*
 * Loads the next page of streams for a language and appends it to the StreamListAdapterV2 already
 * on the list view. It passes the current item count to getContentByLanguage and places the
 * returned streams after the adapter's existing ones. The merged array is applied on the UI
 * thread, where MainActivity.isLoadingMore is cleared and the loading overlay is hidden.
 */
package com.talvidex.radiobox.runnable;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.LanguageBO;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.listview.StreamListAdapterV2;

public class StreamLanguageMoreRunnable implements Runnable{

	ListView view;
	MainActivity main;
	Integer totalItemCount;
	
	StreamListAdapterV2 adapter;
	boolean invalidateScrollListener;
	Stream[] merge;
	
	Integer languageId;
	
	public StreamLanguageMoreRunnable(MainActivity main, Integer languageId, ListView view, Integer totalItemCount) {
		this.main = main;
		this.totalItemCount = totalItemCount;
		this.view = view;
		this.languageId = languageId;
	}
	
	@Override
	public void run() { 
		
		LanguageBO sBO = new LanguageBO(this.main);
		
		Stream[] streams = sBO.getContentByLanguage(this.languageId, this.totalItemCount);
		
		// The list view must already hold a StreamListAdapterV2, or this cast throws.
		adapter =  (StreamListAdapterV2) view.getAdapter();
		
		Stream[] bkp = adapter.getStreams();
		
		// Example: 20 existing streams plus 10 new ones give a 30-slot array, with the old ones
		// first.
		merge = new Stream[bkp.length + streams.length];
		
		int i = 0;
		
		for (Stream s : bkp) 
			merge[i++] = s;
		
		for (Stream s : streams)
			merge[i++] = s;
		

		// An empty page or a null entry means there is nothing more to load
		invalidateScrollListener = streams.length == 0;
		for (Stream s : merge) {
			if (s == null) {
				invalidateScrollListener = true;
				break;
			}
		}
		

		Runnable r = new Runnable() {
			
			@Override
			public void run() {

				// Removing the scroll listener stops further load-more requests for this list.
				if (invalidateScrollListener)
					view.setOnScrollListener(null);
				
				adapter.setStreams(merge);
				adapter.notifyDataSetChanged();
				
				main.isLoadingMore = false;
				
				// Any exception while hiding the loading overlay is ignored, so the list update
				// above still stands.
				try {
					((RelativeLayout)main.app.findViewById(R.id.allStreamViewListRelativeLayoutLoading)).setVisibility(View.GONE);	
				}
				catch (Exception e) {
					
				}
			}
		};
		
		main.runOnUiThread(r);
	}	
}
