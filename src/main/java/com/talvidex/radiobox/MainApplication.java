package com.talvidex.radiobox;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talvidex.radiobox.analytics.TrackerName;

import java.util.HashMap;

/**
 * The application: holds one analytics tracker per TrackerName, made on first use.
 */
public class MainApplication extends Application {

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    public synchronized Tracker getTracker(TrackerName trackerId) {
        Tracker t = trackers.get(trackerId);
        if (t == null) {
            t = new Tracker();
            trackers.put(trackerId, t);
        }
        return t;
    }

    /**
     * A screen hit on the app tracker, sent only when printLog is false.
     */
    public void sendScreen(String screenName) {
        if (!ParamGeral.printLog) {
            Tracker t = getTracker(TrackerName.APP_TRACKER);
            t.setScreenName(screenName);
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }
}
