package com.talvidex.radiobox.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;

/**
 * Rows of plain strings, for the play screen's list of stream URLs. The row layout's root is the
 * TextView itself. The row equal to the selected item gets the selectedValue background, every
 * other row defaultValue; nothing is selected until setSelectedItem.
 */
public class StringListAdapter extends ArrayAdapter<String> {

    int layoutResourceId;
    MainActivity context;
    private String selectedItem;

    public StringListAdapter(MainActivity context, int layoutResourceId, String[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
    }

    /**
     * Marks the row(s) equal to item; null clears the selection. The list shows it after
     * notifyDataSetChanged.
     */
    public void setSelectedItem(String item) {
        this.selectedItem = item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        String item = getItem(position);
        ((TextView) row).setText(item);
        boolean selected = item != null && item.equals(selectedItem);
        row.setBackgroundColor(context.getResources().getColor(selected ? R.color.selectedValue : R.color.defaultValue));
        return row;
    }
}
