/*
 * Checks the length text StreamRecord builds from a start and a finish, each given as a date
 * number plus a moment in seconds.
 */
package com.talvidex.radiobox.dto;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamRecordTest {

    private String length(int startDate, int startMoment, int finishDate, int finishMoment) {
        StreamRecord sr = new StreamRecord();
        sr.startDate = startDate;
        sr.startMoment = startMoment;
        sr.finishDate = finishDate;
        sr.finishMoment = finishMoment;
        Context context = RuntimeEnvironment.getApplication();
        return sr.getLengthDetails(context);
    }

    @Test
    public void theLengthIsInHoursMinutesAndSecondsAcrossMidnight() {
        assertEquals("1 hour 2 minutes 5 seconds", length(20261217, 3600, 20261217, 3600 + 3725));
        // 86340 is 23:59:00 and 61 is 00:01:01 on the next date, so the length is 60 + 61 = 121
        // seconds: 2 minutes and a singular "1 second".
        assertEquals("2 minutes 1 second", length(20261217, 86340, 20261218, 61));
    }
}
