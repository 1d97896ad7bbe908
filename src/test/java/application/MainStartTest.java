package application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** A file that is not *.mdsign is refused. */
class MainStartTest extends MainDriver {

	@Test
	void refusesFileThatIsNoRequest() throws Exception {
		launch(Files.createTempFile("request", ".txt").toString());
		assertEquals("Invalid FileName argument", dialog("OK"));
		exits();
	}
}
