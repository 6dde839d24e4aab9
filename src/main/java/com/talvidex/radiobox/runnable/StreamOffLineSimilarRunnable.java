/*
 * Asks StreamSimilarServiceClient for streams similar to a given one, passing 6 as the count, and
 * loads the returned ids through StreamBO. It then fills the list view inside the given dialog
 * view on the UI thread. Both paths clear MainActivity.isWaitingSimilarWindow. When no ids come
 * back, or filling the dialog throws, the activity's sleepDialog is dismissed instead.
 */
package com.talvidex.radiobox.runnable;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.listview.StreamListAdapterV2;
import com.talvidex.radiobox.services.StreamSimilarServiceClient;

import java.util.List;

/**
 * Busca streams similares e os adiciona na janela Dialog informada.
 */
public class StreamOffLineSimilarRunnable implements Runnable{
	
	
	private MainActivity mainActivity;
	private Integer streamId;
	
	private View view;
	
	private Stream[] streamList;
	private ListView listview;
	
	public StreamOffLineSimilarRunnable(MainActivity mainActivity, Integer streamId, View view) {
		
		this.mainActivity = mainActivity;
		this.streamId = streamId;
		this.view = view;
		
	}

	@Override
	public void run() {
		StreamSimilarServiceClient streamSimilarServiceClient = new StreamSimilarServiceClient();
		
		List<Integer> list = streamSimilarServiceClient.getSimilar(this.streamId, 6);
		
		
		// An empty result skips the database and the list, and only dismisses the waiting dialog.
		if (list.size() > 0) {
			
			StreamBO streamBO = new StreamBO(mainActivity);

			this.streamList = streamBO.getStreamsByIds(list);
			
			streamBO.close();
			

			Runnable r = new Runnable() { 
				
				@Override
				public void run() { 
					
					try {
						
						mainActivity.isWaitingSimilarWindow = false;
						
						listview = (ListView) view.findViewById(R.id.streamOffSimilarDialogListview);
						
						// The list view is also stored on MainActivity.listview, so the activity
						// holds a reference to the dialog's list.
						mainActivity.listview = listview;
						
						StreamListAdapterV2 adapter = new StreamListAdapterV2(mainActivity, R.layout.stream_listview_v2, streamList);
						listview.setAdapter(adapter);
	
						
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								
								// The selected stream is opened through onSelectedStream with the
								// flag set to true, then the list is swapped for a one-row adapter
								// holding the no-result text.
								mainActivity.onSelectedStream(parent, position, true);
								
								String[] arString = {mainActivity.getResources().getString(R.string.nenhum_resultado_localizado)};
								ArrayAdapter<String> noResultAdapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_list_item_1, arString);
								
								listview.setAdapter(noResultAdapter);
							}
						});					
						
						// The progress bar is hidden only after the adapter and click listener are
						// set; an exception before this point leaves it shown and dismisses
						// sleepDialog instead.
						ProgressBar progress = (ProgressBar) view.findViewById(R.id.streamOffSimilarDialogProgress);				
						progress.setVisibility(View.GONE);	
					}
					catch (Exception e) {
						// A failure while filling the dialog falls back to dismissing sleepDialog,
						// and any error from that dismissal is ignored as well.
						mainActivity.isWaitingSimilarWindow = false;
						try {
							mainActivity.sleepDialog.dismiss();	
						}
						catch (Exception ej) {}
					}
				}
			};
			
			mainActivity.runOnUiThread(r); 
		}
		else {
			// The waiting flag is cleared on the worker thread, before the dismissal is posted.
			mainActivity.isWaitingSimilarWindow = false;
			
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					try {
						mainActivity.sleepDialog.dismiss();	
					}
					catch (Exception e) {}
				}
			};
			
			mainActivity.runOnUiThread(r);			
		}
		
	}

}
