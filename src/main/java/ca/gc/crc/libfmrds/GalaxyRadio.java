package ca.gc.crc.libfmrds;

import android.content.Context;
import android.media.AudioManager;

import com.talvidex.radiobox.engine.RadioBoxLog;

import java.util.ArrayList;
import java.util.List;

/**
 * This Class allow the control of the FM Radio included in Samsung Galaxy Phones
 * 
 *
 */
public class GalaxyRadio {

	/**
	 * Listener for all the availables publish function
	 */
	
	public interface GalaxyRadioUpdate {
		/**
		 * Implementations always receive null for updated, so they must read the current state
		 * back through the getters.
		 */
		public void performUpdate(GalaxyRadio sender, int[] updated);	
	}
	/**
	 * 
	 * Listener for recieve the results of the ganchannelscan
	 *
	 */
	public interface GalaxyRadioScan {
		/**
		 * Channels arrive one at a time through onScanFindPartialResult, then onFinishScan once
		 * the service reports the scan finished.
		 */
		public void onFinishScan(GalaxyRadio sender);
		public void onScanFindPartialResult(GalaxyRadio sender,long channel);
	}

	/*Internal Constants*/
	/*Constante para definir el valor el tiempo de enphasis filter*/
	private static final int DE_TIME_CONSTANT_75 = 0;
	private static final int DE_TIME_CONSTANT_50 = 1;
	/*Parametros iniciales para definir la banda*/

	/*Indicador de la banda*/
	private static final int BAND_76000_108000_kHz = 2;
	private static final int BAND_76000_90000_kHz = 3;
	private static final int BAND_87500_108000_kHz = 1;
	/*Constantes para la separacion de canales*/
	private static final int CHAN_SPACING_200_kHz = 20;
	private static final int CHAN_SPACING_100_kHz = 10;
	private static final int CHAN_SPACING_50_kHz = 5;
	/*Audio Stream del radio*/
	private static final int RADIO_AUDIO_STREAM = 10;
	public static final String SAMSUNG_PACKAGE_NAME = "com.sec.android.app.fm";
	/*Constante empleada para identificar el servicio de FM en Galaxy Phone*/
	private static final String FM_RADIO_SERVICE_NAME = "FMPlayer";

	/*TAG para empleo con logeo*/
	static final String TAG = "classGalaxyRadio";

	public static final String CMDAPPWIDGETUPDATE = "appwidgetupdate";
	public static final String CMDNAME = "command";
	
	/*Constantes para el evento radio onTune*/
	private boolean isTuned;

	/*Actividad que esta escuchando*/
	private GalaxyRadioUpdate mActivity = null;
	private GalaxyRadioScan galaxyRadioScan = null;
	/*Referencia al contexto*/
	private Context mContext = null;

	/* Variable que controla el servicio encargado del FM*/
	private FMPlayerServiceWrapper mFmRadioServiceWrapper;
	/* Callback para el manejo de los eventos de escucha*/
	private IFMRadioNotification mRadioNotification = new GalaxyRadioNotification();
	/*Servicio de audio empleado para el control del volumen*/
	private AudioManager mAudioService;

	/*Variables de banda, canal y linealidad*/
	private int mBand = BAND_87500_108000_kHz;
	private int mChanSpacing = CHAN_SPACING_200_kHz;
	private int mDe = DE_TIME_CONSTANT_75;

	/*Variable que indica la frecuencia escuchada por el usuario*/

	private long freqToTune = 0;


	/*Variables de almacenamiento para los datos de RDS*/
	private long mFreq = 0;
	private String mFrequencyData = "";
	private String mStationData = "";
	private String mInfoData = "";

	/*Los Canales Disponibles*/
	private List<Long> scannedChannelList = new ArrayList<Long>();

	/*COMANDOS INTERNOS*/
	public static final String STOP_ACTION_INTERNAL = "STOP";
	public static final String NEXT_ACTION_INTERNAL = "NEXT";
	public static final String PREV_ACTION_INTERNAL = "PREV";
	public static final String SPEAKER_ACTION_INTERNAL = "SPREAK";
	public static final String PLAY_ACTION_INTERNAL = "PLAY";
	public static final String SCAN_CHANNELS_ACTION_INTERNAL = "SCAN";
	public static final String TOGGLEPAUSE_ACTION_INTERNAL = "PAUSE";
	
