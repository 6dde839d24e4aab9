/*
 * Loads the next page of a catalog's streams for a list that is already showing results. It
 * appends that page to the streams held by the list's StreamListAdapterV2 and swaps the merged
 * array in on the UI thread. totalItemCount goes to getContentByCatalog as the second argument,
 * where the first load passes 0. The UI step clears main.isLoadingMore and hides the loading row.
 * It also removes the scroll listener when the merged array holds a null. When catalogId is null,
 * nothing is fetched or posted.
 */
package com.talvidex.radiobox.runnable;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.listview.StreamListAdapterV2;

public class StreamByCatalogMoreRunnable implements Runnable{
	
	MainActivity main;
    StreamListAdapterV2 adapter;
    Integer totalItemCount;
    ListView view;
    Integer catalogId;
    Stream[] merge;
    
    boolean invalidateScrollListener;
	
	public StreamByCatalogMoreRunnable(MainActivity main, Integer catalogId, ListView view, Integer totalItemCount) {
		this.main = main;
		this.totalItemCount = totalItemCount;
		this.view = view;
		this.catalogId = catalogId;
	}


	@Override
	public void run() {
		StreamBO sBO = new StreamBO(this.main);
		
		if (catalogId!=null){
			Stream[] streams = sBO.getContentByCatalog(this.catalogId, this.totalItemCount);
			
			// The list's adapter must be a StreamListAdapterV2; its current streams are the ones
			// kept ahead of the new page.
			this.adapter = (StreamListAdapterV2) this.view.getAdapter();
			
			Stream[] bkp = this.adapter.getStreams();
			
			// Example: 20 streams shown and 10 fetched give a 30-slot array, with the old streams
			// in slots 0 to 19 and the new ones in 20 to 29.
			this.merge = new Stream[bkp.length + streams.length];
			
			int i = 0;
			for (Stream s:bkp){
				this.merge[i] = s;
				i++;
			}
			
			for (Stream s:streams){
				this.merge[i] = s;
				i++;
			}
			
			// Se o ultimo item do Array for nulo quer dizer que o resultado foi o ultimo.
			// Neste caso o scrollListener deve ser invalidado.
			this.invalidateScrollListener = false;
			// Any null slot in the merged array sets the flag and ends the scan.
			for (Stream s:this.merge){
				if (s==null){
					this.invalidateScrollListener = true;
					break;
				}
			}
			
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (invalidateScrollListener)
						view.setOnScrollListener(null);
					
					adapter.setStreams(merge);
					adapter.notifyDataSetChanged();					
					// isLoadingMore is reset only here, after the merged data has been set on the
					// adapter.
					main.isLoadingMore = false;
					
					try{
						// A missing layout or a failed cast is swallowed, so the list update above
						// still stands.
						RelativeLayout layout = (RelativeLayout)main.app.findViewById(R.id.allStreamViewListRelativeLayoutLoading);
						layout.setVisibility(View.GONE);
					}catch(Exception ers){}		
				}
			};
			
			this.main.runOnUiThread(r);
		}
	}
}
