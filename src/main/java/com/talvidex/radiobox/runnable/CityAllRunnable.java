/*
 * Loads one country's cities that match a filter and copies them into an array for the city
 * adapter. It then posts a UI task that shows them in the stream list view and focuses the search
 * field, but only while the city screen is still current.
 */
package com.talvidex.radiobox.runnable;

import android.widget.EditText;
import android.widget.ListView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.GeoCityBO;
import com.talvidex.radiobox.dto.GeoCity;
import com.talvidex.radiobox.listview.CityListAdapter;
import com.talvidex.radiobox.ui.Screen;

import java.util.List;

public class CityAllRunnable implements Runnable {
	private MainActivity main;
	private Integer countryId;
	private String filter;
	private CityListAdapter cityListAdapter;
	
	public CityAllRunnable(MainActivity main, Integer countryId, String filter) {
		this.main = main;
		this.countryId = countryId;
		this.filter = filter;
	}

	@Override
	public void run() {
		GeoCityBO geoCityBO = new GeoCityBO(main);
		List<GeoCity> l = geoCityBO.getGeoCityByCountryId(countryId, filter);
		// The BO is closed as soon as the list has been read, because nothing later in the method
		// uses it.
		geoCityBO.close();
		
		// The adapter takes an array, so the list is copied element by element; an empty result
		// gives a zero-length array and an empty list view.
		GeoCity[] list = new GeoCity[l.size()];
		for(int i=0;i<l.size();i++){
			list[i] = l.get(i); 
		}
		cityListAdapter = new CityListAdapter(main, R.layout.city_listview, list);
		
		Runnable r = new Runnable() {
            public void run() {
            	if (main.getCurrentScreen() == Screen.CITY_ALL) {
	            	final ListView lv = (ListView) main.app.findViewById(R.id.allStreamViewList);
	            	lv.setAdapter(cityListAdapter);
	            	
	    	    	EditText headerSearchTextView = (EditText) main.app.findViewById(R.id.listviewHeaderSearchEdit);
	    	    	headerSearchTextView.requestFocus();
            	}
            }
		};
		main.runOnUiThread(r);
	}
}
