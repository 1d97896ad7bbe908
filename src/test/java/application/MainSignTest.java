/*
 * Runs the success path end to end: store password, XSLT view, Sign, a refused short OTP, the OTP
 * the portal printed, and the portal's acceptance, followed by exit.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

class MainSignTest extends MainDriver {

	/** M1 request, signed envelope, cookie, XSLT view, enveloped SHA-256 signature, masked OTP. */
	@Test
	void signsAndUploads() throws Exception {
		Path file = request("method=M1&signature=Enveloped&hash=SHA-256&cert=envelope&view=xslt&otp=masked&cookie=yes");
		launch(file.toString());
		password(PASS, "OK");
		assertTrue(shown().startsWith("Racun "), "the XSLT view is shown");
		javafx.scene.Node root = documentWindow();
		javafx.stage.Window window = WaitForAsyncUtils.asyncFx(() -> root.getScene().getWindow()).get();
		double width = window.getWidth();
		click(root, "Sign");
		// find waits until the OTP dialog's password field exists, so the width below is read
		// while that dialog is open.
		find(".password-field");
		assertEquals(width, WaitForAsyncUtils.asyncFx(window::getWidth).get(), "the OTP dialog leaves the document window's size alone");
		// Three characters fail the length check of eight, after which the OTP dialog asks again.
		password("123", "OK");
		assertEquals("Insert correct One Time Password (length 8 characters)!", dialog("OK"));
		password(otp(), "OK");
		assertEquals("Document signed by CN=Test User 1,O=Test,C=SI received, thank you.", dialog("OK"));
		exits();
		assertFalse(Files.exists(file), "the request file is deleted on exit");
	}
}
