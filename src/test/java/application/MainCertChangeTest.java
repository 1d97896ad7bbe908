/*
 * Gives the store password, picks Test User 2 in the certificate dialog, checks that certificate's
 * name and subject in the shown XML, then signs.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Certificate change request, ESlog XAdES, raw XML without a stylesheet. */
class MainCertChangeTest extends MainDriver {

	@Test
	void writesChosenCertificateAndSignsXades() throws Exception {
		launch(request("signature=ESlogXAdES&view=nostyle&otp=none&certchange=yes&cookie=no").toString());
		password(PASS, "OK");
		chooseCert("Test User 2");
		String xml = shown();
		assertTrue(xml.contains("<CertName>Test User 2</CertName>"), xml);
		assertTrue(xml.contains("<CertSubject>CN=Test User 2, O=Test, C=SI</CertSubject>"), xml);
		click(documentWindow(), "Sign");
		// The signer stays Test User 1, the envelope's certificate; Test User 2 only fills the
		// certificate change nodes.
		assertEquals("Document signed by CN=Test User 1,O=Test,C=SI received, thank you.", dialog("OK"));
		exits();
	}
}
