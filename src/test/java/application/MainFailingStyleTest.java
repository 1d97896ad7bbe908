package application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A stylesheet that fails to download is reported, then the raw XML is shown. */
class MainFailingStyleTest extends MainDriver {

	@Test
	void showsRawXmlAfterFailedStylesheet() throws Exception {
		launch(request("view=failing&otp=none").toString());
		password(PASS, "OK");
		assertTrue(dialog("OK").startsWith("Error downloading transformation schema from URL: "));
		assertTrue(shown().startsWith("<?xml"));
		click(documentWindow(), "Cancel");
		exits();
	}
}
