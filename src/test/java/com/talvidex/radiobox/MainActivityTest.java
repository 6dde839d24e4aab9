/*
 * Checks MainActivity's navigation: the splash handing over to home, the sliding menu, each home
 * entry and the back key. Each test empties ScreenHistoryBO's static history first, so back
 * presses start from an empty history. The activity is started with Launcher.startApp, or built
 * step by step where the splash must be seen.
 */
package com.talvidex.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.radiobox.analytics.TrackerName;
import com.talvidex.radiobox.database.stream.StreamDatabase;
import com.talvidex.radiobox.dto.Home;
import com.talvidex.radiobox.ui.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshHistory() throws Exception {
        // startApp does not clear the history itself, so it is cleared here before every test.
        Launcher.emptyHistory();
    }

    @Test
    public void startShowsSplashThenHomeWithTheAssetDatabases() throws Exception {
        // Only create() has run, so the splash is still showing when its status text is read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        assertEquals(main.getString(R.string.download_data),
                ((TextView) main.findViewById(R.id.splashStatus)).getText().toString());

        // waitForHome polls for up to 20 s until app is set and isServerOK holds, but it returns
        // without failing on a timeout.
        Launcher.waitForHome(controller.start().resume().visible().get());
        assertEquals(Screen.HOME, main.getCurrentScreen());
        ListView home = (ListView) main.findViewById(R.id.homeList);
        // The home list built from the asset data has 22 entries.
        assertEquals(22, home.getAdapter().getCount());

        // The catalog table of the stream database has rows, so the asset database was put in
        // place.
        Cursor c = new StreamDatabase(main).getReadableDatabase().rawQuery("select count(*) from catalog", null);
        c.moveToFirst();
        assertTrue(c.getInt(0) > 0);
        c.close();
        // Up to 100 × 50 ms, about 5 s more, because waitForHome does not fail when it times out.
        for (int i = 0; i < 100 && !main.isServerOK; i++) {
            Launcher.idleFor(50);
        }
        assertTrue(main.isServerOK);
    }

    @Test
    public void menuOpensWithTheKeyAndItsEntriesOpenScreens() throws Exception {
        MainActivity main = Launcher.startApp();
        assertFalse(main.slidingMenu.isMenuShowing());
        // The menu key alone opens the sliding menu.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(main.slidingMenu.isMenuShowing());

        ListView menu = (ListView) main.findViewById(R.id.horzScrollMenuList);
        // Row 0 closes the menu and shows HOME.
        menu.performItemClick(null, 0, 0);
        assertFalse(main.slidingMenu.isMenuShowing());
        assertEquals(Screen.HOME, main.getCurrentScreen());
        // The last row is exit, which finishes the activity.
        int exit = menu.getAdapter().getCount() - 1;
        menu.performItemClick(null, exit, exit);
        assertTrue(main.isFinishing());

        // The first hit on the app tracker carries the screen name HOME under the "&cd" key.
        Map<String, String> hit = ((MainApplication) main.getApplication())
                .getTracker(TrackerName.APP_TRACKER).hits.get(0);
        assertEquals("HOME", hit.get("&cd"));
    }

    @Test
    public void everyHomeEntryOpensItsScreen() throws Exception {
        MainActivity main = Launcher.startApp();
        ListView home = (ListView) main.findViewById(R.id.homeList);
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            int screen = ((Home) home.getAdapter().getItem(i)).getScreenName();
            // EXIT is skipped because it would finish the activity and end the walk.
            if (screen != Screen.EXIT) {
                // Home is restored before each click, and the list is looked up again afterwards.
                main.restoreLayout(Screen.HOME, null);
                ((ListView) main.findViewById(R.id.homeList)).performItemClick(null, i, i);
                // Lets work posted by the click run before the screen is read.
                Launcher.idleFor(50);
                assertEquals(screen, main.getCurrentScreen());
            }
        }
    }

    @Test
    public void backClosesTheMenuThenWalksTheHistoryThenLeaves() throws Exception {
        MainActivity main = Launcher.startApp();
        // The first back only closes the menu, the second stays on HOME, and the third finishes.
        main.restoreLayout(Screen.HOME, null);

        main.slidingMenu.toggle();
        main.onBackPressed();
        assertFalse(main.slidingMenu.isMenuShowing());

        main.onBackPressed();
        assertEquals(Screen.HOME, main.getCurrentScreen());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
