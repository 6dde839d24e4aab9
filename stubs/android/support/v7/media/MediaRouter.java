package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's MediaRouter (com.android.support:mediarouter-v7, not on Maven
 * Central), with one cast device on the network and no network use. Besides the default route
 * (this phone, selected at first) it knows one cast route, "Living Room TV" (description
 * "Chromecast"), whose extras hold its CastDevice (CastDevice.getFromBundle). A selector matches
 * the cast route when it has a category made by CastMediaControlIntent.categoryForCast.
 * <p>
 * Events are posted to the main looper, as the real router does, and go only to callbacks whose
 * selector matches the route. Adding a matching callback while the cast route is not known
 * discovers it (onRouteAdded to the matching callbacks); once the last callback is removed the
 * route is forgotten silently, so the next addCallback discovers it again. selectRoute sends
 * onRouteUnselected for the route left and onRouteSelected for the new one.
 */
public final class MediaRouter {

    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {

        private final String name;
        private final String description;
        private final Bundle extras;
        private final boolean cast;

        RouteInfo(String name, String description, Bundle extras, boolean cast) {
            this.name = name;
            this.description = description;
            this.extras = extras;
            this.cast = cast;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public Bundle getExtras() {
            return extras;
        }

        boolean matches(MediaRouteSelector selector) {
            if (!cast || selector == null) {
                return false;
            }
            for (String category : selector.getControlCategories()) {
                if (category.startsWith(CastMediaControlIntent.CATEGORY_CAST_PREFIX)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return "RouteInfo{name=" + name + ", description=" + description + "}";
        }
    }

    private static final class Entry {
        final Callback callback;
        MediaRouteSelector selector;

        Entry(Callback callback, MediaRouteSelector selector) {
            this.callback = callback;
            this.selector = selector;
        }
    }

    private static MediaRouter instance;

    public static synchronized MediaRouter getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new MediaRouter(app); // one per application (a new one per Robolectric test)
        }
        return instance;
    }

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Entry> entries = new ArrayList<Entry>();
    private final RouteInfo defaultRoute = new RouteInfo("Phone", null, new Bundle(), false);
    private final RouteInfo castRoute;
    private boolean castRouteKnown;
    private RouteInfo selectedRoute = defaultRoute;

    private MediaRouter(Context appContext) {
        this.appContext = appContext;
        Bundle extras = new Bundle();
        new CastDevice("stand-in-cast-device-1", "Living Room TV").putInBundle(extras);
        castRoute = new RouteInfo("Living Room TV", "Chromecast", extras, true);
    }

    public synchronized void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (selector == null || callback == null) {
            throw new IllegalArgumentException("selector and callback must not be null");
        }
        Entry entry = find(callback);
        if (entry == null) {
            entries.add(new Entry(callback, selector));
        } else {
            entry.selector = selector;
        }
        if (!castRouteKnown && castRoute.matches(selector)) {
            castRouteKnown = true;
            dispatch(castRoute, EVENT_ADDED);
        }
    }

    public synchronized void removeCallback(Callback callback) {
        Entry entry = find(callback);
        if (entry != null) {
            entries.remove(entry);
        }
        if (entries.isEmpty()) {
            castRouteKnown = false;
        }
    }

    public synchronized void selectRoute(RouteInfo route) {
        if (route == null) {
            throw new IllegalArgumentException("route must not be null");
        }
        if (route == selectedRoute) {
            return;
        }
        RouteInfo old = selectedRoute;
        selectedRoute = route;
        dispatch(old, EVENT_UNSELECTED);
        dispatch(route, EVENT_SELECTED);
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    private Entry find(Callback callback) {
        for (Entry entry : entries) {
            if (entry.callback == callback) {
                return entry;
            }
        }
        return null;
    }

    private static final int EVENT_ADDED = 1;
    private static final int EVENT_SELECTED = 2;
    private static final int EVENT_UNSELECTED = 3;

    /** Posts the event to the callbacks registered now whose selector matches the route. */
    private void dispatch(final RouteInfo route, final int event) {
        for (final Entry entry : entries) {
            if (!route.matches(entry.selector)) {
                continue;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (MediaRouter.this) {
                        if (!entries.contains(entry)) {
                            return; // removed meanwhile
                        }
                    }
                    if (event == EVENT_ADDED) {
                        entry.callback.onRouteAdded(MediaRouter.this, route);
                    } else if (event == EVENT_SELECTED) {
                        entry.callback.onRouteSelected(MediaRouter.this, route);
                    } else {
                        entry.callback.onRouteUnselected(MediaRouter.this, route);
                    }
                }
            });
        }
    }
}
