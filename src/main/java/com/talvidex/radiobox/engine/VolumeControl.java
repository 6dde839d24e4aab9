package com.talvidex.radiobox.engine;

/**
 * The playback volume the user chose, from 0 (silent) to 1 (full), shared by the whole app: the
 * play screen's volume bar reads it when drawn and writes it while dragged. It starts at 1 and is
 * kept for the life of the process. The listener (the activity) hands each change to the play
 * service as message 8.
 */
public class VolumeControl {

    public interface Listener {
        void onVolumeChanged(float volume);
    }

    private static final VolumeControl shared = new VolumeControl();

    private volatile float volume = 1f;
    private Listener listener;

    public static VolumeControl sharedVolumeControl() {
        return shared;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Values below 0 or above 1 are taken as 0 or 1.
     */
    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
        if (listener != null) {
            listener.onVolumeChanged(this.volume);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
