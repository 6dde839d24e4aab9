/*
 * Fetches the catalog entries that match a filter on the calling thread and builds an adapter for
 * them. It then hands the UI thread a task that binds the adapter to the catalog list and focuses
 * the search field.
 */
package com.talvidex.radiobox.runnable;

import android.widget.EditText;
import android.widget.ListView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.CatalogBO;
import com.talvidex.radiobox.dto.Catalog;
import com.talvidex.radiobox.listview.CatalogListAdapter;
import com.talvidex.radiobox.ui.Screen;

public class CatalogAllRunnable implements Runnable {
	private MainActivity main;
	private String filter;
	private CatalogListAdapter catalogListAdapter;

	public CatalogAllRunnable(MainActivity main, String filter) {
		this.main = main;
		this.filter = filter;
	}

	@Override
	public void run() {
		CatalogBO catalogBO = new CatalogBO(main);
		Catalog[] list = catalogBO.getCatalog(filter);
		catalogListAdapter = new CatalogListAdapter(main, R.layout.catalog_listview, list);

		Runnable r = new Runnable() {
			public void run() {
				// The screen is checked on the UI thread when the task runs, so results from a
				// query that outlived its screen are thrown away.
				if (main.getCurrentScreen() == Screen.CATALOG_ALL) {
					final ListView lv = (ListView) main.app.findViewById(R.id.catalogViewList);
					lv.setAdapter(catalogListAdapter);

					EditText headerSearchTextView = (EditText) main.app.findViewById(R.id.listviewHeaderSearchEdit);
					headerSearchTextView.requestFocus();
				}
			}
		};
		main.runOnUiThread(r);
	}
}
