/*
 * Binds GeoCity entries to the shared available-count row adapter with the city row's view ids;
 * the row text is the city name, not a description field, and the count comes from getAvailable.
 */
package com.talvidex.radiobox.listview;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.dto.GeoCity;

public class CityListAdapter extends AvailableListAdapter<GeoCity> {

    public CityListAdapter(MainActivity context, int layoutResourceId, GeoCity[] data) {
        super(context, layoutResourceId, data, R.id.layoutCityListViewDescription, R.id.layoutCityListViewAvailable);
    }

    @Override
    protected String getDescription(GeoCity item) {
        return item.getCity();
    }

    @Override
    protected Integer getAvailable(GeoCity item) {
        return item.getAvailable();
    }
}
