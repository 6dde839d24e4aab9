/*
 * Wraps the native FM-RDS module so that failures come back as false, 0 or a log line instead of
 * exceptions. Tuning and volume calls share one reentrant lock so they never overlap each other or
 * processRDS. The RDS getters and decodeRDS read the module without that lock. openRadio and
 * closeRadio also switch the AudioManager mode, so audio routing follows the radio's open or
 * closed state. Callers open the radio, set band, spacing and emphasis, tune, then feed and
 * process RDS before reading the decoded fields.
 */
package ca.gc.crc.libfmrds;

import android.media.AudioManager;
import android.util.Log;

import com.talvidex.radiobox.engine.RadioBoxLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FMinterface {
    /**
     * The single native module instance that every call in this wrapper goes through.
     */
    private FMmoduleLib fmModule = new FMmoduleLib();
    /**
     * Held by the setters, seekChannel, syncMediaVolume and processRDS; the getters do not take
     * it.
     */
    private Lock lock = new ReentrantLock();

    private static final String TAG = "classFMinterface_xtd";

    /**
     * Band codes passed unchanged to setBand; each name gives the band's kHz range.
     */
    public static final int BAND_87500_108000_kHz    = 1;
    public static final int BAND_76000_108000_kHz    = 2;
    public static final int BAND_76000_90000_kHz     = 3;

    /**
     * Spacing constants hold the kHz figure itself, matching the native spacingKHz parameter.
     */
    public static final int CHAN_SPACING_200_kHz    = 200;
    public static final int CHAN_SPACING_100_kHz    = 100;
    public static final int CHAN_SPACING_50_kHz     =  50;

    /**
     * De-emphasis time constants, handed straight to setEmphasis.
     */
    public static final int DE_TIME_CONSTANT_75  = 75;
    public static final int DE_TIME_CONSTANT_50  = 50;


    public boolean openRadio(AudioManager audioManager){
        boolean ok = false;

        try {
            // The mode changes only if the native open did not throw; the result is true whenever
            // neither call throws, whatever boolean the native open returned.
            fmModule.openRadio();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            ok = true;
        } catch (Exception e) {
        }

        return ok;
    }

    public boolean closeRadio(AudioManager audioManager){
        boolean ok = false;

        try {
            // Mirrors openRadio: the mode goes back to MODE_NORMAL only after the native close
            // completes without throwing.
            fmModule.closeRadio();
            audioManager.setMode(AudioManager.MODE_NORMAL);
            ok = true;
        } catch (Exception e) {
        }

        return ok;
    }

    public int testRadio(){
        int resp = 0;
        RadioBoxLog.getInstance().log(TAG, "Testing if, on this phone, FM-RDS radio is supported by this library... ");

        try {
             // Returns the native probe value, or 0 when the probe throws.
             resp = fmModule.pokeRadio();
            RadioBoxLog.getInstance().log(TAG, "... Yes!");
        } catch (Exception e) {
            RadioBoxLog.getInstance().log(TAG, "... No!");
        }

        return resp;
    }


    public boolean radioIsSupported(){
        boolean ok = false;
        RadioBoxLog.getInstance().log(TAG, "Testing if, on this phone, FM-RDS radio is supported by this library... ");

        // Probes by opening, muting and closing the radio; the result is openRadio's value, and
        // stays false if openRadio throws.
        try {
            ok = fmModule.openRadio();
            fmModule.setVolume(0);
            fmModule.closeRadio();
            RadioBoxLog.getInstance().log(TAG, "... Yes!");
        } catch (Exception e) {
            Log.e(TAG,"... No! Exception: " + e.getMessage());
        }

        return ok;
    }


    public boolean setBand(int band) {
        boolean ok = false;

        // Taken before the try so that the finally only ever releases a lock this thread already
        // holds.
        lock.lock();

        try {
            ok = fmModule.setBand(band);
        } catch (Exception e) {
            RadioBoxLog.getInstance().log(TAG, "Error in SetBand()");
        } finally {
            lock.unlock();
        }

        return ok;
    }

    public boolean setSpacing(int spacing) {
        boolean ok = false;

        lock.lock();

        try {
            ok = fmModule.setSpacing(spacing);
        } catch (Exception e) {
            RadioBoxLog.getInstance().log(TAG, "Error in setSpacing()");
        } finally {
            lock.unlock();
        }

        return ok;
    }

    public boolean setEmphasis(int emphasis) {
        boolean ok = false;

        lock.lock();

        try {
            ok = fmModule.setEmphasis(emphasis);
        } catch (Exception e) {
            RadioBoxLog.getInstance().log(TAG, "Error in setEmphasis()");
        } finally {
            lock.unlock();
        }

        return ok;
    }

    public boolean setVolume(int volume) {
        boolean ok = false;

        lock.lock();

        try {
            ok = fmModule.setVolume(volume);
        } catch (Exception e) {
            RadioBoxLog.getInstance().log(TAG, "Error in SetVolume()");
        } finally {
            lock.unlock();
        }

        return ok;
    }

    /**
     * Copies the STREAM_MUSIC level into the radio volume, so a media volume of 7 gives
     * setVolume(7). With a null manager nothing is set, and the log line is written only after the
     * lock is released.
     */
    public void syncMediaVolume(AudioManager audioManager){
        int volume = 0;

        lock.lock();
        if (audioManager != null) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            fmModule.setVolume(volume);
        }
        lock.unlock();
        if (audioManager == null) {
            RadioBoxLog.getInstance().log(TAG, "AudioManager handle is null");
        }
    }

    public boolean setChannel(int frequency) {
        boolean ok = false;

        lock.lock();

        try {
            ok = fmModule.setChannel(frequency);
        } catch (Exception e) {
            RadioBoxLog.getInstance().log(TAG, "Error in setChannel()");
        } finally {
            lock.unlock();
        }

        return ok;
    }

    /**
     * Returns the frequency the native seek reports, or 0 if the seek throws.
     */
    public int seekChannel(int direction){
        int freq = 0;

        lock.lock();

        try {
            freq = fmModule.seekChannel(direction);
        } catch (Exception e) {
            RadioBoxLog.getInstance().log(TAG, "Error in seekChannel()");
        } finally {
            lock.unlock();
        }

        return freq;
    }

    public void decodeRDS(byte[] rdsStream) {
        // Hands the raw RDS bytes to the native decoder with a fixed group count of 8, without
        // taking the lock.
        fmModule.decodeRDS(rdsStream,8);
    }

    public void processRDS(){
        lock.lock();
        fmModule.processRDS();
        lock.unlock();
    }

    public int[] getAIDList(){
        return fmModule.getAIDList();
    }

    public int getCC(){
        return fmModule.getCC();
    }

    public int getECC(){
        return fmModule.getECC();
    }

    public boolean[] getGroupUsedList(){
        return fmModule.getGroupUsedList();
    }

    public int getMusicSpeechFlag(){
        return fmModule.getMusicSpeechFlag();
    }

    public int[] getODAContentList(){
        return fmModule.getODAContentList();
    }

    public int getPI(){
        return fmModule.getPI();
    }

    /**
     * An empty station name is returned as null, so callers test for null rather than for length.
     */
    public String getPS(){
        String str = fmModule.getPS();
        if (str.length() < 1){
           str = null;
        }
        return str;
    }

    public String getProgType(int id){
        return fmModule.getProgType(id);
    }

    public String getRT(){
        return fmModule.getRT();
    }

    public String getRTBuffer(){
        return fmModule.getRTBuffer();
    }

    public String getTag1(){
        return fmModule.getTag1();
    }

    public int getTag1Code(){
        return fmModule.getTag1Code();
    }

    public String getTag2(){
        return fmModule.getTag2();
    }

    public int getTag2Code(){
        return fmModule.getTag2Code();
    }


    public int getTrafficAnnouncementFlag(){
        return fmModule.getTrafficAnnouncementFlag();
    }

    public int getTrafficProgrammeFlag(){
        return fmModule.getTrafficProgrammeFlag();
    }

    public int getToggleBit(){
        return fmModule.getToggleBit();
    }

}
