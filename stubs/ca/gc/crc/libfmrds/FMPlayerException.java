package ca.gc.crc.libfmrds;

/**
 * Stand-in for the error the phone's FM tuner service (Samsung's "FMPlayer") gives when it cannot
 * be switched on; thrown by FMPlayerServiceWrapper.on. GalaxyRadio only reads getMessage().
 */
public class FMPlayerException extends Exception {

	private static final long serialVersionUID = 1L;

	public FMPlayerException(String message) {
		super(message);
	}
}
