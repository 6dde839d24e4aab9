/*
 * Keeps the channels in its own array instead of ArrayAdapter's list, so counting, lookup and ids
 * read that array, and marks the tuned row from the activity's play state and frequency.
 */
package com.talvidex.radiobox.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvidex.radiobox.FMActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.fm.FmMask;

/**
 * Rows of the FM channels found by a scan (frequencies in kHz), shown as "95.3 Mhz"; the channel
 * the radio is tuned to is marked. setData swaps the array in place, so the caller must call
 * notifyDataSetChanged afterwards.
 */
public class FMChannelListAdapter extends ArrayAdapter<Long> {

    int layoutResourceId;
    FMActivity context;
    private Long[] data;

    public FMChannelListAdapter(FMActivity context, int layoutResourceId, Long[] data) {
        // No data goes to the superclass, so ArrayAdapter's own list stays empty; the overrides
        // below read data instead.
        super(context, layoutResourceId);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        // A null array becomes an empty one, so getCount returns 0 rather than failing; setData
        // keeps the same rule.
        this.data = data == null ? new Long[0] : data;
    }

    public void setData(Long[] data) {
        this.data = data == null ? new Long[0] : data;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Long getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return data[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        long frequency = getItem(position);
        // Only a playing radio marks a row: a stopped radio left on the same frequency shows no
        // tuned row.
        boolean tuned = context.isRadioPlaying() && frequency == context.getCurrentFrequency();
        ((TextView) row.findViewById(R.id.fmChannelsListViewFrequency))
                .setText(context.getString(R.string.fm_mhz, FmMask.applyMask(frequency)));
        ((TextView) row.findViewById(R.id.fmChannelsListViewDetail))
                .setText(tuned ? context.getString(R.string.fm_status_playing) : "");
        // The detail text and background are set on every bind, because convertView may be a
        // recycled row that was tuned earlier.
        row.setBackgroundResource(tuned ? R.color.selectedValue : android.R.color.transparent);
        return row;
    }
}
