/*
 * Carries the schedule type and stream that open ScheduleDetailView.
 */
package com.talvidex.radiobox.schedule;

public class ScheduleHistoryObject {

	/**
	 * -1 asks for a new schedule, and any other value loads that stored row.
	 */
	public Long _id;
	public int type;
	public String resourceDescription;
	public int resourceId;
	public int resourceType;

}
