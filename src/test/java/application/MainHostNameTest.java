package application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The user refuses a server whose certificate does not match the host name. */
class MainHostNameTest extends MainDriver {

	@Test
	void asksAboutWrongHostName() throws Exception {
		launch(request("host=other").toString());
		password(PASS, "OK");
		assertTrue(dialog("No").startsWith("The server certificate does not match the host name "));
		assertTrue(dialog("OK").startsWith("HTTPS hostname wrong"));
		exits();
	}
}
