package com.talvidex.radiobox;

import android.app.Application;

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
}
