/*
 * Runs when a scheduled alarm fires: it reloads the stored alarm by the id extra and does nothing
 * further if the alarm is disabled. The action type extra picks the work: 1 opens the schedule
 * notification screen, 2 starts and binds the record service and sends it a start message, 3 adds
 * a history entry and opens the main screen with a sleep timer, 4 may post a notification.
 * Afterwards all alarms are rescheduled, and an alarm without weekly repeat loses today's day and
 * is then updated or deleted. The handler unbinds and stops the record service when it reports a
 * stop.
 */
package com.talvidex.radiobox.schedule;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.ScheduleNotiticationActivity;
import com.talvidex.radiobox.business.HistoryBO;
import com.talvidex.radiobox.business.NotificationBO;
import com.talvidex.radiobox.dto.History;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.engine.RecordService;
import com.talvidex.radiobox.engine.Status;

import java.util.Calendar;

public class ScheduleService extends Service {

	/**
	 * Filled in the type 2 branch before bindService; onServiceConnected copies them into the
	 * start message bundle, so they must be set before the bind.
	 */
	int rType = 0;
	int rResourceId = 0;
	int rResourceType = 0;
	int rDuration = 0;

	public boolean mIsBound;

	/**
	 * Handed out as replyTo so the record service can send messages back to IncomingHandler.
	 */
	public final Messenger mMessenger = new Messenger(new IncomingHandler());
	public Messenger mService = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Intent serviceIntent;
	private ServiceConnection serviceConnection;

	private ServiceConnection createServiceConnection() {
		return new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {

				try {

					RadioBoxLog.getInstance().log("Schedule Service - RecordCall - Create Service Biding for Record");
					mService = new Messenger(service);

					// We want to monitor the service for as long as we
					// are connected to it.
					Message msg = Message.obtain(null, Status.RECORD_START, 0, 0);
					// Lets the record service reply to mMessenger; its stop message makes
					// IncomingHandler unbind and stop the service.
					msg.replyTo = mMessenger;

					Bundle bundle = new Bundle();
					bundle.putInt("action_type", rType);
					bundle.putInt("resource_id", rResourceId);
					bundle.putInt("resource_type", rResourceType);
					bundle.putInt("duration", rDuration);
					// The "schedule" value "1" marks the request as coming from a schedule; the
					// activity intents below carry the same marker.
					bundle.putString("schedule", "1");

					msg.setData(bundle);

					mService.send(msg);

					RadioBoxLog.getInstance().log("Schedule Service - RecordCall - onServiceConnected");

				} catch (Exception e) {
					RadioBoxLog.getInstance().log("SERVICECONNECTION" + e.getMessage());
				}

			}

			public void onServiceDisconnected(ComponentName className) {
				// This is called when the connection with the service has
				// been unexpectedly disconnected -- that is, its process
				// crashed.
				mService = null;
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			// Extras are read as objects and parsed from their string form, so an int or a long
			// stored under the key both parse; a missing key throws and is logged by the outer
			// catch.
			int alarmId = Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.ID).toString());

			RadioBoxLog.getInstance().log("ScheduleService - " + alarmId + " INIT");

			ScheduleDBHelper db = new ScheduleDBHelper(getApplicationContext());
			ScheduleModel storedAlarm = db.getAlarm(alarmId);
			db.close();
			// A disabled alarm performs no action, and neither the rescheduling nor the day
			// removal below runs for it.
			if (!storedAlarm.isEnabled) {
				RadioBoxLog.getInstance().log("ScheduleService Alarm is disabled - shutdown");
				return super.onStartCommand(intent, flags, startId);
			}

