/*
 * Request URLs using http are refused after the store password with a message that signing needs
 * SSL, followed by the cancellation notice and exit.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A request with http instead of https. */
class MainHttpTest extends MainDriver {

	@Test
	void refusesPlainHttp() throws Exception {
		launch(request("scheme=http").toString());
		password(PASS, "OK");
		assertEquals("Podpis je možen samo na straneh, ki so varovane z SSL protokolom!", dialog("OK"));
		assertEquals("Operacion canceled!", dialog("OK"));
		exits();
	}
}
