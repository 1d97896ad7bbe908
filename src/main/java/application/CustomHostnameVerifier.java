package application;

import javafx.stage.Stage;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Called by HttpsURLConnection only when the URL's host does not match the server certificate:
 * the user decides whether to go on. A No fails the connection with "HTTPS hostname wrong".
 */
public class CustomHostnameVerifier implements HostnameVerifier {

	public Stage appStage;

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return DlgMessage.ShowQuestionDialog(appStage, "The server certificate does not match the host name " + hostname + "!",
				"This could be a security problem. Do you want to continue?");
	}
}