			try {

				if (Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.TYPE).toString()) == 1) {
					// Nofity
					Intent intentRB = new Intent(getBaseContext(), ScheduleNotiticationActivity.class);
					intentRB.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Copies every original extra first, then overwrites type, resource id and
					// resource type with ints parsed from them.
					intentRB.putExtras(intent);
					intentRB.putExtra(ScheduleManagerHelper.TYPE, Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.TYPE).toString()));
					intentRB.putExtra(ScheduleManagerHelper.RESOURCE_ID, Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.RESOURCE_ID).toString()));
					intentRB.putExtra(ScheduleManagerHelper.RESOURCE_TYPE, Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.RESOURCE_TYPE).toString()));
					intentRB.putExtra("schedule", "1");

					getApplication().startActivity(intentRB);

				} else if (Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.TYPE).toString()) == 2) {
					// RECORD

					this.rType = Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.TYPE).toString());
					this.rResourceId = Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.RESOURCE_ID).toString());
					this.rResourceType = Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.RESOURCE_TYPE).toString());
					this.rDuration = Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.DURATION).toString());

					serviceIntent = new Intent(this, RecordService.class);
					// Started as well as bound, so the record service keeps running on its own;
					// stopService in the handler is what ends it.
					startService(serviceIntent);

					Intent calIntent = new Intent(this, RecordService.class);
					serviceConnection = createServiceConnection();
					bindService(calIntent, serviceConnection, Context.BIND_AUTO_CREATE);
					RadioBoxLog.getInstance().log("doBindService RECORDIND SERVICE");

				} else if (Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.TYPE).toString()) == 3) {
					// SLEEP

					Integer resourceId = Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.RESOURCE_ID).toString());
					Integer resourceType = Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.RESOURCE_TYPE).toString());

					HistoryBO hBO = new HistoryBO(this);
					// The resource becomes the newest history entry before the main screen opens,
					// with the duration extra passed as the sleep timer.
					hBO.createHistory(resourceId, resourceType);

					// Reproduce
					Intent intentRB = new Intent(getBaseContext(), MainActivity.class);
					intentRB.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentRB.putExtra("schedule", "1");
					intentRB.putExtra("sleeptimer", Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.DURATION).toString()));

					getApplication().startActivity(intentRB);

				} else if (Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.TYPE).toString()) == 4) {

					RadioBoxLog.getInstance().log("Example number 4");

					Integer resourceId = Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.RESOURCE_ID).toString());
					Integer resourceType = Integer.parseInt(intent.getExtras().get(ScheduleManagerHelper.RESOURCE_TYPE).toString());

					// resource type 2 is a recording
					if (HistoryBO.RECORD != resourceType) {

						boolean isPlaying = false;

						// Valida si el recurso se estaba reproduciendo antes.
						HistoryBO historyBO = new HistoryBO(this);
						History history = historyBO.getLastHistory();
						// Only a resource whose id and type both match the newest history entry
						// counts as playing; otherwise no notification is posted.
						if (history.getId() == resourceId && history.getType() == resourceType) {
							isPlaying = true;
						}

						if (isPlaying) {
							// Nofity
							NotificationBO notificationBO = new NotificationBO(this);
							String text = notificationBO.getDescription(resourceId, resourceType);
							Notification notification = notificationBO.getNotification(resourceId, resourceType, text);

							final NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
							// The resource id doubles as notification id, so a later notification
							// for the same id replaces this one.
							notificationManager.notify(resourceId, notification);

							// Se inserta en schedules notifications.
							notificationBO.createNotificationSchedule(resourceId, resourceType, 2);
						}
					} else {
						RadioBoxLog.getInstance().log("Ignoring record");
					}
				}
			} catch (Exception e) {
			}

			// Runs before the day removal below, so rescheduling reads the alarm as stored before
			// this run.
			ScheduleManagerHelper.setAlarms(this);

			if (!storedAlarm.repeatWeekly) {
				Calendar calendar = Calendar.getInstance();

				// Remove the day from the alarm
				switch (calendar.get(Calendar.DAY_OF_WEEK)) {
				// Calendar day-of-week 1 (Sunday) to 7 maps to repeating-day index 0 to 6, the
				// same offset setAlarm uses with getRepeatingDay(i - 1); for example Wednesday, 4,
				// clears index 3.
				case 1:
					storedAlarm.setRepeatingDay(0, false);
					break;
				case 2:
					storedAlarm.setRepeatingDay(1, false);
					break;

				case 3:
					storedAlarm.setRepeatingDay(2, false);
					break;

				case 4:
					storedAlarm.setRepeatingDay(3, false);
					break;

				case 5:
					storedAlarm.setRepeatingDay(4, false);
					break;

				case 6:
					storedAlarm.setRepeatingDay(5, false);
					break;

				case 7:
					storedAlarm.setRepeatingDay(6, false);
					break;

				}

				// Validate if any day is still scheduled
				boolean stillSchedule = false;
				for (int day = 0; day < 7; day++) {
					// The loop stops at the first day still set, so stillSchedule ends true if any
					// day remains and false when all seven are cleared.
					stillSchedule = storedAlarm.getRepeatingDay(day);

					if (stillSchedule) {
						break;
					}
				}

				// Delete or Update the schedule
				ScheduleDBHelper dbSchedule = new ScheduleDBHelper(
				getApplicationContext());

				// An alarm with days left is saved with today cleared; one with none left is
				// removed from the database.
				if (stillSchedule) {
					dbSchedule.updateAlarm(storedAlarm);
					RadioBoxLog.getInstance().log("SCHEDULE MODEL UPDATED");
				}else
				{
					dbSchedule.deleteAlarm(storedAlarm.id);
					RadioBoxLog.getInstance().log("SCHEDULE DELETED");
				}

				dbSchedule.close();

			}

		} catch (Exception e) {
			RadioBoxLog.getInstance().error("SscheduleService" + e.getLocalizedMessage());

		}

		return super.onStartCommand(intent, flags, startId);
	}

	class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// 2: the record service finished the scheduled recording
			if (msg.what == Status.STOP) {
				RadioBoxLog.getInstance().log("ScheduleService - RecordService Stopping current");
				// Releases the binding and stops the service using the connection and intent saved
				// by the type 2 branch.
				unbindService(serviceConnection);
				stopService(serviceIntent);
			}
		}

	}
}
