/*
 * Loads the first page of a catalog's streams on the calling thread, passing 0 where the
 * more-loading runnable passes the list's item count. It hands the catalog and its streams to
 * linkStreamByCatalogRunnableWithCreateLayoutCatalog and posts nothing itself.
 */
package com.talvidex.radiobox.runnable;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.dto.Catalog;
import com.talvidex.radiobox.dto.Stream;

public class StreamByCatalogRunnable implements Runnable {
	
	private MainActivity main;
	private Catalog catalog;

	public StreamByCatalogRunnable(MainActivity main, Catalog catalog){
		this.main = main;
		this.catalog = catalog;
	}
	
	@Override
	public void run() {
		
		StreamBO streamBO = new StreamBO(this.main);
		
		Stream[] streams = streamBO.getContentByCatalog(this.catalog.getId(), 0);
		
		this.main.linkStreamByCatalogRunnableWithCreateLayoutCatalog(this.catalog, streams);
	}

}
