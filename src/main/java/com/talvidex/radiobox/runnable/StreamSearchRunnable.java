/*
 * Runs a stream search off the UI thread and shows the results in the main list, either as a new
 * search or as a further page appended to the current list. A new search waits about 1.8 seconds,
 * checking for cancellation every 300 ms. It then queries SearchBO and posts a UI update that
 * installs a new adapter or a no-results row. A load-more call fetches the next page, appends it
 * to the streams of the adapter already on main.listview, and posts the merged array back.
 * cancel() stops the running query and the adapter's worker threads.
 */
package com.talvidex.radiobox.runnable;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.SearchBO;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.listview.StreamListAdapterV2;
import com.talvidex.radiobox.ui.Screen;

public class StreamSearchRunnable extends CancellableRunnableAdapter {

	private MainActivity main;
	private String filter;
	private Stream[] merge;
	private boolean useStreamList;
	private boolean invalidateScrollListener;
	private Integer totalItemCount;
	private StreamListAdapterV2 streamListAdapter;
	private Integer countryId;
	private SearchBO searchBO;
	
	public StreamSearchRunnable ( MainActivity main, String filter, Integer totalItemCount, Integer countryId ) {		
		this.main = main;
		this.filter = filter;
		this.useStreamList = false;
		this.totalItemCount = totalItemCount;
		this.countryId = countryId;
	}	
	
	@Override
	public void run() {
		
		boolean isLoadMore = false;
		
		// A positive item count means the list already holds rows, so this call fetches another
		// page instead of starting a new search.
		if ( totalItemCount > 0 ){
			isLoadMore = true;
		}
		
		if ( !isLoadMore) {
			// debounce: wait before searching, giving the user time to keep typing
			for (int i=0;i<6;i++) {
				try {
					Thread.sleep(300);
					if ( this.isCanceled() ) {
						return;
					}
				} catch ( Exception ignore){}
			}
			
			if ( this.isCanceled() ) {
				return;
			}			
			searchBO = new SearchBO(main);
			Stream[] streams = searchBO.search(filter,totalItemCount,countryId);
			
			// If a cancel arrives while the query runs, the results are dropped and the UI is not
			// touched.
			if ( this.isCanceled() ) {
				return;
			}
			
			// With no results the adapter stays null and useStreamList stays false, so the UI step
			// shows the no-results row.
			if ( streams.length > 0  ) {
				streamListAdapter = new StreamListAdapterV2(main, R.layout.stream_listview_v2, streams,StreamListAdapterV2.THREAD_LOW_USAGE);
				useStreamList = true;
			}
			
			Runnable r = new Runnable () {
				
				@Override
				public void run() {	
					
					main.isLoadingMore = false;
					
					//rever tratamento de isCancel
					
					if ( main.getCurrentScreen() == Screen.SEARCH ||  main.getCurrentScreen() == Screen.COUNTRY_ALL  ) {
						
						ListView lv = (ListView) main.app.findViewById(R.id.allStreamViewList);
						
						if ( !isCanceled() ) {								
														
							EditText headerSearchTextView = (EditText)main.app.findViewById(R.id.listviewHeaderSearchEdit);
							
							// Results are shown only if the header text still equals the filter,
							// ignoring case. If the user has typed something else since, the
							// no-results row is shown instead.
							if ( useStreamList && filter.equalsIgnoreCase(headerSearchTextView.getText().toString() )) {
								lv.setAdapter(streamListAdapter);
							} else  {
								String[] arString = {main.getResources().getString(R.string.nenhum_resultado_localizado) };
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(main, android.R.layout.simple_list_item_1, arString);
								lv.setAdapter(adapter);
							}
							headerSearchTextView.requestFocus();
						}
						
					}
				}
			};
			
			if ( !isCanceled() ) {
				main.runOnUiThread(r);
			}
			
		} else {
			
			RadioBoxLog.getInstance().log("Is loading more for custom dataset ");
			
			searchBO = new SearchBO(main);
			Stream[] streams = searchBO.search(filter,totalItemCount,countryId);
			
			
			// A load-more needs an existing stream adapter to append to. If the list or its
			// adapter is missing, the fetched page is discarded.
			if ( main.listview == null || main.listview.getAdapter() == null ) {
				return;
			}
			
			// A list with header views wraps its adapter, so the stream adapter is unwrapped
			// before the type check. Any other adapter type drops the page.
			if ( main.listview.getAdapter() instanceof HeaderViewListAdapter ) {
				HeaderViewListAdapter hvla = (HeaderViewListAdapter)main.listview.getAdapter();
				if ( !(hvla.getWrappedAdapter()  instanceof StreamListAdapterV2) ) {
					return;
				}
				streamListAdapter = (StreamListAdapterV2) hvla.getWrappedAdapter();
			} else {
				if ( !(main.listview.getAdapter()  instanceof StreamListAdapterV2) ) {
					return;
				}
				streamListAdapter = (StreamListAdapterV2) main.listview.getAdapter();
			}
			
			
			
			Stream[] bkp = streamListAdapter.getStreams();
			
			// Existing rows come first and the new page follows. For example, 20 old rows and 10
			// new ones give a 30-slot array with the new rows from index 20.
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
			
			// An empty page, or any null entry, old or new, removes the scroll listener once the
			// merged list is applied.
			invalidateScrollListener = streams.length == 0;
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
		
					streamListAdapter.setStreams(merge);
					streamListAdapter.notifyDataSetChanged();
					main.isLoadingMore = false;
					// The loading layout may be absent from the current screen, so a failed lookup
					// or cast is ignored.
					try {
						RelativeLayout rl = (RelativeLayout) main.app.findViewById(R.id.allStreamViewListRelativeLayoutLoading);
						rl.setVisibility(View.GONE);	
					} catch ( Exception ignore) {}
					
				}

			};

			main.runOnUiThread(r);
							
		}
		
		
		
	}
	
	/**
	 * Stops the search in progress and the worker threads of any adapter this runnable holds.
	 * Either may still be null if run() has not reached it yet.
	 */
	@Override
	public void cancel () {
		
		if ( searchBO != null ) {
			searchBO.cancel();	
		}
		
		if ( streamListAdapter != null ) {
			streamListAdapter.killCurrentThreads();
		}
	}


}
