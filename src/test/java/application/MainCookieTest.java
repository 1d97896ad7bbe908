package application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The portal refuses a wrong cookie with an error body. */
class MainCookieTest extends MainDriver {

	@Test
	void showsPortalError() throws Exception {
		launch(request("cookie=wrong").toString());
		password(PASS, "OK");
		assertEquals("Invalid or missing session cookie", dialog("OK"));
		exits();
	}
}
