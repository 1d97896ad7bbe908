package application;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.web.WebView;

import signature.CertData;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.testfx.api.FxRobot;
import org.testfx.matcher.control.LabeledMatchers;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the portal stand-in from stubs/ (keys made once in target/portal-keys), fetches request
 * files from it and drives Main, started on one, through its windows. Main launches once per JVM,
 * so each test class that starts it runs in its own JVM.
 */
abstract class MainDriver {

	static final String PASS = "changeit";
	static Path keys = Paths.get("target/portal-keys").toAbsolutePath();
	static Process portal;
	static final List<String> portalOut = new CopyOnWriteArrayList<String>();
	static String base;
	static Thread main;
	static final FxRobot robot = new FxRobot();

	@BeforeAll
	static void startPortal() throws Exception {
		if (!Files.exists(keys.resolve("sign.p12"))) {
			new ProcessBuilder("bash", "stubs/keys.sh", keys.toString(), PASS).inheritIO().start().waitFor();
		}
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		portal = new ProcessBuilder(java, "stubs/Portal.java", keys.toString(), "0", PASS).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(portal.getInputStream()));
		Thread reader = new Thread(() -> out.lines().forEach(l -> {
			System.out.println("portal: " + l);
			portalOut.add(l);
		}));
		reader.setDaemon(true);
		reader.start();
		waitFor(() -> portalOut.stream().anyMatch(l -> l.startsWith("Portal listening on ")));
		base = portalOut.stream().filter(l -> l.startsWith("Portal listening on ")).findFirst().get().substring(20);
		System.setProperty("user.home", keys.resolve("home").toString());
		System.setProperty("javax.net.ssl.trustStore", keys.resolve("truststore.p12").toString());
		System.setProperty("javax.net.ssl.trustStorePassword", PASS);
	}

	@AfterAll
	static void stopPortal() {
		portal.destroy();
	}

	/** A copy of a request file the portal issued (Main deletes its file on exit). */
	static Path request(String query) throws Exception {
		Path file = Files.createTempFile("request", ".mdsign");
		Files.write(file, new URL(base + "request?" + query).openStream().readAllBytes());
		return file;
	}

	/** The OTP the portal printed for its latest request. */
	static String otp() {
		String line = portalOut.stream().filter(l -> l.startsWith("OTP for request ")).reduce((a, b) -> b).get();
		return line.substring(line.lastIndexOf(' ') + 1);
	}

	static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		WaitForAsyncUtils.waitFor(40, TimeUnit.SECONDS, condition);
	}

	/** Starts the program the way a user does: application.Main with the file as its argument. */
	static void launch(String... args) {
		main = new Thread(() -> Main.main(args));
		main.setDaemon(true);
		main.start();
	}

	static void exits() throws Exception {
		main.join(30000);
		assertFalse(main.isAlive(), "the program did not exit");
	}

	/** Looks on the FX thread, which changes the list of windows while dialogs open and close. */
	static <T extends Node> T find(String query) throws Exception {
		waitFor(() -> WaitForAsyncUtils.asyncFx(() -> robot.lookup(query).tryQuery().isPresent()).get());
		return WaitForAsyncUtils.<T>asyncFx(() -> robot.lookup(query).query()).get();
	}

	/** The root of the window that holds the node, read on the FX thread once the node is in its scene. */
	static Node rootOf(Node node) throws Exception {
		waitFor(() -> WaitForAsyncUtils.asyncFx(() -> node.getScene() != null).get());
		return WaitForAsyncUtils.asyncFx(() -> node.getScene().getRoot()).get();
	}

	/** The root of the document window. */
	static Node documentWindow() throws Exception {
		return rootOf(find(".web-view"));
	}

	/** Presses the button without waiting on the toolkit afterwards: the press may end the program. */
	static void click(Node root, String button) throws Exception {
		waitFor(() -> robot.from(root).lookup(LabeledMatchers.hasText(button)).tryQuery().isPresent());
		Button b = robot.from(root).lookup(LabeledMatchers.hasText(button)).query();
		Platform.runLater(b::fire);
	}

	/** Waits for a message or question dialog, answers it with the button and returns its header. */
	static String dialog(String button) throws Exception {
		DialogPane pane = find(".dialog-pane");
		String header = pane.getHeaderText();
		Node root = rootOf(pane);
		javafx.stage.Window window = WaitForAsyncUtils.asyncFx(() -> root.getScene().getWindow()).get();
		click(pane, button);
		waitFor(() -> !window.isShowing());
		return header;
	}

	/** Types into the password dialog (store password or masked OTP) and presses the button. */
	static void password(String text, String button) throws Exception {
		type(".password-field", text, button);
	}

	static void type(String query, String text, String button) throws Exception {
		TextField field = find(query);
		robot.interact(field::clear);
		robot.clickOn(field).write(text);
		click(rootOf(field), button);
	}

	/** Selects the certificate of the given CN in the certificate dialog and presses OK. */
	static void chooseCert(String cn) throws Exception {
		TableView<CertData> table = find(".table-view");
		waitFor(() -> !table.getItems().isEmpty());
		robot.interact(() -> table.getItems().stream().filter(c -> c.getSubject().equals(cn)).findFirst().ifPresent(table.getSelectionModel()::select));
		click(rootOf(table), "OK");
	}

	/** The text that the document window shows. */
	static String shown() throws Exception {
		WebView view = find(".web-view");
		waitFor(() -> WaitForAsyncUtils.asyncFx(() -> view.getEngine().getDocument() != null).get());
		return WaitForAsyncUtils.asyncFx(() -> (String) view.getEngine().executeScript(
				"var t = document.querySelector('textarea'); t ? t.value : document.body.innerText")).get();
	}
}
