/*
 * Binds CustomUrl records to rows showing the name and URL, and routes taps back to MainActivity.
 * Each row's main layout and its "more" icon carry the record for their position in their tag, so
 * the click handlers look up the record when clicked: tapping the layout opens the play view, and
 * tapping the icon opens the more screen.
 */
package com.talvidex.radiobox.listview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.dto.CustomUrl;

/**
 * Class CustomUrlListAdapter
 * 
 * <pre>
 * Custom Url List adapter
 * </pre>
 */
public class CustomUrlListAdapter extends ArrayAdapter<CustomUrl> {
	
	int layoutResourceId;    
    MainActivity context;
    /**
     * The same array handed to ArrayAdapter; getView indexes it directly by position.
     */
    CustomUrl data[] = null;
    
    public CustomUrlListAdapter(MainActivity context, int layoutResourceId, CustomUrl[] data) {
		super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
	}
    
    /**
     * Adapter Get View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        View row = convertView;
        
        Holder holder = null;
        
        if(row == null) {
        	
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new Holder();
            holder.layoutMain = (LinearLayout) row.findViewById(R.id.customUrlListViewMainLayout);
            
            // Listeners are attached once per inflated row and read the record from the view's
            // tag, so a reused row still acts on its current item.
            holder.layoutMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickLayout(v);
				}
			});
            
            holder.txtName = (TextView) row.findViewById(R.id.customUrlListViewName);
            holder.txtUrl = (TextView) row.findViewById(R.id.customUrlListViewRecordUrl);
            holder.imgMore = (ImageView) row.findViewById(R.id.customUrlRecordListViewMore);
            
            holder.imgMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickMore(v);
				}
			});
            
            row.setTag(holder);
            
        } else {
            holder = (Holder)row.getTag();
        }
        
        // Retagged on every bind because a reused row keeps its first listeners; without this, a
        // tap would act on the record the row showed earlier.
        holder.layoutMain.setTag(data[position]);
        holder.imgMore.setTag(data[position]);
        holder.txtName.setText(data[position].getName());
        holder.txtUrl.setText(data[position].getUrl());
        
        return row;
    }
    
    /**
     * click on layout play
     */
    public void clickLayout(View v) {
    	// The tag is the CustomUrl set in getView, so this cast expects a view from this adapter's
    	// rows.
    	CustomUrl customUrl = (CustomUrl)v.getTag();
    	context.renderCustomUrlPlayView(customUrl);
    }
    
    /**
     * click on more
     */
    public void clickMore(View v) {
    	// Same lookup as clickLayout, using the tag set on the more icon.
    	CustomUrl customUrl = (CustomUrl)v.getTag();
    	context.renderCustomUrlListMoreScreen(customUrl);
    }
    
    /**
     * Class Holder
     */
    static class Holder
    {
        LinearLayout layoutMain;
        TextView txtName;
        TextView txtUrl;
        ImageView imgMore;
        
    }
}
