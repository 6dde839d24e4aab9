package com.talvidex.radiobox;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ca.gc.crc.libfmrds.FMinterface;
import ca.gc.crc.libfmrds.GalaxyRadio;

import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.fm.FMHardware;
import com.talvidex.radiobox.fm.FMService;
import com.talvidex.radiobox.fm.FmMask;
import com.talvidex.radiobox.runnable.FMPlayerSeekChannelRunnable;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The FM radio screen, opened by FMRadioHardwareConnectRunnable and by the FMService notification
 * (extras ServiceCall "1" and ServiceFrequency, the FmMask text). A Samsung build
 * (FMHardware.SAMSUNG) drives the tuner through GalaxyRadio, any other (FMHardware.OTHER) through
 * FMinterface, as the hardware check does; when that backend is not there (no Samsung FM framework,
 * no native library) the screen shows FMRadioHardwareError and closes. Frequencies are in kHz
 * (95300 is 95.3 MHz). While the radio plays FMService shows its notification with the frequency;
 * leaving the screen keeps both, Stop ends both.
 */
public class FMActivity extends Activity implements GalaxyRadio.GalaxyRadioUpdate, GalaxyRadio.GalaxyRadioScan {

	/* FM band the screen tunes, in kHz. */
	public static final long BAND_LOW = 87500;
	public static final long BAND_HIGH = 108000;

	/* GalaxyRadio's codes (its constants are private): 87.5-108 MHz, 100 kHz spacing, 50 us. */
	private static final int GALAXY_BAND_87500_108000_kHz = 1;
	private static final int GALAXY_CHAN_SPACING_100_kHz = 10;
	private static final int GALAXY_DE_TIME_CONSTANT_50 = 1;

	/* FMinterface seekChannel directions: the native module takes 1 for up, 0 for down. */
	private static final int SEEK_UP = 1;
	private static final int SEEK_DOWN = 0;
	private static final long RDS_POLL_MS = 3000;

	/* FMService messages */
	private static final int MSG_SHOW = 1;
	private static final int MSG_STOP = 2;

	private int hardware = FMHardware.OTHER;
	private GalaxyRadio galaxyRadio;
	private FMinterface fmInterface;
	private AudioManager audioManager;
	/* FMinterface state: the module keeps none we can read back. */
	private boolean otherRadioOpen;
	private volatile boolean otherScanning;
	private String otherStation = "";
	private String otherInfo = "";

	private final ArrayList<Long> channels = new ArrayList<Long>();
	/* Frequency Play tunes, and the one tuned while playing. */
	private long currentFrequency;

	/* FMService: the frequency its notification shows (0 when stopped). */
	private Messenger mService;
	private boolean mIsBound;
	private long notifiedFrequency;

	private final Handler rdsHandler = new Handler(Looper.getMainLooper());

