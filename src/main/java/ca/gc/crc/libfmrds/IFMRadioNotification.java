package ca.gc.crc.libfmrds;

/**
 * Events from the FM service wrapper; GalaxyRadioNotification implements them.
 */
public interface IFMRadioNotification {

	public void onTune(long frequency);

	/**
	 * rdsInfo1 is stored as station data, rdsInfo2 as info data.
	 */
	public void onRDSReceived(long frequency, String rdsInfo1, String rdsInfo2);

	public void onRDSEnabled();

	public void onRDSDisabled();

	public void onChannelFound(long frequency);

	public void onScanStarted();

	public void onScanStopped(long[] channelsList);

	public void onOn();

	public void onOff();

	public void onEarPhoneConnected();

	public void onEarPhoneDisconnected();

	public void onScanFinished(long[] channelsList);
	
	
}
