/*
 * Looks up the user's custom stream URLs that match a filter and builds their adapter. On the UI
 * thread it shows them in the custom URL list, but only if that screen is still showing.
 */
package com.talvidex.radiobox.runnable;

import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.UserCustomStreamBO;
import com.talvidex.radiobox.dto.CustomUrl;
import com.talvidex.radiobox.listview.CustomUrlListAdapter;
import com.talvidex.radiobox.ui.Screen;

public class CustomUrlRunnable implements Runnable {
	private MainActivity main;
	private String filter;
	private CustomUrlListAdapter customUrlListAdapter;

	public CustomUrlRunnable(MainActivity main, String filter) {
		this.main = main;
		this.filter = filter;
	}

	@Override
	public void run() {
		UserCustomStreamBO userCustomStreamBO = new UserCustomStreamBO(main);
		CustomUrl[] customUrls = userCustomStreamBO.getCustomUrl(filter);
		customUrlListAdapter = new CustomUrlListAdapter(main, R.layout.custom_url_list_adapter, customUrls);

		Runnable r = new Runnable() {
			public void run() {
				if (main.getCurrentScreen() == Screen.USER_CUSTOM_URL) {
					ListView lv = (ListView) main.app.findViewById(R.id.custom_url_list);

					EditText headerSearchTextView = (EditText) main.app.findViewById(R.id.listviewHeaderSearchEdit);

					// The search box may have changed while the query ran. Results are shown only
					// when the filter still equals its text, ignoring case; otherwise one "no
					// results" row is shown. For example, filter "jazz" with the box now reading
					// "jazzy" shows the placeholder.
					if (filter.equalsIgnoreCase(headerSearchTextView.getText().toString())) {
						lv.setAdapter(customUrlListAdapter);
					} else {
						String arString[] = { main.getResources().getString(R.string.nenhum_resultado_localizado) };

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(main, android.R.layout.simple_list_item_1, arString);
						lv.setAdapter(adapter);
					}

					headerSearchTextView.requestFocus();
				}
			}
		};
		main.runOnUiThread(r);
	}

}
