/*
 * Walks the detached path: accept the warning about an unsigned request, sign from the generic
 * view and press OK with no certificate chosen. It then chooses Test User 2 and types the OTP.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Unsigned request, M3, client certificate, generic view, certificate dialog, detached SHA-1, plain OTP. */
class MainDetachedTest extends MainDriver {

	@Test
	void signsDetachedWithChosenCertificate() throws Exception {
		// access=yes makes the portal demand the TLS client certificate for its downloads and for
		// the upload.
		launch(request("method=M3&envelope=unsigned&signature=Detached&hash=SHA-1&cert=dialog&view=generic&otp=plain&access=yes").toString());
		assertEquals("The request for signature has been received from anonymous source and is not signed.", dialog("Yes"));
		password(PASS, "OK");
		assertTrue(shown().startsWith("Generic visualization"));
		click(documentWindow(), "Sign");
		click(rootOf(find(".table-view")), "OK");
		assertEquals("Please, select certificate!", dialog("OK"));
		chooseCert("Test User 2");
		type(".text-field", otp(), "OK");
		assertEquals("Document signed by CN=Test User 2,O=Test,C=SI received, thank you.", dialog("OK"));
		exits();
	}
}
