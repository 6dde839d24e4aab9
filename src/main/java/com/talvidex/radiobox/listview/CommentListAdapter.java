/*
 * Shows each comment row with the author's nickname and text and the formatted date and time,
 * reusing recycled rows through a Holder kept in the row's tag. The delete icon is shown only when
 * the comment's user id equals the id given at construction. Its click handler reads the comment
 * from the icon's tag and passes it to the activity for removal.
 */
package com.talvidex.radiobox.listview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.dto.StreamComment;

public class CommentListAdapter extends ArrayAdapter<StreamComment> {

	int layoutResourceId;
	MainActivity context;
	StreamComment[] data = null;
	Integer userId;

	static class Holder {
		ImageView imgDelete;
		TextView txtDescription;
		TextView txtDate;
	}

	/**
	 * userId must not be null, because getView calls equals on it for every row.
	 */
	public CommentListAdapter(MainActivity context, int layoutResourceId, StreamComment[] data, Integer userId) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.userId = userId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Holder holder = null;

		if (row == null) {

			// creates layout
			LayoutInflater inflater = context.getLayoutInflater();
			// Passing parent with attachToRoot false applies the parent's layout params without
			// adding the row; the list attaches it.
			row = inflater.inflate(layoutResourceId, parent, false);

			// create holder
			holder = new Holder();
			holder.imgDelete = (ImageView) row.findViewById(R.id.commentListViewDeleteImage);
			holder.txtDescription = (TextView) row.findViewById(R.id.commentListViewText);
			holder.txtDate = (TextView) row.findViewById(R.id.commentListViewTime);
			// Keeping the holder on the row lets recycled rows skip the findViewById lookups.
			row.setTag(holder);

		} else {
			holder = (Holder) row.getTag();
		}

		// set the current tag that its going to be associated with the delete
		// message function
		holder.imgDelete.setTag(data[position]);

		// add text comment
		String text = data[position].getUserNickname() + ": " + data[position].getComment();
		holder.txtDescription.setText(text);

		// add date time comment
		String date = data[position].getFormattedDate() + "  " + data[position].getFormattedTime();
		holder.txtDate.setText(date);

		// Integer.equals compares values, so large ids still match; a null comment user id hides
		// the icon.
		if (userId.equals(data[position].getUserId())) {
			// comment can be deleted
			holder.imgDelete.setVisibility(View.VISIBLE);
			// The comment is read from the tag at click time, so a recycled row deletes the
			// comment it now shows.
			holder.imgDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StreamComment streamComment = (StreamComment) v.getTag(); // get the associated tag
					context.commentRemoveMessage(streamComment); // delete comment
				}
			});

		} else {
			// comment cannot be deleted
			holder.imgDelete.setVisibility(View.GONE);
		}

		return row;
	}
}
