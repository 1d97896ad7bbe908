package signature;

/**
 * Checked exception that keeps only its message text.
 */
public class StoreNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public StoreNotFoundException(String message) {
		super(message);
	}
}
