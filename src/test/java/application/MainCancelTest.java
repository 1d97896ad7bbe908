/*
 * Drives one run of Main through the store password into the document window and checks the shown
 * text and the hidden Sign button. It then presses Cancel.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Transform off; no Signature in the request hides Sign; Cancel exits and deletes the file. */
class MainCancelTest extends MainDriver {

	@Test
	void showsRawXmlAndCancels() throws Exception {
		Path file = request("signature=none&view=plain&otp=none");
		launch(file.toString());
		password(PASS, "OK");
		assertTrue(shown().startsWith("<?xml"));
		javafx.scene.Node root = documentWindow();
		javafx.scene.Node sign = robot.from(root).lookup(org.testfx.matcher.control.LabeledMatchers.hasText("Sign")).query();
		// isVisible is read on the FX thread through asyncFx, because the scene belongs to the
		// running program.
		assertFalse(org.testfx.util.WaitForAsyncUtils.asyncFx(sign::isVisible).get());
		click(root, "Cancel");
		exits();
		assertFalse(Files.exists(file));
	}
}
