/*
 * Loads the languages matching a filter from LanguageBO, closes the BO and builds a
 * LanguageListAdapter. On the UI thread it installs the adapter on the catalog list view, but only
 * if the language screen is still current, and then focuses the header search field.
 */
package com.talvidex.radiobox.runnable;

import android.widget.EditText;
import android.widget.ListView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.LanguageBO;
import com.talvidex.radiobox.dto.Language;
import com.talvidex.radiobox.listview.LanguageListAdapter;
import com.talvidex.radiobox.ui.Screen;

public class StreamLanguageRunnable implements Runnable {

	private MainActivity main;
	private LanguageListAdapter languageListAdapter;
	private String filter;

	 
	public StreamLanguageRunnable(MainActivity main, String filter) {
		this.main = main;
		this.filter = filter;
	}
	

	@Override
	public void run() {
		LanguageBO languageBO = new LanguageBO(this.main);
		Language[] list = languageBO.getLanguageList(this.filter);
		// The BO is closed as soon as the list is read, before any UI work is posted.
		languageBO.close();
		
		languageListAdapter = new LanguageListAdapter(main, R.layout.language_listview, list);
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				
				// Only update the list while the language screen is shown
				if (main.getCurrentScreen() != Screen.LANGUAGE)
				    return; // Stop it
				
				ListView lv = (ListView)main.app.findViewById(R.id.catalogViewList);
				lv.setAdapter(languageListAdapter);

				EditText headerSearchTextView = (EditText)main.app.findViewById(R.id.listviewHeaderSearchEdit);
				headerSearchTextView.requestFocus();				
			}
		};
		
		// The screen check runs on the UI thread, so a screen change during loading discards the
		// result.
		main.runOnUiThread(r);
	}
}
