package com.talvidex.radiobox.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;

/**
 * Sets and cancels the scheduled alarms.
 */
public class ScheduleManagerHelper extends BroadcastReceiver {

	public static final String ID = "id";

	public static final String NAME = "name";

	public static final String TIME_HOUR = "timeHour";

	public static final String TIME_MINUTE = "timeMinute";

	public static final String TYPE = "action_type";

	public static final String RESOURCE_ID = "resource_id";

	public static final String RESOURCE_TYPE = "resource_type";

	public static final String DURATION = "duration";

	/**
	 * Default constructor for {@link ScheduleManagerHelper}
	 */
	public ScheduleManagerHelper() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		setAlarms(context);
	}

	/**
	 * Set a single alarm.
	 */
	public void setAlarm(ScheduleModel alarm, Context context) {
		// Null or disabled alarms are skipped without cancelling anything already set for them;
		// cancelling is left to cancelAlarms.
		if (alarm == null || !alarm.isEnabled) {
			return;
		}

		PendingIntent pIntent = createPendingIntent(context, alarm);

		Calendar c = Calendar.getInstance();
		// Weeks run Sunday to Saturday, as the day loops below, whatever the locale.
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		c.set(Calendar.HOUR_OF_DAY, alarm.timeHour);
		c.set(Calendar.MINUTE, alarm.timeMinute);
		c.set(Calendar.SECOND, 0);

		// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), and repeating-day index i - 1 uses the same
		// order, so index 0 is Sunday.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);

		boolean alarmSet = false;
		for (int i = 1; i <= 7; i++) {
			if (alarm.getRepeatingDay(i - 1)) {
				// Picks a later day this week, or today only if the alarm's hour:minute is
				// strictly after now. Example: at 14:30, 14:30 is skipped and 14:31 is taken.
				if ((i >= today)
						&& ((i != today)
								|| ((alarm.timeHour >= currentHour) && ((i != today) || (alarm.timeHour != currentHour) || (alarm.timeMinute > currentMinute))))) {
					c.set(Calendar.DAY_OF_WEEK, i);
					this.setAlarm(context, c, pIntent);
					alarmSet = true;
					// Only the earliest matching day is armed; the next day is armed when
					// ScheduleService reschedules after this one fires.
					break;
				}
			}
		}

		// If still not set, move it to the next week
		if (!alarmSet) {
			for (int i = 1; i <= 7; i++) {
				// Only weekly alarms roll into next week, including today when its time has
				// passed; a non-weekly alarm with no day left this week gets no alarm.
				if (alarm.getRepeatingDay(i - 1) && (i <= today) && alarm.repeatWeekly) {
					c.set(Calendar.DAY_OF_WEEK, i);
					c.add(Calendar.WEEK_OF_YEAR, 1);
					this.setAlarm(context, c, pIntent);
					break;
				}

			}
		}
	}

	/**
	 * Set all the active alarms.
	 * 
	 * @param context
	 *            Application context.
	 */
	public static void setAlarms(Context context) {
		// Clears every enabled alarm first, so an alarm with no upcoming day is not left armed
		// from an earlier pass.
		cancelAlarms(context);

		ScheduleDBHelper dbHelper = new ScheduleDBHelper(context);
		List<ScheduleModel> alarms = dbHelper.getAlarms();

		if (alarms != null) {
			for (ScheduleModel alarm : alarms) {
				if (alarm.isEnabled) {

					PendingIntent pIntent = createPendingIntent(context, alarm);

					Calendar c = Calendar.getInstance();
					c.setFirstDayOfWeek(Calendar.SUNDAY);
					c.set(Calendar.HOUR_OF_DAY, alarm.timeHour);
					c.set(Calendar.MINUTE, alarm.timeMinute);
					c.set(Calendar.SECOND, 0);

					int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
					int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
					int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);

					boolean alarmSet = false;
					for (int i = 1; i <= 7; i++) {
						if (alarm.getRepeatingDay(i - 1)) {
							if ((i >= today)
									&& ((i != today)
											|| ((alarm.timeHour >= currentHour) && ((i != today) || (alarm.timeHour != currentHour) || (alarm.timeMinute > currentMinute))))) {
								c.set(Calendar.DAY_OF_WEEK, i);
								setAlarm(context, c, pIntent);
								alarmSet = true;
								break;
							}
						}
					}

					// If still not set, move it to the next week
					if (!alarmSet) {
						for (int i = 1; i <= 7; i++) {
							if (alarm.getRepeatingDay(i - 1) && (i <= today) && alarm.repeatWeekly) {
								c.set(Calendar.DAY_OF_WEEK, i);
								c.add(Calendar.WEEK_OF_YEAR, 1);
								setAlarm(context, c, pIntent);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Set a one-shot alarm with a given time and a pending intent.
	 * 
	 * @param context
	 *            Application context.
	 * @param calendar
	 *            The {@link Calendar} with time.
	 * @param pIntent
	 *            The {@link PendingIntent} fired by the alarm.
	 */
	private static void setAlarm(Context context, Calendar calendar, PendingIntent pIntent) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// One-shot wall-clock alarm that wakes the device; repeats come only from rescheduling.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
	}

	/**
	 * Cancel all the alarms which were previously enabled.
	 * 
	 * @param context
	 *            Application context.
	 */
	public static void cancelAlarms(Context context) {

		// Only alarms enabled in the store are cancelled; the PendingIntent is rebuilt with the
		// same id as request code so it matches the armed one.
		ScheduleDBHelper dbHelper = new ScheduleDBHelper(context);
		List<ScheduleModel> alarms = dbHelper.getAlarms();

		if (alarms != null) {
			for (ScheduleModel alarm : alarms) {
				if (alarm.isEnabled) {
					PendingIntent pIntent = createPendingIntent(context, alarm);
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(pIntent);
				}
			}
		}
	}

	private static PendingIntent createPendingIntent(Context context, ScheduleModel model) {
		// Extras use the key constants above, and ScheduleService reads them back with the same
		// constants.
		Intent intent = new Intent(context, ScheduleService.class);

		intent.putExtra(ID, model.id);
		intent.putExtra(NAME, model.name);
		intent.putExtra(TIME_HOUR, model.timeHour);
		intent.putExtra(TIME_MINUTE, model.timeMinute);
		intent.putExtra(TYPE, model.actionType);

		intent.putExtra(RESOURCE_ID, model.resourceId);
		intent.putExtra(RESOURCE_TYPE, model.resourceType);
		intent.putExtra(DURATION, model.duration);

		// the alarm id as request code keeps one pending intent per alarm
		return PendingIntent.getService(context, (int) model.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
