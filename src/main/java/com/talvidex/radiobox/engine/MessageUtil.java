package com.talvidex.radiobox.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages to the user (for example ScheduleDetailView refusing an empty record duration).
 * Shown as a long Toast; callable from any thread, the Toast is always posted on the main thread.
 */
public class MessageUtil {

	private MessageUtil() {
	}

	/**
	 * Null or blank messages, or a null context, show nothing.
	 */
	public static void message(final Context context, final String message) {
		if (context == null || message == null || message.trim().equals("")) {
			return;
		}

		if (Looper.myLooper() == Looper.getMainLooper()) {
			show(context, message);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					show(context, message);
				}
			});
		}
	}

	/**
	 * Same as message(Context, String) with the text of a string resource.
	 */
	public static void message(Context context, int resId) {
		if (context == null) {
			return;
		}
		message(context, context.getResources().getString(resId));
	}

	private static void show(Context context, String message) {
		try {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			RadioBoxLog.getInstance().error("MessageUtil " + e.getLocalizedMessage());
		}
	}
}
