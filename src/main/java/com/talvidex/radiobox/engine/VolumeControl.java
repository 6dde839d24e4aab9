package com.talvidex.radiobox.engine;

/**
 * The playback volume the user chose, from 0 (silent) to 1 (full), shared by the whole app: the
 * play screen's volume bar reads it when drawn and writes it while dragged. It starts at 1 and is
 * kept in memory only, for the life of the process (no caller hands it a Context to store it
 * with). Setting it does not reach the player by itself: the play service takes the volume as
 * message 8 ("volume" float) from the activity.
 */
public class VolumeControl {

    private static final VolumeControl shared = new VolumeControl();

    private volatile float volume = 1f;

    private VolumeControl() {
    }

    /** The one instance of the app. */
    public static VolumeControl sharedVolumeControl() {
        return shared;
    }

    /** The chosen volume, 0..1. */
    public float getVolume() {
        return volume;
    }

    /**
     * Sets the volume; values below 0 or above 1 are taken as 0 or 1.
     *
     * @throws IllegalArgumentException for NaN
     */
    public void setVolume(float volume) {
        if (Float.isNaN(volume))
            throw new IllegalArgumentException("volume is NaN");
        this.volume = Math.max(0f, Math.min(1f, volume));
    }
}
