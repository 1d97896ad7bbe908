/*
 * Checked exception holding just a message string, passed unchanged to Exception.
 */
package signature;

public class CertNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public CertNotFoundException(String message) {
		super(message);
	}
}
