package ca.gc.crc.libfmrds;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wrapper around the phone's FM tuner (Samsung's "FMPlayer" system service, a
 * device that is not rebuilt here). It is a plain in-memory tuner with five stations, each with an
 * RDS station name and text, and only the members GalaxyRadio calls. Every call answers at once, on
 * the caller's thread, through the IFMRadioNotification listener, in the order GalaxyRadio expects:
 * onOn/onOff, onTune then onRDSReceived, onScanStarted, onChannelFound per station, then
 * onScanFinished (or onScanStopped). Frequencies are in kHz, as GalaxyRadio formats them: 95300 is
 * 95.3 MHz. Each wrapper is its own tuner and starts switched off, with no scan result.
 */
public class FMPlayerServiceWrapper {

	/* Stations on the air: frequency in kHz, RDS station name (PS) and RDS text (RT). */
	private static final long[] STATION_FREQUENCIES = { 88100, 91500, 95300, 99900, 104700 };
	private static final String[] STATION_NAMES = { "CLASSIC", "JAZZ 915", "NEWS 953", "HITS 999", "ROCK1047" };
	private static final String[] STATION_TEXTS = {
		"Morning concert: The Four Seasons",
		"Blue hour, live sessions",
		"News, weather and traffic every 20 minutes",
		"Now playing: the weekly chart countdown",
		"Rock all night long" };

	/* Band codes as GalaxyRadio sends them, with their edges in kHz. */
	private static final int BAND_87500_108000_kHz = 1;
	private static final int BAND_76000_108000_kHz = 2;
	private static final int BAND_76000_90000_kHz = 3;

	private IFMRadioNotification listener;
	private boolean on;
	private boolean scanning;
	private boolean stopScanRequested;
	private boolean rdsEnabled;
	private boolean afEnabled;
	private boolean speakerOn;
	private int band = BAND_87500_108000_kHz;
	/* Channel spacing in units of 10 kHz (20 = 200 kHz) and de-emphasis code, only kept. */
	private int channelSpacing = 20;
	private int deConstant = 0;
	/* Tuned frequency in kHz, 0 until the first tune. */
	private long currentChannel = 0;
	/* Channels of the last scan, null until a scan ends. */
	private long[] lastScanResult = null;

	/**
	 * samsungService is what Context.getSystemService("FMPlayer") returned (null off a Samsung
	 * phone); the stand-in does not use it.
	 */
	public FMPlayerServiceWrapper(Object samsungService) {
	}

	/**
	 * One listener at a time, as on the device: a new one replaces the previous.
	 */
	public void setListener(IFMRadioNotification listener) {
		this.listener = listener;
	}

