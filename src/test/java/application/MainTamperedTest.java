package application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** An altered request file is refused before the store is opened. */
class MainTamperedTest extends MainDriver {

	@Test
	void refusesAlteredRequest() throws Exception {
		launch(request("envelope=tampered").toString());
		assertEquals("MDSIGN file signature is not valid!", dialog("OK"));
		assertEquals("Operacion canceled!", dialog("OK"));
		exits();
	}
}
