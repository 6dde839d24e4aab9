/*
 * Declares the JNI entry points of the fmrds native library. They cover radio control (open,
 * close, band, spacing, emphasis, volume, tuning, seek), RDS decoding, and accessors for the
 * decoded fields. The library is loaded once, when the class is first initialised.
 */
package ca.gc.crc.libfmrds;

import com.talvidex.radiobox.engine.RadioBoxLog;

public class FMmoduleLib {
    private static final String TAG = "classFMmoduleLib";

    static {
        // Load failures are logged and swallowed so that class initialisation still succeeds; any
        // native method called afterwards then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("fmrds");
            RadioBoxLog.getInstance().log("loadLibrary - Library loaded");
        } catch (Exception e) {
            RadioBoxLog.getInstance().log(TAG, "loadLibrary - Exception found: " + e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            RadioBoxLog.getInstance().log(TAG, "loadLibrary - Link error: " + e.getMessage());
        }
    }

    public native boolean openRadio();
    public native boolean closeRadio();
    public native boolean setBand(int freqBand);
    public native boolean setChannel(int channelFreq);
    public native boolean setEmphasis(int timeConstant);
    public native boolean setSpacing(int spacingKHz);
    public native boolean setVolume(int volLevel);
    public native int pokeRadio();
    public native int seekChannel(int direction);

    /**
     * Takes raw RDS bytes and the number of groups to decode from them.
     */
    public native void decodeRDS(byte[] data,int no_of_groups);
    public native void processRDS();

    public native int[] getAIDList();
    public native int getCC();
    public native int getECC();
    public native boolean[] getGroupUsedList();
    public native int getMusicSpeechFlag();
    public native int[] getODAContentList();
    public native int getPI();
    public native String getPS();
    public native String getProgType(int prog_code);
    public native String getRT();
    public native String getRTBuffer();
    public native String getTag1();
    public native int getTag1Code();
    public native String getTag2();
    public native int getTag2Code();
    public native int getTrafficAnnouncementFlag();
    public native int getTrafficProgrammeFlag();
    public native int getToggleBit();
}