	/*Constructor*/	
	public GalaxyRadio(Context context,GalaxyRadioUpdate activity,GalaxyRadioScan scanner) {
		
		this.mContext = context;
		this.mActivity = activity;
		this.galaxyRadioScan = scanner;

		RadioBoxLog.getInstance().log("GalaxyRadio - new()");

		// Without the platform listener class the wrapper is never created, so isHardwareEnabled
		// returns false and every call that uses the wrapper would dereference null; check
		// isHardwareEnabled first.
		if (isRadioAppInstalled()) {

			RadioBoxLog.getInstance().log("Galaxy Radio API present"); 		
			
			this.mAudioService = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			/*Captura el servicio de FM*/
			this.mFmRadioServiceWrapper = new FMPlayerServiceWrapper(this.mContext.getSystemService(FM_RADIO_SERVICE_NAME));
			/*Creamos el objeto escuha de eventos*/
			this.mRadioNotification = new GalaxyRadioNotification();
			/*Adiconamos a los listener el creado para nuestro control*/
			this.mFmRadioServiceWrapper.setListener(mRadioNotification);
			/*Verificamos si esta ENCENDIDO y ESTAR SINTONIZADO*/
			if (this.mFmRadioServiceWrapper.isOn() && !this.mFmRadioServiceWrapper.isScanning()) {
				// A radio already playing when this object is built counts as tuned, so
				// isRadioPlaying is true without waiting for onTune.
				this.isTuned = true;
				String tmp = Long.toString(this.mFmRadioServiceWrapper.getCurrentChannel() / 10);
				// The channel is divided by 10 and a point goes before the last two digits: 101100
				// gives "10110", shown as "101.10 Mhz". A one-digit string is skipped because
				// length - 2 would be negative.
				if (tmp.length() > 1) {
					this.mFrequencyData = tmp.substring(0, tmp.length() - 2) + "." + tmp.substring(tmp.length() - 2, tmp.length()) + " Mhz";
				}
			}

			/*Preparamos los canales*/
			prepareChannels();					

		}

	}
	/*Aplicar Parametros*/
	private void applyRadioParameters() {

		/*SETEAR A BANDA CON CANAL*/
		this.mFmRadioServiceWrapper.setBand(mBand);
		// Called from onOn, so band and spacing stored by setUpRadioParameters reach the service
		// only at the next power-on.
		this.mFmRadioServiceWrapper.setChannelSpacing(mChanSpacing);
		this.mFmRadioServiceWrapper.setDEConstant(mDe);
	}		

	public static boolean isRadioAppInstalled() {
		/*Installed radio platform app*/

		try {
			// Looking the platform listener class up by name tells whether the FM framework is
			// present without linking against it.
			Class.forName("com.samsung.media.fmradio.FMEventListener");
			return true;
		} catch (ClassNotFoundException e) {
			RadioBoxLog.getInstance().log(e.getMessage());
			return false;
		}

	}

	/*Pone la Emisora Siguiente*/
	private void nextStation(){
		
		/*Si el Radio esta prendido*/
		if(this.isRadioPlaying()){
		
		this.mFmRadioServiceWrapper.seekUp();
		}
	}

	/*Reproducir*/
	private void play(String freq){
		
		// While a scan runs the radio is already on, so stopping the scan is enough; otherwise it
		// is switched on first. freq must parse as a long: null or other text throws
		// NumberFormatException after that step has run.
		if(this.mFmRadioServiceWrapper.isScanning()){
			RadioBoxLog.getInstance().log("GalaxyRadio - play -s scanning");
			this.mFmRadioServiceWrapper.stopScan();
			
			
		}else{
			/*Enciende el Radio*/
			this.turnRadioOn();
		}
		
		/*Prepara la emision*/
		/*Preparamos la frecuencia inicial*/
		this.freqToTune =Long.parseLong(freq);

		/*RDS HABILITADO*/
		this.mFmRadioServiceWrapper.enableRDS();
		/*ENCENDIDA LA CARACTERISTICA AF*/
		this.mFmRadioServiceWrapper.enableAF();
		/*AL AUDIO*/
		this.mFmRadioServiceWrapper.tune(freqToTune);
		// freqToTune is non-zero only inside this method, so onOn repeats the RDS, AF and volume
		// setup only if its event arrives before the reset below.
		this.setUpRadioVolume();
		/*Se limpia la frecuencia de emision para evitar que se emita otra sin querer*/
		this.freqToTune = 0;

	}

