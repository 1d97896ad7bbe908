/*
 * Checked exception that carries only a message, with no cause attached.
 */
package application;

public class HttpRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpRequestException(String message) {
		super(message);
	}
}