	private TextView frequencyView;
	private TextView stationView;
	private TextView infoView;
	private TextView statusView;
	private EditText tuneText;
	private CheckBox speakerCheck;
	private ListView listView;

	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			if (service == null || !mIsBound) {
				return;
			}
			mService = new Messenger(service);
			if (notifiedFrequency != 0) {
				sendToService(MSG_SHOW, notifiedFrequency);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	private final Runnable refreshRunnable = new Runnable() {
		public void run() {
			refreshViews();
		}
	};

	private final Runnable rdsPoll = new Runnable() {
		public void run() {
			readOtherRDS();
			refreshViews();
			if (otherRadioOpen) {
				rdsHandler.postDelayed(this, RDS_POLL_MS);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((MainApplication) getApplication()).sendScreen("FM ACTIVITY");
		setContentView(R.layout.fm_player_view);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		frequencyView = (TextView) findViewById(R.id.fmPlayerFrequency);
		stationView = (TextView) findViewById(R.id.fmPlayerStation);
		infoView = (TextView) findViewById(R.id.fmPlayerInfo);
		statusView = (TextView) findViewById(R.id.fmPlayerStatus);
		tuneText = (EditText) findViewById(R.id.fmPlayerTuneFrequency);
		speakerCheck = (CheckBox) findViewById(R.id.fmPlayerSpeaker);
		listView = (ListView) findViewById(R.id.fmPlayerListAvailableChannels);
		listView.setEmptyView(findViewById(R.id.fmPlayerListEmpty));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play((Long) parent.getItemAtPosition(position));
			}
		});
		((Button) findViewById(R.id.fmPlayerPlay)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				play(currentFrequency);
			}
		});
		((Button) findViewById(R.id.fmPlayerStop)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stop();
			}
		});
		((Button) findViewById(R.id.fmPlayerSeekUp)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				seek(true);
			}
		});
		((Button) findViewById(R.id.fmPlayerSeekDown)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				seek(false);
			}
		});
		((Button) findViewById(R.id.fmPlayerTune)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tune(tuneText.getText().toString());
			}
		});
		((Button) findViewById(R.id.fmPlayerScan)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scan();
			}
		});
		speakerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setSpeaker(isChecked);
			}
		});

		if (!openHardware()) {
			notSupported();
			return;
		}

		refreshChannelList();
		readServiceExtras(getIntent());
		refreshViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (galaxyRadio != null || fmInterface != null) {
			readServiceExtras(intent);
			refreshViews();
		}
	}

	/**
	 * Leaving the screen keeps the radio and its notification; only the listeners and the binding
	 * go.
	 */
	@Override
	protected void onDestroy() {
		rdsHandler.removeCallbacks(rdsPoll);
		if (galaxyRadio != null && galaxyRadio.isHardwareEnabled()) {
			galaxyRadio.unregister();
		}
		unbindFmService();
		super.onDestroy();
	}

	/* ---------------------------------------------------------------- hardware */

	/**
	 * True when the build strings name a Samsung, as FMRadioHardwareConnectRunnable checks.
	 */
	public static boolean isSamsungDevice() {
		String device = Build.BOARD + " " + Build.BRAND + " " + Build.DEVICE + " " + Build.DISPLAY + " "
				+ Build.MODEL + " " + Build.PRODUCT + " " + Build.TYPE;
		return device.toLowerCase().contains("samsung");
	}

	private boolean openHardware() {
		if (isSamsungDevice()) {
			hardware = FMHardware.SAMSUNG;
			try {
				galaxyRadio = new GalaxyRadio(getApplicationContext(), this, this);
			} catch (Exception e) {
				RadioBoxLog.getInstance().error("FMActivity - GalaxyRadio: " + e.getMessage());
				return false;
			}
			if (!galaxyRadio.isHardwareEnabled()) {
				return false;
			}
			galaxyRadio.setUpRadioParameters(GALAXY_BAND_87500_108000_kHz, GALAXY_CHAN_SPACING_100_kHz,
					GALAXY_DE_TIME_CONSTANT_50);
			if (galaxyRadio.isRadioPlaying() && galaxyRadio.getFrequency() != 0) {
				currentFrequency = galaxyRadio.getFrequency();
			}
			return true;
		}

		hardware = FMHardware.OTHER;
		fmInterface = new FMinterface();
		try {
			return fmInterface.radioIsSupported();
		} catch (Exception e) {
			RadioBoxLog.getInstance().error("FMActivity - FMinterface: " + e.getMessage());
		} catch (Error e) {
			// UnsatisfiedLinkError when the native library is not on the device
			RadioBoxLog.getInstance().error("FMActivity - FMinterface: " + e.getMessage());
		}
		return false;
	}

	private void notSupported() {
		Toast.makeText(this, getResources().getString(R.string.FMRadioHardwareError), Toast.LENGTH_LONG).show();
		galaxyRadio = null;
		fmInterface = null;
		finish();
	}

	/**
	 * Opens the FMinterface radio once: band, spacing, emphasis and the media volume, then starts
	 * reading RDS. False (and the screen closes) when the module fails.
	 */
	private boolean openOtherRadio() {
		if (otherRadioOpen) {
			return true;
		}
		try {
			if (!fmInterface.openRadio(audioManager)) {
				notSupported();
				return false;
			}
			fmInterface.setBand(FMinterface.BAND_87500_108000_kHz);
			fmInterface.setSpacing(FMinterface.CHAN_SPACING_100_kHz);
			fmInterface.setEmphasis(FMinterface.DE_TIME_CONSTANT_50);
			fmInterface.syncMediaVolume(audioManager);
		} catch (Exception e) {
			RadioBoxLog.getInstance().error("FMActivity - openRadio: " + e.getMessage());
			notSupported();
			return false;
		} catch (Error e) {
			RadioBoxLog.getInstance().error("FMActivity - openRadio: " + e.getMessage());
			notSupported();
			return false;
		}
		otherRadioOpen = true;
		rdsHandler.postDelayed(rdsPoll, RDS_POLL_MS);
		return true;
	}

	private void closeOtherRadio() {
		rdsHandler.removeCallbacks(rdsPoll);
		if (otherRadioOpen) {
			try {
				fmInterface.closeRadio(audioManager);
			} catch (Throwable e) {
				RadioBoxLog.getInstance().error("FMActivity - closeRadio: " + e.getMessage());
			}
		}
		otherRadioOpen = false;
		otherStation = "";
		otherInfo = "";
	}

	private void readOtherRDS() {
		if (!otherRadioOpen || otherScanning) {
			return;
		}
		try {
			fmInterface.processRDS();
			String ps = fmInterface.getPS();
			String rt = fmInterface.getRT();
			otherStation = ps == null ? "" : ps.trim();
			otherInfo = rt == null ? "" : rt.trim();
		} catch (Throwable e) {
			RadioBoxLog.getInstance().error("FMActivity - RDS: " + e.getMessage());
		}
	}

	/* ---------------------------------------------------------------- commands */

	/**
	 * Switches the radio on if needed and tunes frequency (kHz); a frequency outside the band plays
	 * the first channel found, else the bottom of the band.
	 */
	public void play(long frequency) {
		if (frequency < BAND_LOW || frequency > BAND_HIGH) {
			frequency = defaultFrequency();
		}
		currentFrequency = frequency;
		if (hardware == FMHardware.SAMSUNG) {
			if (galaxyRadio == null) {
				return;
			}
			galaxyRadio.sendCommand(GalaxyRadio.PLAY_ACTION_INTERNAL, Long.toString(frequency));
		} else {
			if (fmInterface == null || !openOtherRadio()) {
				return;
			}
			try {
				fmInterface.setChannel((int) frequency);
			} catch (Throwable e) {
				RadioBoxLog.getInstance().error("FMActivity - setChannel: " + e.getMessage());
			}
			otherStation = "";
			otherInfo = "";
		}
		refreshViews();
	}

	/**
	 * Switches the radio off and stops FMService, so its notification goes.
	 */
	public void stop() {
		if (hardware == FMHardware.SAMSUNG) {
			if (galaxyRadio != null) {
				galaxyRadio.sendCommand(GalaxyRadio.STOP_ACTION_INTERNAL, null);
			}
		} else {
			closeOtherRadio();
		}
		stopFmService();
		refreshViews();
	}

	/**
	 * Next station up or down; a radio that is not playing is first switched on at the current
	 * frequency.
	 */
	public void seek(final boolean up) {
		if (isScanInProgress()) {
			return;
		}
		if (!isRadioPlaying()) {
			play(currentFrequency);
		}
		if (hardware == FMHardware.SAMSUNG) {
			if (galaxyRadio == null) {
				return;
			}
			galaxyRadio.sendCommand(up ? GalaxyRadio.NEXT_ACTION_INTERNAL : GalaxyRadio.PREV_ACTION_INTERNAL, null);
			refreshViews();
		} else if (otherRadioOpen) {
			// The native seek blocks until it finds a station.
			new Thread(new Runnable() {
				public void run() {
					int found = 0;
					try {
						found = fmInterface.seekChannel(up ? SEEK_UP : SEEK_DOWN);
					} catch (Throwable e) {
						RadioBoxLog.getInstance().error("FMActivity - seekChannel: " + e.getMessage());
					}
					if (found >= BAND_LOW && found <= BAND_HIGH) {
						currentFrequency = found;
						otherStation = "";
						otherInfo = "";
					}
					runOnUiThread(refreshRunnable);
				}
			}).start();
		}
	}

	/**
	 * Tunes the frequency typed in MHz ("95.3"); anything outside 87.5-108 MHz is refused with a
	 * message.
	 */
	public void tune(String text) {
		long frequency = 0;
		try {
			frequency = FmMask.removeMask(text.trim());
		} catch (RuntimeException e) {
			frequency = 0;
		}
		if (frequency < BAND_LOW || frequency > BAND_HIGH) {
			Toast.makeText(this, getResources().getString(R.string.fm_invalid_frequency), Toast.LENGTH_SHORT).show();
			return;
		}
		play(frequency);
	}

	/**
	 * Scans the band; the list is emptied, filled as channels arrive and kept when the scan ends.
	 */
	public void scan() {
		if (isScanInProgress()) {
			return;
		}
		if (hardware == FMHardware.SAMSUNG) {
			if (galaxyRadio == null) {
				return;
			}
			clearChannels();
			galaxyRadio.sendCommand(GalaxyRadio.SCAN_CHANNELS_ACTION_INTERNAL, null);
			refreshViews();
		} else {
			if (fmInterface == null || !openOtherRadio()) {
				return;
			}
			clearChannels();
			otherScanning = true;
			refreshViews();
			new Thread(new Runnable() {
				public void run() {
					long last = 0;
					try {
						fmInterface.setChannel((int) BAND_LOW);
						for (int i = 0; i < 100; i++) {
							int found = fmInterface.seekChannel(SEEK_UP);
							if (found <= last || found < BAND_LOW || found > BAND_HIGH) {
								break;
							}
							last = found;
							onScanFindPartialResult(null, found);
						}
					} catch (Throwable e) {
						RadioBoxLog.getInstance().error("FMActivity - scan: " + e.getMessage());
					}
					otherScanning = false;
					onFinishScan(null);
				}
			}).start();
		}
	}

	private void setSpeaker(boolean on) {
		if (hardware == FMHardware.SAMSUNG) {
			if (galaxyRadio != null) {
				galaxyRadio.sendCommand(GalaxyRadio.SPEAKER_ACTION_INTERNAL, Boolean.toString(on));
			}
		} else if (audioManager != null) {
			audioManager.setSpeakerphoneOn(on);
		}
	}

	/* ---------------------------------------------------------------- state */

	public boolean isRadioPlaying() {
		if (hardware == FMHardware.SAMSUNG) {
			return galaxyRadio != null && galaxyRadio.isRadioPlaying();
		}
		return otherRadioOpen && !otherScanning;
	}

	public boolean isScanInProgress() {
		if (hardware == FMHardware.SAMSUNG) {
			return galaxyRadio != null && galaxyRadio.isScanInProgress();
		}
		return otherScanning;
	}

	/**
	 * The frequency (kHz) playing, or the one Play will tune.
	 */
	public long getCurrentFrequency() {
		return currentFrequency;
	}

	public String getStationText() {
		String text = hardware == FMHardware.SAMSUNG ? (galaxyRadio == null ? null : galaxyRadio.getStationData()) : otherStation;
		return text == null ? "" : text;
	}

	public String getInfoText() {
		String text = hardware == FMHardware.SAMSUNG ? (galaxyRadio == null ? null : galaxyRadio.getInfoData()) : otherInfo;
		return text == null ? "" : text;
	}

	/**
	 * A copy of the channels found, in kHz, ascending; safe to call from any thread.
	 */
	public ArrayList<Long> getChannels() {
		synchronized (channels) {
			return new ArrayList<Long>(channels);
		}
	}

	/**
	 * Adds a found channel: frequencies outside the band (0 included) and ones already listed are
	 * left out, and the list stays in ascending order. True if it was added.
	 */
	private boolean addChannel(long frequency) {
		if (frequency < BAND_LOW || frequency > BAND_HIGH) {
			return false;
		}
		synchronized (channels) {
			if (channels.contains(frequency)) {
				return false;
			}
			channels.add(frequency);
			Collections.sort(channels);
		}
		return true;
	}

	private void clearChannels() {
		synchronized (channels) {
			channels.clear();
		}
		refreshChannelList();
	}

	private long defaultFrequency() {
		synchronized (channels) {
			if (!channels.isEmpty()) {
				return channels.get(0);
			}
		}
		return BAND_LOW;
	}

	/* ---------------------------------------------------------------- GalaxyRadio listeners */

	/**
	 * GalaxyRadio passes null for updated; the state is read back through its getters. May come
	 * from the radio's thread.
	 */
	@Override
	public void performUpdate(GalaxyRadio sender, int[] updated) {
		runOnUiThread(refreshRunnable);
	}

	@Override
	public void onScanFindPartialResult(GalaxyRadio sender, long channel) {
		if (addChannel(channel)) {
			refreshChannelList();
		}
	}

	@Override
	public void onFinishScan(GalaxyRadio sender) {
		runOnUiThread(new Runnable() {
			public void run() {
				refreshChannelList();
				refreshViews();
			}
		});
	}

	/* ---------------------------------------------------------------- views */

	private void refreshChannelList() {
		if (listView != null) {
			new Thread(new FMPlayerSeekChannelRunnable(this, listView, currentFrequency)).start();
		}
	}

	/**
	 * Shows the frequency, RDS and status, and keeps FMService's notification in step with the
	 * radio: shown (or updated) while it plays, removed when it stops outside a scan.
	 */
	private void refreshViews() {
		if (frequencyView == null || isFinishing()) {
			return;
		}
		boolean scanning = isScanInProgress();
		boolean playing = isRadioPlaying();
		if (playing && hardware == FMHardware.SAMSUNG && galaxyRadio.getFrequency() != 0
				&& galaxyRadio.getFrequency() != currentFrequency) {
			currentFrequency = galaxyRadio.getFrequency();
		}

		String frequencyText = "";
		if (scanning && hardware == FMHardware.SAMSUNG && galaxyRadio.getFrequencyData().length() > 0) {
			frequencyText = galaxyRadio.getFrequencyData();
		} else if (currentFrequency != 0) {
			frequencyText = getString(R.string.fm_mhz, FmMask.applyMask(currentFrequency));
		}
		frequencyView.setText(frequencyText);
		stationView.setText(playing ? getStationText() : "");
		infoView.setText(playing ? getInfoText() : "");

		if (scanning) {
			statusView.setText(R.string.fm_status_scanning);
		} else if (playing) {
			statusView.setText(R.string.fm_status_playing);
		} else {
			statusView.setText(R.string.fm_status_off);
		}

		if (playing) {
			if (currentFrequency != notifiedFrequency) {
				startFmService(currentFrequency);
			}
		} else if (notifiedFrequency != 0 && !scanning) {
			stopFmService();
		}

		if (listView.getAdapter() != null) {
			// the tuned row is marked
			listView.invalidateViews();
		}
	}

	private void readServiceExtras(Intent intent) {
		if (intent == null || !"1".equals(intent.getStringExtra("ServiceCall"))) {
			return;
		}
		String text = intent.getStringExtra("ServiceFrequency");
		long frequency = 0;
		try {
			frequency = text == null ? 0 : FmMask.removeMask(text);
		} catch (RuntimeException e) {
			frequency = 0;
		}
		if (frequency >= BAND_LOW && frequency <= BAND_HIGH) {
			resumePlaying(frequency);
		}
	}

	/**
	 * Back to a radio that should be playing frequency (from the notification): a radio still
	 * playing it only gets FMService bound again, otherwise it is tuned.
	 */
	private void resumePlaying(long frequency) {
		if (isRadioPlaying() && frequency == currentFrequency) {
			startFmService(frequency);
		} else {
			play(frequency);
		}
	}

	/* ---------------------------------------------------------------- FMService */

	/**
	 * Starts and binds FMService, then sends it message 1 with the frequency (FmMask text); once
	 * bound, each new frequency replaces the notification.
	 */
	private void startFmService(long frequency) {
		notifiedFrequency = frequency;
		if (mService != null) {
			sendToService(MSG_SHOW, frequency);
			return;
		}
		if (!mIsBound) {
			Intent intent = new Intent(this, FMService.class);
			startService(intent);
			mIsBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Message 2 ends FMService and its notification; without a binding the service is stopped
	 * directly.
	 */
	private void stopFmService() {
		notifiedFrequency = 0;
		if (mService != null) {
			sendToService(MSG_STOP, 0);
		} else {
			stopService(new Intent(this, FMService.class));
		}
		unbindFmService();
	}

	private void unbindFmService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
		mService = null;
	}

	private void sendToService(int what, long frequency) {
		Message msg = Message.obtain(null, what);
		if (what == MSG_SHOW) {
			Bundle bundle = new Bundle();
			bundle.putString("frequency", FmMask.applyMask(frequency));
			msg.setData(bundle);
		}
		try {
			mService.send(msg);
		} catch (RemoteException e) {
			RadioBoxLog.getInstance().error("FMActivity - FMService: " + e.getMessage());
		}
	}
}
