/*
 * Reads the saved alarms from the schedule database and sets each one's resourceDescription from
 * the matching stream, recording, custom URL or auto stream. It then shows the alarms in the
 * activity's list. Lookups and adapter building run on the calling thread; the result goes into
 * one of two adapter fields, and a posted runnable applies it on the UI thread only while the
 * schedule list screen is current. Tapping a row goes through onSelectedSchedule, which toggles
 * that alarm, saves it, registers the alarms again and rebuilds the screen.
 */
package com.talvidex.radiobox.runnable;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.AutoStreamBO;
import com.talvidex.radiobox.business.HistoryBO;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.business.StreamRecordBO;
import com.talvidex.radiobox.business.UserCustomStreamBO;
import com.talvidex.radiobox.dto.AutoStream;
import com.talvidex.radiobox.dto.CustomUrl;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.dto.StreamRecord;
import com.talvidex.radiobox.listview.ScheduleListAdapter;
import com.talvidex.radiobox.schedule.ScheduleDBHelper;
import com.talvidex.radiobox.schedule.ScheduleListView;
import com.talvidex.radiobox.schedule.ScheduleManagerHelper;
import com.talvidex.radiobox.schedule.ScheduleModel;
import com.talvidex.radiobox.ui.Screen;

import java.util.List;

public class ScheduleListRunnable implements Runnable {
		
		public MainActivity main;
		/**
		 * run sets scheduleListAdapter to null whenever it builds noResultAdapter. The UI step
		 * uses scheduleListAdapter when it is non-null and falls back to noResultAdapter
		 * otherwise.
		 */
		public ScheduleListAdapter scheduleListAdapter;
		public ArrayAdapter<String> noResultAdapter;
		
		public ScheduleListRunnable(MainActivity main) {
			this.main = main;
		}
		
		@Override
			public void run() {
						
				ScheduleDBHelper dbHelper = new ScheduleDBHelper(this.main);
				// A null list and an empty list both end in the same single-row no-result message.
				List<ScheduleModel> listSchedule = dbHelper.getAlarms();	
				
				if(listSchedule != null){
					
					StreamBO streamBo = new StreamBO(main);
					StreamRecordBO recordBO = new StreamRecordBO(main);
					UserCustomStreamBO ucsBO = new UserCustomStreamBO(main);
					AutoStreamBO aBo = new AutoStreamBO(main);
					
					// Each model is updated in place, so the descriptions stay with the same
					// objects that go into the adapter. When the referenced item is not found, the
					// description is left unchanged. Resource types other than the four handled
					// here keep whatever description they already had.
					for (ScheduleModel sm : listSchedule) {
						
						// Resource types: 1 radio, 2 record, 3 custom radio, 5 auto radio
						if(sm.resourceType == HistoryBO.STREAM) {
							Stream stream = streamBo.getStreamById(sm.resourceId);														
							if(stream != null){
								sm.resourceDescription = stream.getStreamName();
							}
						}else if(sm.resourceType == HistoryBO.RECORD) {
							StreamRecord sr = recordBO.getStreamRecordById(sm.resourceId);
							if(sr != null){
								// A recording is described by the name of the stream it was
								// recorded from, not by a name of its own.
								sm.resourceDescription = sr.stream.getStreamName();
							}
						}else if(sm.resourceType == HistoryBO.URL) {
							CustomUrl c = ucsBO.getCustomUrl(sm.resourceId);
							if(c != null){
								sm.resourceDescription = c.getName();
							}
						}else if(sm.resourceType == HistoryBO.AUTOSTREAM) {
							AutoStream a = aBo.getAutoStreamById(sm.resourceId);
							if(a != null){
								sm.resourceDescription = a.getDescription();
							}
						}
					}
					
					
					
					// The models are copied into an array for ScheduleListAdapter.getInstance, in
					// the order getAlarms returned them; row positions therefore match list
					// indexes.
					ScheduleModel[] schedules = new ScheduleModel[listSchedule.size()];
					for(int i=0; i<listSchedule.size(); i++){
						 schedules[i] = listSchedule.get(i);
					}
					
					if(schedules.length >0){	
						this.scheduleListAdapter = ScheduleListAdapter.getInstance(main,schedules);
					}else{
						this.scheduleListAdapter = null;
						
						// Nenhum resultado foi localizado, mostra uma mensagem informando o sucedido para o usuario
						String[] arString = new String[1];
						arString[0] = this.main.getResources().getString(R.string.nenhum_resultado_localizado);
						this.noResultAdapter = new ArrayAdapter<String>(this.main, android.R.layout.simple_list_item_1, arString);
					}
					
				}else{
					
					this.scheduleListAdapter = null;
					
					// Nenhum resultado foi localizado, mostra uma mensagem informando o sucedido para o usuario
					String[] arString = new String[1];
					arString[0] = this.main.getResources().getString(R.string.nenhum_resultado_localizado);
					this.noResultAdapter = new ArrayAdapter<String>(this.main, android.R.layout.simple_list_item_1, arString);
				}
				
				Runnable r = new Runnable(){

					@Override
					public void run() {
						
						// 49 is the schedule screen
						if(ScheduleListRunnable.this.main.getCurrentScreen() == Screen.SCHEDULE_LIST) {
							// The posted step does not look the view up itself; it fills whatever
							// ListView the activity holds in listview at the moment it runs.
							ListView lv = ScheduleListRunnable.this.main.listview;
							if (ScheduleListRunnable.this.scheduleListAdapter!=null){
								lv.setAdapter(ScheduleListRunnable.this.scheduleListAdapter);
								lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
										// Only the position is passed on; onSelectedSchedule reads
										// the model back from main.listview at that position.
										onSelectedSchedule(parent, position);
									}

								});
							}else{
								lv.setAdapter(noResultAdapter);
							}
						}
						
					}
					
				};
				
				this.main.runOnUiThread(r);
				
				
					
			
		}	
		
		/**
		 * Toggles isEnabled on the tapped alarm, saves it and rebuilds the schedule screen with a
		 * new ScheduleListView. option is the position in main.listview; parent is not used. Any
		 * failure is only printed, and the list stays as it was.
		 */
		private void onSelectedSchedule(AdapterView<?> parent,int option){
			try{
				// The cast expects main.listview to still hold the schedule adapter at this
				// position; a failed cast or lookup lands in the catch below.
				ScheduleModel sModel = (ScheduleModel)main.listview.getItemAtPosition(option);

				sModel.isEnabled = !sModel.isEnabled;

				// the alarms are set again around the change, as saving a schedule does, so
				// switching it off or on takes effect
				ScheduleManagerHelper.cancelAlarms(main);
				ScheduleDBHelper dbHelper = new ScheduleDBHelper(main);
				dbHelper.updateAlarm(sModel);
				dbHelper.close();
				ScheduleManagerHelper.setAlarms(main);

				new ScheduleListView(main);
			}catch(Exception ers){
				ers.printStackTrace();
			}
		}
	
}
