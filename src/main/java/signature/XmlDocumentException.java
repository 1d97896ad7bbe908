package signature;

/**
 * Checked exception carrying a single message and no cause.
 */
public class XmlDocumentException extends Exception {

	private static final long serialVersionUID = 1L;

	public XmlDocumentException(String message) {
		super(message);
	}
}
