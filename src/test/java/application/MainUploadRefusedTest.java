/*
 * Sends an eight-digit OTP sure to differ from the printed one, so the portal's 1= answer is shown
 * as the reason.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The portal answers "1=" to a wrong one-time password. */
class MainUploadRefusedTest extends MainDriver {

	@Test
	void showsPortalRefusal() throws Exception {
		launch(request("otp=masked").toString());
		password(PASS, "OK");
		click(documentWindow(), "Sign");
		password(otp().equals("00000000") ? "11111111" : "00000000", "OK");
		assertEquals("Wrong one time password", dialog("OK"));
		exits();
	}
}
