/*
 * Callbacks through which the FM service reports power, tuning, RDS, earphone and scan events;
 * GalaxyRadio's inner listener turns each into stored display text and listener updates.
 */
package ca.gc.crc.libfmrds;

public interface IFMRadioNotification {

	public void onTune(long frequency);

	/**
	 * stationName is stored as station data, radioText as info data.
	 */
	public void onRDSReceived(long frequency, String stationName, String radioText);

	public void onRDSEnabled();

	public void onRDSDisabled();

	public void onChannelFound(long frequency);

	public void onScanStarted();

	public void onScanStopped(long[] channelsList);

	public void onOn();

	public void onOff();

	public void onEarPhoneConnected();

	public void onEarPhoneDisconnected();

	/**
	 * GalaxyRadio ignores channelsList here and keeps the channels gathered from onChannelFound
	 * calls instead.
	 */
	public void onScanFinished(long[] channelsList);
	
	
}
