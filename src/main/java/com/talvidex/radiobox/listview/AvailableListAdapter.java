/*
 * Binds each item of an array to one row layout: subclasses pull out the name and the count, and
 * getView writes both into the two TextViews whose ids the constructor received, reusing recycled
 * rows.
 */
package com.talvidex.radiobox.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;

/**
 * Rows of a name and how many streams it has ("12 available"), for the catalog A-Z, city and
 * language lists.
 */
public abstract class AvailableListAdapter<T> extends ArrayAdapter<T> {

    int layoutResourceId;
    MainActivity context;
    /**
     * Ids of views inside layoutResourceId; both must exist in that layout, or findViewById
     * returns null and setText throws.
     */
    private int descriptionId, availableId;

    public AvailableListAdapter(MainActivity context, int layoutResourceId, T[] data, int descriptionId, int availableId) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.descriptionId = descriptionId;
        this.availableId = availableId;
    }

    protected abstract String getDescription(T item);

    /**
     * A null count shows as "null available", since string joining renders null as "null".
     */
    protected abstract Integer getAvailable(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Inflates only when no recycled row is given; false keeps the new row out of parent,
        // since the ListView adds it itself.
        if (row == null) {
            row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        T item = getItem(position);
        ((TextView) row.findViewById(descriptionId)).setText(getDescription(item));
        ((TextView) row.findViewById(availableId)).setText(getAvailable(item) + " " + context.getResources().getString(R.string.disponiveis));
        return row;
    }
}
