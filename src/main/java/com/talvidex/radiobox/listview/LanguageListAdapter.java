/*
 * Lists languages through AvailableListAdapter: the constructor passes it the ids of the row
 * layout's description and available views, and the two overrides give it each Language's
 * description and available value.
 */
package com.talvidex.radiobox.listview;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.dto.Language;

public class LanguageListAdapter extends AvailableListAdapter<Language> {

    public LanguageListAdapter(MainActivity context, int layoutResourceId, Language[] data) {
        super(context, layoutResourceId, data, R.id.layoutLanguageListViewDescription, R.id.layoutLanguageListViewAvailable);
    }

    @Override
    protected String getDescription(Language item) {
        return item.getDescription();
    }

    @Override
    protected Integer getAvailable(Language item) {
        return item.getAvailable();
    }
}
