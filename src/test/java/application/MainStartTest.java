package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** J1: a file that is not *.mdsign is refused. */
class MainStartTest extends MainDriver {

	@Test
	void refusesFileThatIsNoRequest() throws Exception {
		launch(Files.createTempFile("request", ".txt").toString());
		assertEquals("Invalid FileName argument", dialog("OK"));
		exits();
	}
}
