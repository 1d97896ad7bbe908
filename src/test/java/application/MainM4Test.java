/*
 * After the store password, an M4 request must end with the message pointing to M3, and then the
 * program exits.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** M4 requests are refused as not secured properly. */
class MainM4Test extends MainDriver {

	@Test
	void refusesM4() throws Exception {
		launch(request("method=M4").toString());
		password(PASS, "OK");
		assertEquals("The request for signature is not secured properly! M4 not supported - use M3 instead!", dialog("OK"));
		exits();
	}
}
