package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Cast's RemoteMediaPlayer (play-services-cast, not on Maven Central): the
 * media channel to the cast device's receiver. No network: load/play/pause/stop answer success
 * and keep what they were told (getMediaInfo(), getPlayerState()) once the client is connected,
 * the receiver was launched and this player is registered with
 * Cast.CastApi.setMessageReceivedCallbacks under getNamespace(); otherwise they answer a failure
 * status (2100) and change nothing. A client that is not connected makes them throw
 * IllegalStateException. play/pause with nothing loaded (none yet, or stopped) also answer the
 * failure.
 */
public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

    /** Stand-in only (real: MediaStatus.getPlayerState() values). */
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;

    private static final int STATUS_FAILED = 2100;

    public interface MediaChannelResult extends Result {
    }

    private MediaInfo mediaInfo;
    private boolean loaded; // a media session runs: from load until stop
    private int playerState = PLAYER_STATE_IDLE;

    public String getNamespace() {
        return "urn:x-cast:com.google.cast.media";
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        // the stand-in device sends no status messages
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay) {
        return command(client, "load", mediaInfo, autoplay ? PLAYER_STATE_PLAYING : PLAYER_STATE_PAUSED);
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return command(client, "play", null, PLAYER_STATE_PLAYING);
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return command(client, "pause", null, PLAYER_STATE_PAUSED);
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        return command(client, "stop", null, PLAYER_STATE_IDLE);
    }

    /** The media last loaded (kept after stop), or null. */
    public synchronized MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** Stand-in only: PLAYER_STATE_IDLE, _PLAYING or _PAUSED as last told. */
    public synchronized int getPlayerState() {
        return playerState;
    }

    private synchronized PendingResult<MediaChannelResult> command(GoogleApiClient client, String name,
            MediaInfo newMedia, int newState) {
        Cast.checkConnected(client);
        boolean ok = Cast.isChannelOpen(client, getNamespace(), this);
        if (ok && newMedia == null && newState != PLAYER_STATE_IDLE && !loaded) {
            ok = false; // play/pause with nothing loaded
        }
        if (ok) {
            if (newMedia != null) {
                mediaInfo = newMedia;
            }
            loaded = newState != PLAYER_STATE_IDLE;
            playerState = newState;
        }
        final Status status = new Status(ok ? 0 : STATUS_FAILED);
        final String text = "MediaChannelResult{" + name + ", " + status + "}";
        return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public String toString() {
                return text;
            }
        });
    }
}
