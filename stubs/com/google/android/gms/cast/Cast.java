/*
 * Imitates the Cast API with in-memory sessions per client instead of a device. On a connected
 * client, launchApplication succeeds at once for any application id, whereas the real API asks the
 * device and can fail. Registered message callbacks never receive a message here, unlike the real
 * API, which passes the receiver's messages to them.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Google Cast's Cast (play-services-cast, not on Maven Central): the Cast API of a
 * GoogleApiClient, for one cast device and no network. launchApplication answers success with
 * the receiver's metadata; the stand-in keeps, per client, which receiver application runs and
 * which message channels (namespace -> callbacks) are registered, so RemoteMediaPlayer only
 * answers success once the receiver runs and the player's channel is registered, as on a real
 * device. The calls throw IllegalStateException while the client is not connected.
 */
public final class Cast {

    public static final Api<CastOptions> API = new Api<CastOptions>("Cast.API");

    public static final CastApi CastApi = new StandInCastApi();

    private Cast() {
    }

    public interface CastApi {
        PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId);

        PendingResult<Status> stopApplication(GoogleApiClient client);

        void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks)
                throws IOException;

        void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException;
    }

    public interface ApplicationConnectionResult extends Result {
        ApplicationMetadata getApplicationMetadata();
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    /** Cast events for the app; the stand-in device never disconnects on its own. */
    public static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public static final class CastOptions {

        private CastOptions() {
        }

        public static Builder builder(CastDevice castDevice, Listener castListener) {
            return new Builder(castDevice, castListener);
        }

        public static final class Builder {
            public Builder(CastDevice castDevice, Listener castListener) {
                if (castDevice == null || castListener == null) {
                    throw new NullPointerException("CastDevice and Cast.Listener must not be null");
                }
            }

            public CastOptions build() {
                return new CastOptions();
            }
        }
    }

    /** What runs on the device for one client. */
    private static final class Session {
        String applicationId;
        final Map<String, MessageReceivedCallback> channels = new HashMap<String, MessageReceivedCallback>();
    }

    private static final Map<GoogleApiClient, Session> sessions =
            Collections.synchronizedMap(new WeakHashMap<GoogleApiClient, Session>());

    private static Session session(GoogleApiClient client) {
        synchronized (sessions) {
            Session s = sessions.get(client);
            if (s == null) {
                s = new Session();
                sessions.put(client, s);
            }
            return s;
        }
    }

    static void checkConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
    }

    /** True when the client is connected, a receiver runs and callbacks is registered on namespace. */
    static boolean isChannelOpen(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) {
        if (client == null || !client.isConnected()) {
            return false;
        }
        Session s = sessions.get(client);
        if (s == null) {
            return false;
        }
        synchronized (s) {
            return s.applicationId != null && s.channels.get(namespace) == callbacks;
        }
    }

    private static final class StandInCastApi implements CastApi {

        @Override
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
                String applicationId) {
            checkConnected(client);
            Session s = session(client);
            synchronized (s) {
                s.applicationId = applicationId;
            }
            String name = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID.equals(applicationId)
                    ? "Default Media Receiver" : applicationId;
            final ApplicationMetadata metadata = new ApplicationMetadata(name);
            return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
                @Override
                public ApplicationMetadata getApplicationMetadata() {
                    return metadata;
                }

                @Override
                public Status getStatus() {
                    return new Status(0);
                }

                @Override
                public String toString() {
                    return "ApplicationConnectionResult{" + metadata.getName() + ", success}";
                }
            });
        }

        @Override
        public PendingResult<Status> stopApplication(GoogleApiClient client) {
            checkConnected(client);
            Session s = session(client);
            synchronized (s) {
                s.applicationId = null;
                s.channels.clear();
            }
            return new PendingResult<Status>(new Status(0));
        }

        @Override
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                MessageReceivedCallback callbacks) throws IOException {
            checkConnected(client);
            if (namespace == null) {
                throw new IllegalArgumentException("namespace cannot be null");
            }
            Session s = session(client);
            synchronized (s) {
                s.channels.put(namespace, callbacks);
            }
        }

        @Override
        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
            Session s = sessions.get(client);
            if (s != null) {
                synchronized (s) {
                    s.channels.remove(namespace);
                }
            }
        }
    }
}