	/*Puebla con las Estaciones*/
	private void prepareChannels(){

		// Appends the service's last scan result without clearing the list; a null result leaves
		// the list unchanged.
		RadioBoxLog.getInstance().log("GalaxyRadio - prepareChannels");
		/*Condicion de no encontrar ESTACIONES*/
		long channels[] = new long[1];
		int channels_num = 0;
		if(this.mFmRadioServiceWrapper.getLastScanResult() != null){
			channels = this.mFmRadioServiceWrapper.getLastScanResult();
			channels_num = channels.length;
		}

		for (int i = 0; i < channels_num; i++){

			long channelFreq = channels[i];
			this.scannedChannelList.add(channelFreq);
		}

		RadioBoxLog.getInstance().log("GalaxyRadio - prepareChannels - finish");

	}
	/*Poner item previos de la lista*/
	private void prevStation(){
		
		if(this.isRadioPlaying()){
		this.mFmRadioServiceWrapper.seekDown();
		}
	}
	
	/*Iniciar el SCAN*/
	private void scanForChannels(){
		
		RadioBoxLog.getInstance().log("GalaxyRadio - scanForChannels");
		try {
			/*Se busca pese a estar apagado el equipo
			 * Se enciende el Radio primero
			 */
			this.turnRadioOn();
			// The radio is switched on first so a scan also starts from the off state; any failure
			// is only logged.
			this.mFmRadioServiceWrapper.scan();			
		}catch(Exception ers)
		{
			RadioBoxLog.getInstance().log("GalaxyRadio - Exception " + ers.getMessage());

		}
	}
	private void setExternalSpeaker(boolean status){
		
		this.mFmRadioServiceWrapper.setSpeakerOn(status);		
	}
	/*Seteo de Volumen*/
	private void setUpRadioVolume() {
		// Writes the current volume of stream 10 back unchanged; flags 0 means no volume UI is
		// shown.
		int volume = mAudioService.getStreamVolume(RADIO_AUDIO_STREAM);
		mAudioService.setStreamVolume(RADIO_AUDIO_STREAM, volume, 0);
	}
	/*Apagar el Radio */
	public void turnRadioOff() {
		RadioBoxLog.getInstance().log("GalaxyRadio - turnRadioOff");
		// off() is called only when the radio is on; the onOff callback then clears the shown
		// data.
		if (this.mFmRadioServiceWrapper.isOn()) {
			this.mFmRadioServiceWrapper.off();
		} 

	}
	/*Verificar que pueda emplear nuestra extension de GalaxyRadio*/
	public boolean isHardwareEnabled(){
		if(this.mFmRadioServiceWrapper != null){
			return true;
		}
		else{
			return false;
		}
	}
	/*Prende el Radio*/
	private boolean turnRadioOn() {
		// Returns false only when on() throws FMPlayerException; an already-on radio counts as
		// success and is not switched on again.
		boolean isOperationOk = true;

		try {
			if (!mFmRadioServiceWrapper.isOn()) {
				RadioBoxLog.getInstance().log("GalaxyRadio - Turning ON");
				mFmRadioServiceWrapper.on();
			}else{
				RadioBoxLog.getInstance().log("GalaxyRadio - Already ON");
			}
		} catch (FMPlayerException e) {
			isOperationOk = false;
			RadioBoxLog.getInstance().log(e.getMessage());
		}

		return isOperationOk;
	}

	public boolean areChannelsAvailable(){
		return (this.scannedChannelList != null && this.scannedChannelList.size() > 0);
	}

	
	public long getFrequency(){
		return this.mFreq;
	}
	public String getFrequencyData(){
		return this.mFrequencyData;
	}

