/*
 * Presses Cancel in the OTP dialog that follows Sign; the program must report the cancellation,
 * then exit.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Cancelling the one-time password cancels the signing. */
class MainOtpCancelTest extends MainDriver {

	@Test
	void cancelsAtOtp() throws Exception {
		launch(request("otp=masked").toString());
		password(PASS, "OK");
		click(documentWindow(), "Sign");
		password("", "Cancel");
		assertEquals("Operacion canceled!", dialog("OK"));
		exits();
	}
}
