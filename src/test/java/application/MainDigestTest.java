/*
 * Asks for an MD5 digest, then presses Sign; the program must refuse it with the digest URI in its
 * message and exit.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A digest method the program does not support. */
class MainDigestTest extends MainDriver {

	@Test
	void refusesUnsupportedDigest() throws Exception {
		launch(request("hash=MD5&otp=none").toString());
		password(PASS, "OK");
		click(documentWindow(), "Sign");
		assertEquals("Digest method not supported: http://www.w3.org/2001/04/xmldsig-more#md5", dialog("OK"));
		exits();
	}
}