	public String getInfoData(){
		return this.mInfoData;
	}
	public String getStationData(){
		return this.mStationData;
	}

	/**
	 * isTuned is set by onTune or the constructor and cleared by onOff, earphone removal and scan
	 * start.
	 */
	public boolean isRadioPlaying(){
		/*ESTA PRENDIDO + NO ESCANEANDO + ESTA TUNED*/
		return (this.mFmRadioServiceWrapper.isOn() && !this.mFmRadioServiceWrapper.isScanning() && this.isTuned);
	}


	public boolean isScanInProgress(){
		/*Return the is scanning STATUS*/
		return (this.mFmRadioServiceWrapper.isScanning());
	}

	/*Todos los Comandos enviados por le aplicacion */
	public void sendCommand(String command, String commandValue){
		/*Play - Stop - Next - Prev - Toogle Audio - Scan*/
		if(GalaxyRadio.TOGGLEPAUSE_ACTION_INTERNAL.equals(command)){
			
			// Pause only switches the radio off while it plays and never switches it back on; that
			// is left to PLAY. Unknown commands are ignored.
			if(isRadioPlaying() && !this.isScanInProgress()){
			this.turnRadioOff();
			}
			
		}else if (GalaxyRadio.PLAY_ACTION_INTERNAL.equals(command)){
			this.play(commandValue);
		}else if(GalaxyRadio.STOP_ACTION_INTERNAL.equals(command)){
			this.turnRadioOff();
		}else if(GalaxyRadio.NEXT_ACTION_INTERNAL.equals(command)){
			this.nextStation();
		}else if(GalaxyRadio.PREV_ACTION_INTERNAL.equals(command)){
			this.prevStation();
		}else if(GalaxyRadio.SPEAKER_ACTION_INTERNAL.equals(command)){
			// parseBoolean gives true only for "true" in any letter case; null or other text
			// passes false.
			boolean toggleValue = Boolean.parseBoolean(commandValue);
			this.setExternalSpeaker(toggleValue);
		}else if(GalaxyRadio.SCAN_CHANNELS_ACTION_INTERNAL.equals(command)){
			/*Si no estar un scan tomando curso*/
			if(!this.isScanInProgress()){
				// A scan request while a scan is running is dropped.
				scanForChannels();
			}
		}
		
	}	

	public void setUpRadioParameters(int band, int chanSpace, int emphasisTime) {

		RadioBoxLog.getInstance().log("GalaxyRadioNotification - setUpRadioParameters");
		/*Parametros de Radio */
		this.mBand = band;
		// Values are only stored here; band and spacing are sent to the service at the next onOn.
		this.mChanSpacing = chanSpace;
		this.mDe = emphasisTime;
	}




	/**
	 * Interface que recibe los listener de las operaciones del Motor del Radio
	 */
	public class GalaxyRadioNotification implements IFMRadioNotification{

		public GalaxyRadioNotification() {
			RadioBoxLog.getInstance().log("GalaxyRadioNotification - new()");
		}

		@Override
		public void onChannelFound(long freq) {

			RadioBoxLog.getInstance().log("GalaxyRadio - onChannelFound: "+ freq);
			
			// A zero frequency keeps the previous mFreq but is still added to the list and
			// reported to the scan listener.
			if (freq != 0) {
				mFreq = freq;
			}
			/*Se agrega el canal a la lista de canales*/
			scannedChannelList.add(freq);
			// Same formatting as in the constructor: 101100 becomes "101.10 Mhz".
			String tmp = Long.toString(freq / 10);
			if (tmp.length() > 1) {
				mFrequencyData = tmp.substring(0, tmp.length() - 2) + "."
						+ tmp.substring(tmp.length() - 2, tmp.length())
						+ " Mhz";
			}
			/*Mandamos el encontrado al activity*/			
			if(galaxyRadioScan != null){
				galaxyRadioScan.onScanFindPartialResult(GalaxyRadio.this, freq);
}
		}

		@Override
		public void onEarPhoneConnected() {

			RadioBoxLog.getInstance().log("GalaxyRadioNotification - onEarPhoneConnected");
		}

