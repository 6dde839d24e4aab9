package com.talvidex.radiobox.engine;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user, such as ScheduleDetailView refusing an empty record duration.
 */
public class MessageUtil {

	public static void message(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
