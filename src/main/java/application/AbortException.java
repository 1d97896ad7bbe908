package application;

/**
 * Thrown when the user cancels; callers show "Operacion canceled!".
 */
public class AbortException extends Exception {

	private static final long serialVersionUID = 1L;

	public AbortException() {
		super();
	}
}
