/*
 * Loads the countries matching a filter through CountryBO on the calling thread, wraps them in a
 * CountryListAdapter, then posts the UI work to the main thread. There it drops the result unless
 * the country screen is still current. Otherwise it stops the threads of any CountryListAdapter
 * already on the list view, installs the new adapter and focuses the header search field.
 */
package com.talvidex.radiobox.runnable;

import android.widget.EditText;
import android.widget.ListView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.CountryBO;
import com.talvidex.radiobox.dto.Country;
import com.talvidex.radiobox.listview.CountryListAdapter;
import com.talvidex.radiobox.ui.Screen;

public class StreamCountryRunnable implements Runnable {
	
	private MainActivity main;
	private CountryListAdapter countryListAdapter;
	private String filter;

	public StreamCountryRunnable(MainActivity main, String filter) {
		this.main = main;
		this.filter = filter;
	}
	

	@Override
	public void run() {
		
		CountryBO bo = new CountryBO(this.main);
		Country[] country = bo.getCountries(this.filter);
		
		// The adapter is built on the calling thread, so the UI thread only has to attach it.
		countryListAdapter = new CountryListAdapter(main, R.layout.country_listview, country);
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {

				// Only update the list while the country screen is shown
				if (main.getCurrentScreen() != Screen.COUNTRY)
				        return; //Stop it
				
				ListView lv = (ListView)main.app.findViewById(R.id.countryListView);
				

				// Exterminate it, if necessary.
				if (lv.getAdapter() != null && lv.getAdapter() instanceof CountryListAdapter) {
					CountryListAdapter sAdapter = (CountryListAdapter) lv.getAdapter();				
					sAdapter.killCurrentThreads();
				}				
				
				lv.setAdapter(countryListAdapter);


				EditText headerSearchTextView = (EditText)main.app.findViewById(R.id.listviewHeaderSearchEdit);
				headerSearchTextView.requestFocus();
				
			}
		};
		
		// Android allows view lookups and adapter changes only on the UI thread, so everything
		// after the data load is posted here.
		main.runOnUiThread(r);
	}	
}
