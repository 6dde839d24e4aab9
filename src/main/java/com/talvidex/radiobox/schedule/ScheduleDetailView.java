/*
 * Builds and shows a dialog for creating or editing one schedule for a stream. The constructor
 * reads a ScheduleHistoryObject: an _id of -1 starts a new model with today's weekday preselected,
 * and any other _id loads that stored row into the widgets. The type value picks the duration
 * controls: 1 hides them, 2 offers seconds, minutes and hours, and 3 offers minutes and hours with
 * 15 prefilled. save checks the duration and copies the widgets into the model through
 * updateModelFromLayout. It then writes the row between cancelling and setting alarms, and
 * rebuilds the list screen.
 */
package com.talvidex.radiobox.schedule;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.ScreenHistoryBO;
import com.talvidex.radiobox.engine.MessageUtil;
import com.talvidex.radiobox.ui.Screen;

import java.util.Calendar;

public class ScheduleDetailView {

	private MainActivity main;
	private ScheduleHistoryObject obj;
	private ScheduleDBHelper dbHelper;
	private View view;
	private TextView txtResourceDescr;
	private Spinner spTimeMetric;
	private TimePicker timePicker;
	private EditText edtName, edtDuration;
	private ScheduleCustomSwitch chkWeekly, chkSunday, chkMonday,
			chkTuesday, chkWednesday, chkThursday, chkFriday,
			chkSaturday;

	private ScheduleModel scheduleDetails;

	/**
	 * Holds 1 for play, 2 for recording and 3 for alarm. Both the widget setup and
	 * updateModelFromLayout branch on it.
	 */
	private Integer type;

