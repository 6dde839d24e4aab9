/*
 * Binds Catalog entries to the shared available-count row adapter: the constructor passes the
 * catalog row's description and available view ids, and the overrides read each catalog's
 * description and available count.
 */
package com.talvidex.radiobox.listview;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.dto.Catalog;

public class CatalogListAdapter extends AvailableListAdapter<Catalog> {

    public CatalogListAdapter(MainActivity context, int layoutResourceId, Catalog[] data) {
        super(context, layoutResourceId, data, R.id.layoutCatalogListViewDescription, R.id.layoutCatalogListViewAvailable);
    }

    @Override
    protected String getDescription(Catalog item) {
        return item.getDescription();
    }

    @Override
    protected Integer getAvailable(Catalog item) {
        return item.getAvailable();
    }
}
