/*
 * A wrong store password must bring the message that the store can not be opened, after which the
 * program exits.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A wrong store password. */
class MainWrongPasswordTest extends MainDriver {

	@Test
	void refusesWrongStorePassword() throws Exception {
		launch(request("method=M1").toString());
		password("wrong", "OK");
		assertEquals("Error openning certificate store. Invalid password or store not exists. See Java console for details.", dialog("OK"));
		exits();
	}
}