	/**
	 * Only the listener currently set is removed.
	 */
	public void removeListener(IFMRadioNotification listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public boolean isOn() {
		return on;
	}

	public boolean isScanning() {
		return scanning;
	}

	public long getCurrentChannel() {
		return currentChannel;
	}

	/**
	 * A copy of the channels found by the last scan (stopped or finished), or null before any.
	 */
	public long[] getLastScanResult() {
		return lastScanResult == null ? null : lastScanResult.clone();
	}

	/**
	 * Unknown band codes are ignored.
	 */
	public void setBand(int band) {
		if (band == BAND_87500_108000_kHz || band == BAND_76000_108000_kHz || band == BAND_76000_90000_kHz) {
			this.band = band;
		}
	}

	public void setChannelSpacing(int spacing) {
		this.channelSpacing = spacing;
	}

	public void setDEConstant(int deConstant) {
		this.deConstant = deConstant;
	}

	/**
	 * Switches the tuner on and answers onOn; an already-on tuner gives no event. The device's
	 * service may refuse with FMPlayerException; this stand-in always switches on.
	 */
	public void on() throws FMPlayerException {
		if (on) {
			return;
		}
		on = true;
		if (listener != null) {
			listener.onOn();
		}
	}

	/**
	 * Switches the tuner off (ending any scan) and answers onOff; an already-off tuner gives no
	 * event. The tuned frequency is kept for the next tune.
	 */
	public void off() {
		if (!on) {
			return;
		}
		on = false;
		scanning = false;
		if (listener != null) {
			listener.onOff();
		}
	}

	/**
	 * Answers onRDSEnabled, then the RDS of the station tuned, if the tuner is on one.
	 */
	public void enableRDS() {
		rdsEnabled = true;
		if (listener != null) {
			listener.onRDSEnabled();
		}
		sendRDS();
	}

	/**
	 * Alternative frequencies are only flagged: the stations here have none.
	 */
	public void enableAF() {
		afEnabled = true;
	}

	public void setSpeakerOn(boolean speakerOn) {
		this.speakerOn = speakerOn;
	}

	/**
	 * Tunes to frequency (kHz) and answers onTune, then onRDSReceived when a station is there and
	 * RDS is enabled. Ignored while off or when the frequency is outside the band.
	 */
	public void tune(long frequency) {
		if (!on || frequency < bandLow() || frequency > bandHigh()) {
			return;
		}
		tuneTo(frequency);
	}

	/**
	 * Tunes to the next station above the current frequency, wrapping to the lowest in the band,
	 * and returns its frequency; while off, or with no station in the band, nothing changes and the
	 * current frequency is returned.
	 */
	public long seekUp() {
		return seek(true);
	}

	/**
	 * As seekUp, downwards, wrapping to the highest station in the band.
	 */
	public long seekDown() {
		return seek(false);
	}

	/**
	 * Scans the band: onScanStarted, onChannelFound for each station in ascending order, then
	 * onScanFinished with all of them. A stopScan from a callback ends it early with onScanStopped
	 * and the channels found so far. Ignored while off or already scanning. The tuned frequency is
	 * left as it was.
	 */
	public void scan() {
		if (!on || scanning) {
			return;
		}
		scanning = true;
		stopScanRequested = false;
		if (listener != null) {
			listener.onScanStarted();
		}
		List<Long> found = new ArrayList<Long>();
		for (long frequency : STATION_FREQUENCIES) {
			if (stopScanRequested || !on) {
				break;
			}
			if (frequency >= bandLow() && frequency <= bandHigh()) {
				found.add(frequency);
				if (listener != null) {
					listener.onChannelFound(frequency);
				}
			}
		}
		boolean stopped = stopScanRequested || !on;
		scanning = false;
		lastScanResult = new long[found.size()];
		for (int i = 0; i < found.size(); i++) {
			lastScanResult[i] = found.get(i);
		}
		if (listener != null) {
			if (stopped) {
				listener.onScanStopped(lastScanResult.clone());
			} else {
				listener.onScanFinished(lastScanResult.clone());
			}
		}
	}

	/**
	 * Ends a running scan after the channel being reported; without a scan it does nothing.
	 */
	public void stopScan() {
		if (scanning) {
			stopScanRequested = true;
		}
	}

	private long seek(boolean up) {
		if (!on) {
			return currentChannel;
		}
		// STATION_FREQUENCIES is in ascending order.
		long lowest = 0, highest = 0, above = 0, below = 0;
		for (long frequency : STATION_FREQUENCIES) {
			if (frequency < bandLow() || frequency > bandHigh()) {
				continue;
			}
			if (lowest == 0) {
				lowest = frequency;
			}
			highest = frequency;
			if (above == 0 && frequency > currentChannel) {
				above = frequency;
			}
			if (frequency < currentChannel) {
				below = frequency;
			}
		}
		long found = up ? (above != 0 ? above : lowest) : (below != 0 ? below : highest);
		if (found == 0) {
			return currentChannel;
		}
		tuneTo(found);
		return found;
	}

	private void tuneTo(long frequency) {
		currentChannel = frequency;
		if (listener != null) {
			listener.onTune(frequency);
		}
		sendRDS();
	}

	private void sendRDS() {
		if (!on || !rdsEnabled || listener == null) {
			return;
		}
		for (int i = 0; i < STATION_FREQUENCIES.length; i++) {
			if (STATION_FREQUENCIES[i] == currentChannel) {
				listener.onRDSReceived(currentChannel, STATION_NAMES[i], STATION_TEXTS[i]);
			}
		}
	}

	private long bandLow() {
		return band == BAND_87500_108000_kHz ? 87500 : 76000;
	}

	private long bandHigh() {
		return band == BAND_76000_90000_kHz ? 90000 : 108000;
	}
}
