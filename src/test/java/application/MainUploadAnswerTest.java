package application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** An upload answer that is neither "0=" nor "1=" is an error. */
class MainUploadAnswerTest extends MainDriver {

	@Test
	void refusesUnknownAnswer() throws Exception {
		launch(request("upload=xslt&otp=none").toString());
		password(PASS, "OK");
		click(documentWindow(), "Sign");
		assertTrue(dialog("OK").startsWith("Returned error string not suppoerted: <?xml"));
		exits();
	}
}
