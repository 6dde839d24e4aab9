package com.talvidex.radiobox.schedule;

/**
 * One row of the schedule table (see ScheduleContract and ScheduleDBHelper). The fields are public
 * because the helper, the views and the alarm code read and write them directly.
 *
 * A model built with the constructor is a new schedule: its id is -1, and ScheduleDetailView
 * inserts it (instead of updating) because the id is negative. The database id is not copied back
 * into the model after the insert.
 */
public class ScheduleModel {

	/** Number of repeat-day slots, one per weekday. */
	public static final int DAYS = 7;

	/** Row id (_id); -1 until the row is read back from the database. */
	public long id = -1;

	public String name = "";

	/** Hour of day, 0-23 (armed with Calendar.HOUR_OF_DAY). */
	public int timeHour;

	public int timeMinute;

	/**
	 * true: the chosen days repeat every week. false: each chosen day fires once and is cleared by
	 * ScheduleService; the row is deleted when no day is left.
	 */
	public boolean repeatWeekly = false;

	public boolean isEnabled = true;

	/** 1 notification, 2 record, 3 play, 4 ads reminder (NotificationBO). */
	public int actionType;

	public int resourceId;

	/** 1 radio, 2 record, 3 custom url, 4 FM, 5 auto radio (HistoryBO types). */
	public int resourceType;

	/** Record schedules: seconds. Play schedules: minutes of the sleep timer. */
	public int duration;

	/**
	 * Display text of the resource (stream name etc.). Not stored; filled in by
	 * ScheduleListRunnable before the list is shown.
	 */
	public String resourceDescription;

	/**
	 * Index 0 is Sunday through 6 for Saturday, which is Calendar.DAY_OF_WEEK - 1. Stored by
	 * ScheduleDBHelper as seven "true"/"false" values in this order.
	 */
	private boolean[] repeatingDays = new boolean[DAYS];

	public ScheduleModel() {
	}

	/**
	 * @param dayOfWeek 0 (Sunday) to 6 (Saturday); any other index is ignored
	 */
	public void setRepeatingDay(int dayOfWeek, boolean value) {
		if (dayOfWeek >= 0 && dayOfWeek < DAYS) {
			repeatingDays[dayOfWeek] = value;
		}
	}

	/**
	 * @param dayOfWeek 0 (Sunday) to 6 (Saturday)
	 * @return whether the schedule fires on that day; false for an index outside 0..6
	 */
	public boolean getRepeatingDay(int dayOfWeek) {
		if (dayOfWeek >= 0 && dayOfWeek < DAYS) {
			return repeatingDays[dayOfWeek];
		}
		return false;
	}

	@Override
	public String toString() {
		return name != null ? name : "";
	}
}