		@Override
		public void onEarPhoneDisconnected() {

			RadioBoxLog.getInstance().log("GalaxyRadioNotification - onEarPhoneDisconnected");
			mFrequencyData = "";
			mStationData = "";
			mInfoData = "";
			// Losing the earphones clears the tuned state, so isRadioPlaying stays false until the
			// next onTune.
			isTuned = false;
			if (mActivity != null) {
					mActivity.performUpdate(GalaxyRadio.this, null);							
			}
		}

		@Override
		public void onOff() {

			RadioBoxLog.getInstance().log("classGalaxyRadio - GalaxyRadio - onOff");
			mFrequencyData = "";
			mStationData = "";
			mInfoData = "";
			isTuned = false;
			if (mActivity != null) {
				mActivity.performUpdate(GalaxyRadio.this, null);
			}
		}

		@Override
		public void onOn() {


			RadioBoxLog.getInstance().log("classGalaxyRadio - GalaxyRadio - onOn");
			/*Iniciar la aplicacion de parametros de radio*/
			applyRadioParameters();
			
			if (freqToTune != 0) {
				mFmRadioServiceWrapper.enableRDS();
				mFmRadioServiceWrapper.enableAF();
				setUpRadioVolume();
			}
			/*Se limpia la frecuencia de emision para evitar que se emita otra sin querer*/
			freqToTune = 0;

			if (mActivity != null) {
				mActivity.performUpdate(GalaxyRadio.this, null);
			}

		}

		@Override
		public void onRDSDisabled() {

			mStationData = "";
			mInfoData = "";
			if (mActivity != null) {
				mActivity.performUpdate(GalaxyRadio.this, null);
			}
		}

		@Override
		public void onRDSEnabled() {
			if (mActivity != null) {
				mActivity.performUpdate(GalaxyRadio.this, null);
			} 
		}

		@Override
		public void onRDSReceived(long freq, String stationData, String infoData) {


			mStationData = stationData;
			mInfoData = infoData;
			if (mActivity != null) {
				mActivity.performUpdate(GalaxyRadio.this, null);		
			}
		}

		@Override
		public void onScanFinished(long[] channels) {


			RadioBoxLog.getInstance().log("classGalaxyRadio- GalaxyRadio - onScanFinished");
			
		// The channels array is not used; the list was already filled by onChannelFound during the
		// scan.
		if(galaxyRadioScan != null){
		galaxyRadioScan.onFinishScan(GalaxyRadio.this);
			}		
		}

		@Override
		public void onScanStarted() {


			// Clearing here lets onChannelFound rebuild the list from scratch on every scan.
			scannedChannelList.clear();
			isTuned = false;
			RadioBoxLog.getInstance().log("GalaxyRadio - onScanStarted");
			if (mActivity != null) {
				mActivity.performUpdate(GalaxyRadio.this, null);
			}
		}

		@Override
		public void onScanStopped(long[] channels) {

			RadioBoxLog.getInstance().log("classGalaxyRadio - GalaxyRadio - onScanStopped");
			if (mActivity != null) {
				mActivity.performUpdate(GalaxyRadio.this, null);
			}		
		}

		@Override
		public void onTune(long freq) {

			// Zero keeps the last known frequency; "0" is one digit, so the shown text is also
			// kept.
			if (freq != 0) {
				mFreq = freq;
			}

			String tmp = Long.toString(freq / 10);
			RadioBoxLog.getInstance().log("classGalaxyRadio GalaxyRadio - onTune: " + freq);
			if (tmp.length() > 1) {
				mFrequencyData = tmp.substring(0, tmp.length() - 2) + "."
						+ tmp.substring(tmp.length() - 2, tmp.length())
						+ " Mhz";
			}

			// RDS text from the previous station is cleared on every tune.
			mStationData = "";
			mInfoData = "";

			isTuned = true;
			if (mActivity != null) {
				mActivity.performUpdate(GalaxyRadio.this, null);				
			}

		}

	}
	public void unregister(){
		RadioBoxLog.getInstance().log("GalaxyRadioNotification - unregister");
		// Detaches the listener set in the constructor so service events stop reaching this
		// object.
		this.mFmRadioServiceWrapper.removeListener(mRadioNotification);
	}

}
