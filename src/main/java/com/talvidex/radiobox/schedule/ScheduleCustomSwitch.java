package com.talvidex.radiobox.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch of the schedule detail dialog (weekly flag and the seven days).
 */
public class ScheduleCustomSwitch extends Switch {

	public ScheduleCustomSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
