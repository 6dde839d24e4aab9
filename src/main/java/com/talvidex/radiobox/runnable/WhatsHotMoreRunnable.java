/*
 * Appends the next page of hot streams to a list's existing StreamListAdapterV2 on a background
 * thread. totalItemCount is passed to StreamScoreBO.getHotsStream, and the result is placed after
 * the adapter's current streams. A UI-thread runnable then installs the merged array, refreshes
 * the list, clears isLoadingMore and hides the loading layout.
 */
package com.talvidex.radiobox.runnable;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.StreamScoreBO;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.listview.StreamListAdapterV2;

public class WhatsHotMoreRunnable implements Runnable {
	MainActivity main;
	ListView view;
	Stream[] merge;
	Integer totalItemCount;
	StreamListAdapterV2 adapter;

	
	public WhatsHotMoreRunnable (MainActivity main, ListView view, Integer totalItemCount) {
		this.main = main;
		this.totalItemCount = totalItemCount;
		this.view = view;
	}
	
	@Override
	public void run() {
		StreamScoreBO whBO = new StreamScoreBO(main);
		Stream[] streams = whBO.getHotsStream(totalItemCount);
		
		// The list's adapter must be a StreamListAdapterV2. Any other adapter, including a header
		// wrapper, makes this cast throw.
		adapter = (StreamListAdapterV2) view.getAdapter();
		Stream[] bkp = adapter.getStreams();
		
		// For example, 25 current rows plus 25 fetched give a 50-slot array, with the new rows
		// starting at index 25.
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

		// A null means the ranking has no more rows: the scroll listener goes, so paging stops.
		boolean lastPage = false;
		for (Stream s : merge) {
			if (s == null) {
				lastPage = true;
				break;
			}
		}
		final boolean invalidateScrollListener = lastPage;

		Runnable r = new Runnable () {
			@Override
			public void run() {
				if (invalidateScrollListener) {
					view.setOnScrollListener(null);
				}
				adapter.setStreams(merge);
				adapter.notifyDataSetChanged();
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
