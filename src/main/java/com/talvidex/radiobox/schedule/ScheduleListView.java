/*
 * Shows the schedule list screen inside the activity's main container. The list is filled by a
 * ScheduleListRunnable on a background thread, while a loading adapter is shown meanwhile. The add
 * button opens a dialog listing favourite streams. Picking one dismisses that dialog and opens
 * ScheduleDetailView for a new play schedule with _id -1 and type 1.
 */
package com.talvidex.radiobox.schedule;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.ScreenHistoryBO;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.listview.LoadingListAdapter;
import com.talvidex.radiobox.listview.StreamListAdapterV2;
import com.talvidex.radiobox.runnable.ScheduleListRunnable;
import com.talvidex.radiobox.ui.Screen;

public class ScheduleListView {

	public MainActivity main;

	public ScheduleListView(MainActivity _main) {
		this.main = _main;

		// 49: schedule list screen
		main.setCurrentScreen(Screen.SCHEDULE_LIST);
		main.createBasicViewDetails();

		LayoutInflater li = LayoutInflater.from(main);

		View scheduleView = li.inflate(R.layout.schedule_view, null);
		scheduleView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		RelativeLayout r = (RelativeLayout) main
				.findViewById(R.id.horzScrollAppRelativeDynamic);
		// Clears the previous screen's content before this layout is added.
		r.removeAllViews();
		r.addView(scheduleView);

		main.listview = (ListView) main.app
				.findViewById(R.id.scheduleListView);
		new Thread(new ScheduleListRunnable(main)).start();
		// The loading adapter is set on the activity's shared listview that ScheduleListRunnable
		// receives through main.
		main.listview.setAdapter(LoadingListAdapter.getInstance(main));

		scheduleView.findViewById(R.id.schedule_add_relative_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						scheduleAdd();
					}
				});

		main.addMapToAnalytics("SCHEDULE LIST");
		ScreenHistoryBO.getInstance().add(
				Screen.SCHEDULE_LIST, null);

		// Menu
		if (main.slidingMenu.isMenuShowing()) {

			main.slidingMenu.toggle();
		}
	}

	public void scheduleAdd() {
		StreamBO streamBO = new StreamBO(main);
		Stream[] streams = streamBO.getFavoritesStreams();
		streamBO.close();

		// The picker lives in the activity's shared dialog field, which schedule() dismisses
		// before ScheduleDetailView puts its own dialog there.
		main.sleepDialog = new Dialog(main);
		main.sleepDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = LayoutInflater.from(main).inflate(
				R.layout.all_stream_view, null, false);
		main.sleepDialog.setContentView(v);

		ListView listview = (ListView) v.findViewById(R.id.allStreamViewList);

		if (streams.length > 0) {
			listview.setAdapter(new StreamListAdapterV2(main,
					R.layout.stream_listview_v2, streams));

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					try {

						Stream stream = (Stream) parent.getItemAtPosition(position);
						schedule(stream);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});

		} else {
			// With no favourites, the dialog shows a single message row that has no click
			// listener.
			String[] arString = { main.getResources().getString(
					R.string.no_favorites_found) };

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(main,
					android.R.layout.simple_list_item_1, arString);
			listview.setAdapter(adapter);
		}

		main.sleepDialog.show();
	}

	public void schedule(Stream stream) {

		main.sleepDialog.dismiss();

		ScheduleHistoryObject sho = new ScheduleHistoryObject();
		// -1 makes ScheduleDetailView start a new schedule instead of loading a stored row.
		sho._id = new Long(-1);
		sho.resourceId = stream.getId();
		sho.resourceDescription = stream.getStreamName();
		// Type 1 is a play schedule, so the detail dialog hides the duration controls.
		sho.type = 1;
		sho.resourceType = 1;

		new ScheduleDetailView(main, sho);
	}

}
