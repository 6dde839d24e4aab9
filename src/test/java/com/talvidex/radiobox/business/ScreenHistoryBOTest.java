/*
 * Unit tests for ScreenHistoryBO's back stack, where add pushes a screen with its argument and get
 * drops the top and returns the screen beneath it, ending in Screen.EXIT.
 */
package com.talvidex.radiobox.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvidex.radiobox.ui.Screen;

import org.junit.Test;

public class ScreenHistoryBOTest {

    @Test
    public void backReturnsTheScreenBeneathTheTopAndEndsInExit() {
        ScreenHistoryBO h = new ScreenHistoryBO();
        h.add(Screen.HOME, null);
        h.add(Screen.CATALOG, null);
        h.add(Screen.STREAM_BY_CATALOG, "rock");
        // get drops STREAM_BY_CATALOG from the top and returns CATALOG beneath it.
        assertEquals(Screen.CATALOG, h.get().getScreen());
        assertEquals(Screen.HOME, h.get().getScreen());
        assertEquals(Screen.EXIT, h.get().getScreen());
    }

    @Test
    public void restoringSkipsExactlyOneAdd() {
        ScreenHistoryBO h = new ScreenHistoryBO();
        h.add(Screen.HOME, null);
        h.add(Screen.COUNTRY, null);
        // With restoring set, the next add is skipped and the flag clears, so the add after it is
        // pushed.
        h.setRestoring(true);
        h.add(Screen.SEARCH, "jazz");      // skipped: the screen being restored
        h.add(Screen.LANGUAGE, null);      // pushed again
        // The stack is HOME, COUNTRY, LANGUAGE: get drops LANGUAGE and returns COUNTRY.
        assertEquals(Screen.COUNTRY, h.get().getScreen());
        assertEquals(Screen.HOME, h.get().getScreen());
    }

    @Test
    public void moreThanThreeBacksWithoutAPushLeave() {
        ScreenHistoryBO h = new ScreenHistoryBO();
        for (int i = 1; i <= 6; i++) {
            // Screens are added as plain ints here, 1 to 6.
            h.add(i, null);
        }
        for (int i = 0; i < 3; i++) {
            h.get();
        }
        // History remains after three gets, yet a fourth get without a push in between returns
        // EXIT.
        assertTrue(h.containsHistory());
        assertEquals(Screen.EXIT, h.get().getScreen());
    }
}
