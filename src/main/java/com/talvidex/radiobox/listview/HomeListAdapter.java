/*
 * Binds Home entries to menu rows showing an image, a description and help text, reusing row views
 * through a Holder cached in the view tag. Both flags are fixed when the adapter is built and
 * apply to every row it binds.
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
import com.talvidex.radiobox.dto.Home;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.ui.Screen;

/**
 * Adapter for home menu rows. Entry colours and help text depend on firstAccess and showHelp.
 */
public class HomeListAdapter extends ArrayAdapter<Object>
{

	int layoutResourceId;
	MainActivity context;
	Home data[] = null;
	boolean firstAccess, showHelp;

	public HomeListAdapter(MainActivity context, int layoutResourceId, Home[] data, boolean firstAccess, boolean showHelp)
	{
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.firstAccess = firstAccess;
		this.showHelp = showHelp;
	}

	/**
	 * A null entry leaves the row's views as inflated or as last bound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		Holder holder = null;

		if (row == null)
		{
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new Holder();
			holder.layout = (LinearLayout) row.findViewById(R.id.homeListAdapterLinearLayout);
			holder.description = (TextView) row.findViewById(R.id.homeListAdapterText);
			holder.help = (TextView) row.findViewById(R.id.homeListAdapterHelp);
			holder.image = (ImageView) row.findViewById(R.id.homeListAdapterImage);

			row.setTag(holder);
		} else
		{
			holder = (Holder) row.getTag();
		}

		if (data[position] != null)
		{
			holder.image.setImageResource(data[position].getImageResource());
			holder.description.setText(data[position].getDescription());
			// When firstAccess is set, the EXPLORE entry is highlighted, and every other row is
			// reset to the plain colour so a reused row does not keep an old highlight.
			if (firstAccess && data[position].getScreenName() == Screen.EXPLORE)
			{
				holder.layout.setBackgroundColor(context.getResources().getColor(R.color.defaultValue));
			} else
			{
				holder.layout.setBackgroundColor(context.getResources().getColor(R.color.branco));
			}
				// A selected row overrides both colours.
				if (row.isSelected())
			{
				holder.layout.setBackgroundColor(context.getResources().getColor(R.color.selectedValue));
			}

			// Help text shows when showHelp or firstAccess is set; otherwise it is cleared and
			// hidden.
			if (this.showHelp || this.firstAccess)
			{
				holder.help.setText(data[position].getHelpDescription());
			}

			else
			{
				holder.help.setText("");
				holder.help.setVisibility(View.GONE);
			}
			try
			{
			    // Alpha is reset to fully opaque on every bind; any exception or error from the
			    // call is logged rather than thrown.
			    holder.image.setAlpha(1f);
			} catch (Exception e)
			{
			    RadioBoxLog.getInstance().error(e.getLocalizedMessage());
			} catch(Error e){
			    RadioBoxLog.getInstance().error(e.getLocalizedMessage());
			}
		}

		return row;

	}

	static class Holder
	{
		LinearLayout layout;
		TextView description;
		TextView help;
		ImageView image;
	}

}
