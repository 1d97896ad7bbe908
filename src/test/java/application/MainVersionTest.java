package application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A request of a newer protocol version asks for an upgrade. */
class MainVersionTest extends MainDriver {

	@Test
	void asksForUpgrade() throws Exception {
		launch(request("version=11").toString());
		password(PASS, "OK");
		assertEquals("Potrebna je nadgradnja komponente. Postopek nadgradnje je opisan v navodilih za namestitev podpisne komponente.", dialog("OK"));
		exits();
	}
}