	public ScheduleDetailView(MainActivity _main,
			ScheduleHistoryObject _obj) {
		this.main = _main;
		this.obj = _obj;
		this.dbHelper = new ScheduleDBHelper(main);

		// The dialog lives in the activity's shared field, and cancel() closes whatever dialog
		// that field holds when it runs.
		this.main.sleepDialog = new Dialog(this.main);

		// 48: schedule detail screen
		this.main.setCurrentScreen(Screen.SCHEDULE_ADD);
		this.main.createBasicViewDetails();

		LayoutInflater li = LayoutInflater.from(this.main);

		this.view = li.inflate(R.layout.schedule_detail_view, null);
		this.view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		this.main.addMapToAnalytics("SCHEDULE");

		ScreenHistoryBO.getInstance()
				.add(Screen.SCHEDULE_ADD, null);

		// Menu
		if (this.main.slidingMenu.isMenuShowing()) {

			this.main.slidingMenu.toggle();
		}

		txtResourceDescr=(TextView)this.view.findViewById(R.id.schedule_detail_resource_description);
		timePicker=(TimePicker)this.view.findViewById(R.id.schedule_detail_time_picker);
		edtName=(EditText)this.view.findViewById(R.id.schedule_detail_name);

		chkWeekly=(ScheduleCustomSwitch)this.view.findViewById(R.id.schedule_detail_repeat_weekly);
		chkSunday=(ScheduleCustomSwitch)this.view.findViewById(R.id.schedule_detail_repeat_sunday);
		chkMonday=(ScheduleCustomSwitch)this.view.findViewById(R.id.schedule_detail_repeat_monday);
		chkTuesday=(ScheduleCustomSwitch)this.view.findViewById(R.id.schedule_detail_repeat_tuesday);
		chkWednesday=(ScheduleCustomSwitch)this.view.findViewById(R.id.schedule_detail_repeat_wednesday);
		chkThursday=(ScheduleCustomSwitch)this.view.findViewById(R.id.schedule_detail_repeat_thursday);
		chkFriday=(ScheduleCustomSwitch)this.view.findViewById(R.id.schedule_detail_repeat_friday);
		chkSaturday=(ScheduleCustomSwitch)this.view.findViewById(R.id.schedule_detail_repeat_saturday);

		txtResourceDescr.setText(obj.resourceDescription);

		this.view.findViewById(R.id.schedule_detail_layout_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		this.view.findViewById(R.id.schedule_detail_layout_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		long id = obj._id;

		this.type = obj.type;
		// spTimeMetric and edtDuration are assigned only for types 2 and 3. For type 1 they stay
		// null, and save and updateModelFromLayout touch them only for those two types.
		RelativeLayout durationRL=(RelativeLayout)this.view.findViewById(R.id.schedule_detail_duration_relative_layout);

		// 1: play, 2: recording, 3: alarm
		if(type==1){
			durationRL.setVisibility(View.GONE);

		}else if(type==2){
			durationRL.setVisibility(View.VISIBLE);

			spTimeMetric=(Spinner)this.view.findViewById(R.id.schedule_detail_duration_time_spinner);
			// Spinner positions are 0 seconds, 1 minutes and 2 hours. updateModelFromLayout turns
			// each position into a multiplier based on this order.
			String[] data = {this.main.getResources().getString(R.string.segundos), this.main.getResources().getString(R.string.minutos), this.main.getResources().getString(R.string.horas)};
			ArrayAdapter spinnerData = new ArrayAdapter(this.main, R.layout.schedule_spinner_item, data);
			spTimeMetric.setAdapter(spinnerData);
			
			edtDuration=(EditText)this.view.findViewById(R.id.schedule_detail_duration_value);

		}else if(type==3){
			durationRL.setVisibility(View.VISIBLE);

			spTimeMetric=(Spinner)this.view.findViewById(R.id.schedule_detail_duration_time_spinner);
			// Here position 0 is minutes and 1 is hours, so this type's duration is counted in
			// minutes.
			String[] data = {this.main.getResources().getString(R.string.minutos), this.main.getResources().getString(R.string.horas)};
			ArrayAdapter spinnerData = new ArrayAdapter(this.main, R.layout.schedule_spinner_item, data);
			spTimeMetric.setAdapter(spinnerData);
			
			edtDuration=(EditText)this.view.findViewById(R.id.schedule_detail_duration_value);
			edtDuration.setHint(this.main.getResources().getString(R.string.schedule_duration_play_time));
			edtDuration.setText("15");
		}


		if(type==1){
			this.main.sleepDialog.setTitle(this.main.getResources().getString(R.string.option_schedule_play));
		}else if(type==2){
			this.main.sleepDialog.setTitle(this.main.getResources().getString(R.string.option_schedule_record));
		}else if(type==3){
			this.main.sleepDialog.setTitle(this.main.getResources().getString(R.string.option_schedule_alarm));
		}

		// For a new schedule, only today's weekday is checked and the time picker keeps its
		// default time.
		if (id == -1) {
			scheduleDetails = new ScheduleModel();
			// Calendar.DAY_OF_WEEK returns one of the seven constants, so exactly one day switch
			// is checked.
			switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				chkSunday.setChecked(true);
				break;
			case Calendar.MONDAY:
				chkMonday.setChecked(true);
				break;
			case Calendar.TUESDAY:
				chkTuesday.setChecked(true);
				break;
			case Calendar.WEDNESDAY:
				chkWednesday.setChecked(true);
				break;
			case Calendar.THURSDAY:
				chkThursday.setChecked(true);
				break;
			case Calendar.FRIDAY:
				chkFriday.setChecked(true);
				break;
			case Calendar.SATURDAY:
				chkSaturday.setChecked(true);
				break;

			}
		} else {
			// The stored model is kept so that save() updates this row, since its id is not
			// negative.
			scheduleDetails = dbHelper.getAlarm(id);
			timePicker.setCurrentMinute(scheduleDetails.timeMinute);
			timePicker.setCurrentHour(scheduleDetails.timeHour);
			edtName.setText(scheduleDetails.name);
			chkWeekly.setChecked(scheduleDetails.repeatWeekly);

			// Day indexes 0..6 run from Sunday to Saturday
			chkSunday.setChecked(scheduleDetails.getRepeatingDay(0));
			chkMonday.setChecked(scheduleDetails.getRepeatingDay(1));
			chkTuesday.setChecked(scheduleDetails
					.getRepeatingDay(2));
			chkWednesday.setChecked(scheduleDetails
					.getRepeatingDay(3));
			chkThursday.setChecked(scheduleDetails
					.getRepeatingDay(4));
			chkFriday.setChecked(scheduleDetails
					.getRepeatingDay(5));
			chkSaturday.setChecked(scheduleDetails
					.getRepeatingDay(6));
		}

		this.main.sleepDialog.setContentView(this.view);
		this.main.sleepDialog.show();
	}

	public void save() {

		// The recording and alarm types require a duration. The alarm type starts with 15 filled in.
		if((this.type==2 || this.type==3) && edtDuration.getText().toString().equals("")){
			MessageUtil.message(this.main,this.main.getResources().getString(R.string.schedule_duration_null));

		}else{
			updateModelFromLayout();

			// ScheduleManagerHelper cancels every registered alarm before the table changes and
			// sets them again after the write.
			ScheduleManagerHelper.cancelAlarms(main);

			// A negative id means the model was never stored, so it is inserted. createAlarm's new
			// row id is not copied back into the model.
			if (scheduleDetails.id < 0) {
				dbHelper.createAlarm(scheduleDetails);

			} else {
				dbHelper.updateAlarm(scheduleDetails);

			}

			ScheduleManagerHelper.setAlarms(main);
			cancel();
			// The constructor set the screen to SCHEDULE_ADD, so the list is rebuilt unless
			// another screen became current in the meantime.
			if (this.main.getCurrentScreen() == Screen.SCHEDULE_LIST || this.main.getCurrentScreen() == Screen.SCHEDULE_ADD)
				new ScheduleListView(this.main);
		}

	}

	public void cancel() {
		this.main.sleepDialog.cancel();
	}

	/**
	 * Copies every widget into scheduleDetails. The rows written by save() take all their values
	 * from here.
	 */
	private void updateModelFromLayout() {
		scheduleDetails.timeMinute = timePicker.getCurrentMinute();
		scheduleDetails.timeHour = timePicker.getCurrentHour();
		scheduleDetails.name = edtName.getText().toString();
		scheduleDetails.repeatWeekly = chkWeekly.isChecked();

		scheduleDetails.setRepeatingDay(0,
				chkSunday.isChecked());
		scheduleDetails.setRepeatingDay(1,
				chkMonday.isChecked());
		scheduleDetails.setRepeatingDay(2,
				chkTuesday.isChecked());
		scheduleDetails.setRepeatingDay(3,
				chkWednesday.isChecked());
		scheduleDetails.setRepeatingDay(4,
				chkThursday.isChecked());
		scheduleDetails.setRepeatingDay(5,
				chkFriday.isChecked());
		scheduleDetails.setRepeatingDay(6,
				chkSaturday.isChecked());

		// Every saved schedule is stored as enabled, including an edited one.
		scheduleDetails.isEnabled = true;
		scheduleDetails.actionType = this.type;
		scheduleDetails.resourceId = obj.resourceId;
		scheduleDetails.resourceType = obj.resourceType;

		// Recording durations are stored in seconds. The position times 60 gives 0, 60 or 120, and
		// these are mapped to multipliers 1, 60 and 3600. For example, "15" with minutes is 15 ×
		// 60 = 900.
		if(type==2){
			int position=spTimeMetric.getSelectedItemPosition();
			position=position*60;

			if(position==0){
				position=1;
			}else if(position==120){
				// hours in seconds
				position=3600;
			}

			int duration=Integer.parseInt(edtDuration.getText().toString())*position;
			scheduleDetails.duration=duration;

		}else if(type==3){
			// Alarm durations are stored in minutes: position 0 (minutes) becomes multiplier 1,
			// and position 1 (hours) gives 60. For example, "15" with hours is 900.
			int position=spTimeMetric.getSelectedItemPosition();
			position=position*60;

			if(position==0){
				position=1;
			}

			int duration=Integer.parseInt(edtDuration.getText().toString())*position;
			scheduleDetails.duration=duration;

		}

	}


}
