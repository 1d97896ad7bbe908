package signature;

/**
 * Checked exception whose only content is the message given to Exception.
 */
public class XmlSignatureException extends Exception {

	private static final long serialVersionUID = 1L;

	public XmlSignatureException(String message) {
		super(message);
	}
}
