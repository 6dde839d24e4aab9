/*
 * Treats a device as a tablet when the size bits of screenLayout are large or extra-large.
 */
package com.talvidex.radiobox.util;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtil {
	public static Boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
