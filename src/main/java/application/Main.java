/*
 * A JavaFX desktop program that reads a signing-request file, verifies and decrypts it, shows the
 * enclosed document, signs it and posts the signed result back over HTTPS. start finds the request
 * file and calls ProcessFile, which checks the envelope signature, opens the key store, decrypts
 * the content into signReq and keeps the matching key in sessionCert. start then downloads the
 * document into bDoc through DownloadData, may rewrite certificate-change fields, and renders it
 * in a WebView through GetTransformedXml. The Sign button runs Sign, which signs bDoc, may ask for
 * an OTP, uploads through UploadData and exits. These fields are filled in that order, so each
 * later step depends on the earlier ones having run.
 */
package application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.SAXException;

import signature.CertFactory;
import signature.CertNotFoundException;
import signature.Common;
import signature.Crypto;
import signature.ExtSigMethod;
import signature.KeyStoreReader;
import signature.SigReference;
import signature.Signature;
import signature.StoreNotFoundException;
import signature.XmlDocumentException;
import signature.XmlSignatureException;

import signreq.Document;

/**
 * The JavaFX lifecycle drives the whole flow: main stores the path, launch calls start on the FX
 * thread, and stop runs when Platform.exit is called.
 */
public class Main extends Application {

	/**
	 * Visual bounds of the primary screen, set in start before SplashScreen runs, because
	 * SplashScreen reads it to centre its window.
	 */
	private Rectangle2D screenSize;

	/**
	 * Status window shown while the request is processed; start hides it in a finally block
	 * whatever the outcome.
	 */
	private Stage splash;
	private Stage dlgSplash;
	/**
	 * Created in start; Sign disables it while it runs so a second click cannot start a parallel
	 * signing.
	 */
	private Button btnSign;
	/**
	 * Static because main sets it before launch creates the instance; on macOS start overwrites it
	 * with the newest .mdsign file in Downloads.
	 */
	private static String FileName;

	/**
	 * Set at the top of start and read by every macOS-specific branch: icons, password source and
	 * where the request file is found.
	 */
	private Common.OsType osType;
	/**
	 * Key store password; on macOS a generated random value. It also protects the temporary key
	 * store built in DownloadData and UploadData, and Sign overwrites it with spaces when it
	 * finishes.
	 */
	private char[] storePasswd;

	/**
	 * Deletes the request file on exit so a processed request does not stay on disk; any
	 * exception, including one from a null FileName, is swallowed so shutdown continues.
	 */
	@Override
	public void stop() throws Exception {
		super.stop();
		try {
			new File(FileName).delete();
		} catch (Exception ex) {
			
		}
	}

	/**
	 * Builds an undecorated, non-modal 400x105 window owned by stage, centres it and shows it at
	 * once; the caller keeps the returned stage and must hide it.
	 */
	private Stage SplashScreen(Stage stage) {
		final Stage dialog = new Stage();
		dialog.initStyle(StageStyle.UNDECORATED);
		dialog.initModality(Modality.NONE);
		dialog.initOwner(stage);

		if (osType != Common.OsType.Mac) {
			dialog.getIcons().add(new Image("/resources/mojdenar.png"));
		}

		AnchorPane ancPane = new AnchorPane();
		Scene scene = new Scene(ancPane, 400, 105);
		// The scene is attached before positioning because the centring below reads its size; on a
		// 1920x1080 visible area the window lands at x=(1920-400)/2=760, y=(1080-105)/2=487.5.
		dialog.setScene(scene);

		// set position
		dialog.setX((screenSize.getWidth() - scene.getWidth()) / 2);
		dialog.setY((screenSize.getHeight() - scene.getHeight()) / 2);

		GridPane gridTitle = new GridPane();
		gridTitle.setHgap(10);
		gridTitle.setVgap(10);
		gridTitle.setPadding(new Insets(0, 10, 0, 10));

		Label lblSplash;
		if (osType != Common.OsType.Mac) {
			Image image = new Image(this.getClass().getResourceAsStream("/resources/mojdenar.png"));
			// The constructor text is replaced by the setText call below; only the graphic matters
			// here.
			lblSplash = new Label("Search", new ImageView(image));
		} else {
			lblSplash = new Label("Search");
		}
		lblSplash.setText("Poteka postopek priprave podpisne komponetne...");
		gridTitle.add(lblSplash, 0, 1);

		ancPane.getChildren().addAll(gridTitle);
		AnchorPane.setRightAnchor(gridTitle, 8.0);
		AnchorPane.setTopAnchor(gridTitle, 8.0);
		AnchorPane.setLeftAnchor(gridTitle, 8.0);
		AnchorPane.setBottomAnchor(gridTitle, 8.0);

		gridTitle.setStyle("-fx-border-color: black;");
		dialog.show();
		return dialog;
	}

	@Override
	public void start(final Stage primaryStage) {
		DlgMessage.AppVer = appVer;
		osType = Common.GetOsType();

		try {

			// appStage becomes the owner of later dialogs; keeping it always on top keeps those
			// dialogs in front of other windows.
			appStage = primaryStage;
			appStage.setAlwaysOnTop(true);
			// Installs a process-wide hostname verifier, so it applies to every HttpsURLConnection
			// opened afterwards, including the ones HttpsClient opens for downloads and uploads.
			CustomHostnameVerifier hostsVerif = new CustomHostnameVerifier();
			hostsVerif.appStage = appStage;
			HttpsURLConnection.setDefaultHostnameVerifier(hostsVerif);

			screenSize = Screen.getPrimary().getVisualBounds();

			AnchorPane ancPane = new AnchorPane();

			primaryStage.setTitle("Document signature - ver." + appVer + " (pv." + protocolVersion + ")");

			if (osType != Common.OsType.Mac) {
				primaryStage.getIcons().add(new Image("/resources/mojdenar.png"));
			}
			// A 1x1 scene gives the primary stage a shown window that can own the splash and any
			// dialogs while the request is still being processed.
			Scene scene = new Scene(ancPane, 1, 1);
			primaryStage.setScene(scene);

			// set position
			primaryStage.setX((screenSize.getWidth() - scene.getWidth()) / 2);
			primaryStage.setY((screenSize.getHeight() - scene.getHeight()) / 2);

			primaryStage.show();
			splash = SplashScreen(appStage);

			try {
				if (osType == Common.OsType.Mac) {
					// On macOS the store password is generated rather than asked for.
					storePasswd = DlgCert.GenMacOsRandomPass();
					String path = System.getProperty("user.home").replace("\\", "/") + "/Downloads";
					File folder = new File(path);
					File[] listOfFiles = folder.listFiles();
					// listFiles returns null when the folder is missing or unreadable, so that
					// case is reported instead of failing in the loop.
					if (listOfFiles == null) {
						throw new XmlDocumentException("Can not access directory " + path);
					}
					String lastFile = null;
					long lastModif = 0;
					// Picks the .mdsign file with the latest modification time; the strict
					// comparison keeps the first file in listing order on a tie. With no match
					// lastFile stays null, the path ends in "/null", and ProcessFile rejects it
					// for its extension.
					for (int i = 0; i < listOfFiles.length; i++) {
						if (listOfFiles[i].isFile()) {
							String tmpFile = listOfFiles[i].getName();
							if (GetFileExt(tmpFile).toUpperCase().equals("MDSIGN")) {
								// ok we have document to sign...
								if (lastModif < listOfFiles[i].lastModified()) {
									lastFile = tmpFile;
									lastModif = listOfFiles[i].lastModified();
								}
							}
						}
					}
					FileName = path + "/" + lastFile;
				}

				// Must run before anything below reads signReq or sessionCert, since ProcessFile
				// is what fills them.
				ProcessFile(FileName);

				int scrHeight = 600;
				int scrWidth = 800;

				// The stage is hidden, given an 800x600 scene and recentred with the same
				// half-free-space formula before being shown again.
				primaryStage.hide();

				ancPane = new AnchorPane();
				scene = new Scene(ancPane, scrWidth, scrHeight);
				primaryStage.setScene(scene);

				// set position
				primaryStage.setX((screenSize.getWidth() - scene.getWidth()) / 2);
				primaryStage.setY((screenSize.getHeight() - scene.getHeight()) / 2);
				primaryStage.show();

				WebView browser = new WebView();
				WebEngine webEngine = browser.getEngine();

				Button btnCancel = new Button("Cancel");
				btnCancel.setMaxWidth(80);
				btnCancel.setMinWidth(80);
				btnCancel.setPrefWidth(80);

				btnSign = new Button("Sign");
				btnSign.setMaxWidth(80);
				btnSign.setMinWidth(80);
				btnSign.setPrefWidth(80);
				btnSign.setDefaultButton(true);

				btnSign.setOnAction(new EventHandler<ActionEvent>() {
					public void handle(ActionEvent e) {
						Sign();
					}
				});

				// Platform.exit ends the application, which triggers stop and so deletes the
				// request file.
				btnCancel.setOnAction(new EventHandler<ActionEvent>() {
					public void handle(ActionEvent e) {
						Platform.exit();
					}
				});

				HBox hbBtns = new HBox();
				hbBtns.setPadding(new Insets(8, 8, 8, 8));
				hbBtns.setSpacing(10);

				if (btnSign != null) {
					hbBtns.getChildren().addAll(btnSign, btnCancel);
				} else {
					hbBtns.getChildren().addAll(btnCancel);
				}

				// The browser leaves 45 px at the bottom, where the button bar is anchored 2 px
				// above the edge and aligned right.
				ancPane.getChildren().addAll(browser, hbBtns);
				AnchorPane.setRightAnchor(browser, 8.0);
				AnchorPane.setTopAnchor(browser, 8.0);
				AnchorPane.setLeftAnchor(browser, 8.0);
				AnchorPane.setBottomAnchor(browser, 45.0);

				AnchorPane.setBottomAnchor(hbBtns, 2.0);
				AnchorPane.setRightAnchor(hbBtns, 0.0);

				// Only one downloaded file per request is handled, and PDF signing is refused
				// before any network access.
				if (signReq.getSignaturePDF() != null) {
					throw new XmlDocumentException("PDF signature not supported on this platform!");
				}
				if (signReq.getFiles2Sign() == null || (signReq.getFiles2Sign().getFiles() == null || signReq.getFiles2Sign().getFiles().isEmpty()))
					throw new XmlDocumentException("Signnature request contains no files for signature!");
				if (signReq.getFiles2Sign().getFiles().size() != 1)
					throw new XmlDocumentException("Trenutno množični podpis ni podprt!");

				// check for any SSL communication...
				String secSSLIssue = "Podpis je možen samo na straneh, ki so varovane z SSL protokolom!";
				// Both URLs must use https, checked case-insensitively on the URL protocol;
				// otherwise the user is told and AbortException leads to the cancel message and
				// exit.
				Boolean useDownloadSSL = false;
				URL url = new URL(signReq.getFiles2Sign().getFiles().get(0).getDownloadURL());
				if (url.getProtocol().toLowerCase().equals("https")) {
					useDownloadSSL = true;
				}

				Boolean useUploadSSL = false;
				url = new URL(signReq.getFiles2Sign().getFiles().get(0).getUploadURL());
				if (url.getProtocol().toLowerCase().equals("https")) {
					useUploadSSL = true;
				}

				if (!useDownloadSSL || !useUploadSSL) {
					DlgMessage.ShowMessageDialog(appStage, secSSLIssue, true);
					throw new AbortException();
				}

				// The client certificate is used only when the request asks for it, and the cookie
				// is sent only when the request carries one.
				bDoc = DownloadData(signReq.getFiles2Sign().getFiles().get(0).getDownloadURL(), signReq.getFiles2Sign().isUseCertInEnvelope4Access(), (signReq.getCookie() != null));
				// For a certificate-change request the user picks the new certificate now, so the
				// document shown and later signed already contains its details.
				if (signReq.getCertificateChangeRequest() != null) {
					PrepareCertChangeReqXmlForSign();
				}
				// loadContent takes the HTML string directly, so no URL is navigated to for the
				// preview itself.
				webEngine.loadContent(GetTransformedXml());

			} finally {
				if (splash != null) {
					splash.hide();
				}
			}
			// Without a Signature section the request is view-only, so the Sign button is hidden.
			if (signReq.getSignature() == null) {
				btnSign.setVisible(false);
			}
		} catch (AbortException ve) {
			DlgMessage.ShowMessageDialog(appStage, "Operacion canceled!", true);
			Platform.exit();
		} catch (Exception ve) {
			Common.ConsoleLogIt(ve, true);
			DlgMessage.ShowExceptionDialog(appStage, ve);
			Platform.exit();
		}
	}

	/**
	 * Reads the new certificate's serial, issuer, CN, subject, validity dates and encoding into
	 * the XML elements whose tag names the request names, then serializes the result back into
	 * bDoc. A cancelled certificate dialog becomes AbortException, and each missing tag-name
	 * setting becomes XmlDocumentException.
	 */
	private void PrepareCertChangeReqXmlForSign() throws Exception {
		KeyStore.PrivateKeyEntry newCert = getCertFromDlg();
		if (newCert == null) {
			throw new AbortException();
		}
		if (signReq.getCertificateChangeRequest().getSerialStrNode() == null) {
			throw new XmlDocumentException("CertificateChangeRequest: Node SerialStrNode is not specified inside request!");
		}
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Namespace-unaware parsing means getElementsByTagName matches tag names exactly as
			// written, prefixes included.
			dbf.setNamespaceAware(false);
			// External entities are switched off so parsing the downloaded bytes fetches nothing
			// else.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			DocumentBuilder dBuilder = dbf.newDocumentBuilder();

			InputStream str = new ByteArrayInputStream(bDoc);
			org.w3c.dom.Document doc = dBuilder.parse(str);
			X509Certificate cert = (X509Certificate) newCert.getCertificate();
			NodeList nl;

			// Serial
			nl = doc.getElementsByTagName(signReq.getCertificateChangeRequest().getSerialStrNode());
			// Only the first element with the configured name is changed; the serial is written as
			// upper-case hex, for example 255 becomes FF.
			nl.item(0).setTextContent(cert.getSerialNumber().toString(16).toUpperCase());

			// Issuer
			if (signReq.getCertificateChangeRequest().getIssuerStrNode() == null) {
				throw new XmlDocumentException("CertificateChangeRequest: Node IssuerStrNode is not specified inside request!");
			}
			nl = doc.getElementsByTagName(signReq.getCertificateChangeRequest().getIssuerStrNode());
			nl.item(0).setTextContent(cert.getIssuerDN().getName());

			// Name
			if (signReq.getCertificateChangeRequest().getNameStrNode() == null) {
				throw new XmlDocumentException("CertificateChangeRequest: Node NameStrNode is not specified inside request!");
			}
			nl = doc.getElementsByTagName(signReq.getCertificateChangeRequest().getNameStrNode());
			String subject = cert.getSubjectX500Principal().getName();
			// Keeps only the CN value: "CN=Test User,O=Org,C=SI" gives "Test User"; with CN last
			// the rest of the string is kept, and with no CN the full subject string is used.
			int _idx = subject.indexOf("CN=");
			if (_idx >= 0) {
				_idx += 3;
				subject = subject.substring(_idx);
				int _idxEnd = subject.indexOf(",");
				if (_idxEnd > 0)
					subject = subject.substring(0, _idxEnd);
			}
			nl.item(0).setTextContent(subject);

			// Subject
			if (signReq.getCertificateChangeRequest().getSubjectStrNode() == null) {
				throw new XmlDocumentException("CertificateChangeRequest: Node SubjectStrNode is not specified inside request!");
			}
			nl = doc.getElementsByTagName(signReq.getCertificateChangeRequest().getSubjectStrNode());
			nl.item(0).setTextContent(cert.getSubjectDN().getName());

			// Valid from
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

			if (signReq.getCertificateChangeRequest().getValidFromDateNode() == null) {
				throw new XmlDocumentException("CertificateChangeRequest: Node ValidFromDateNode is not specified inside request!");
			}
			nl = doc.getElementsByTagName(signReq.getCertificateChangeRequest().getValidFromDateNode());
			nl.item(0).setTextContent(dateFormat.format(cert.getNotBefore()));

			// Valid to
			if (signReq.getCertificateChangeRequest().getValidToDateNode() == null) {
				throw new XmlDocumentException("CertificateChangeRequest: Node ValidToDateNode is not specified inside request!");
			}
			nl = doc.getElementsByTagName(signReq.getCertificateChangeRequest().getValidToDateNode());
			nl.item(0).setTextContent(dateFormat.format(cert.getNotAfter()));

			// Public key
			if (signReq.getCertificateChangeRequest().getPublicKeyBase64StrNode() == null) {
				throw new XmlDocumentException("CertificateChangeRequest: Node PublicKeyBase64StrNode is not specified inside request!");
			}
			nl = doc.getElementsByTagName(signReq.getCertificateChangeRequest().getPublicKeyBase64StrNode());
			// This element receives the Base64 of the whole encoded certificate, not only its
			// public key.
			nl.item(0).setTextContent(Base64.getEncoder().encodeToString(cert.getEncoded()));

			ByteArrayOutputStream outStr = new ByteArrayOutputStream();
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer trans = tf.newTransformer();
			// An identity transform serializes the changed DOM; the result replaces bDoc, so the
			// preview and the signature both use the rewritten document.
			trans.transform(new DOMSource(doc), new StreamResult(outStr));
			bDoc = outStr.toByteArray();

		} catch (TransformerException ex) {
			Common.ConsoleLogIt(ex, false);
			throw new XmlDocumentException("Error serializing signed document (TransformerException):" + ex.getMessage());
		} catch (SAXException ex) {
			Common.ConsoleLogIt(ex, false);
			throw new XmlDocumentException("Error parsing xml document (SAXException):" + ex.getMessage());
		}
	}

	/**
	 * Returns the text after the last dot, but only when that dot comes after the last slash or
	 * backslash: "dir/req.mdsign" gives "mdsign", "a.b/file" and "file" give "".
	 */
	private String GetFileExt(String fileName) {
		String extension = "";
		int i = fileName.lastIndexOf('.');
		int p = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		if (i > p) {
			extension = fileName.substring(i + 1);
		}
		return extension;
	}

	/**
	 * Runs on the FX thread from the Sign button. The digest and signature algorithm URIs from the
	 * request replace ExtSigMethod's own values, and only SHA-1 or SHA-256 digests with RSA-SHA1
	 * or RSA-SHA256 signatures are allowed.
	 */
	public void Sign() {
		btnSign.setDisable(true);
		try {
			ExtSigMethod method = new ExtSigMethod();
			if (signReq.getSignature() != null && signReq.getSignature().getDigestMethod() != null) {
				method.ExtDigestMethod = signReq.getSignature().getDigestMethod();
			}

			if (signReq.getSignature() != null && signReq.getSignature().getSignatureMethod() != null) {
				method.ExtSignatureMethod = signReq.getSignature().getSignatureMethod();
			}

			if (!method.ExtDigestMethod.equals("http://www.w3.org/2000/09/xmldsig#sha1") && !method.ExtDigestMethod.equals(ExtSigMethod.SHA256))
				throw new XmlSignatureException("Digest method not supported: " + method.ExtDigestMethod);
			if (!method.ExtSignatureMethod.equals("http://www.w3.org/2000/09/xmldsig#rsa-sha1") && !method.ExtSignatureMethod.equals(ExtSigMethod.RSA_SHA256))
				throw new XmlSignatureException("Signature method not supported: " + method.ExtSignatureMethod);

			KeyStore.PrivateKeyEntry cert4Sign;
			// "UseCertInEnvelope" signs with the key ProcessFile found; otherwise the user picks
			// one, and cancelling returns early, which still runs the finally block but skips
			// Platform.exit, leaving the window open.
			if ((signReq.getSignature() != null && signReq.getSignature().getCertificateSearchOption().equals("UseCertInEnvelope"))) {
				cert4Sign = sessionCert;
			} else {
				KeyStore.PrivateKeyEntry selCert = getCertFromDlg();
				if (selCert == null) {
					return;
				}
				cert4Sign = selCert;
			}
			if (signReq.getFiles2Sign().getFiles().size() != 1)
				throw new XmlSignatureException("Trenutno množični podpis ni podprt!");
			Signature sign = new Signature();
			// The signature type string chooses detached, XAdES, or, for any other value, an
			// enveloped signature; each returns the signed bytes that replace bDoc.
			if (signReq.getSignature().getSignatureType().equals("Detached")) {
				List<String> references = new ArrayList<String>();
				String append2Node = null;
				String append2NodeNamespace = null;
				// References and the target node are read only when a DetachedSignature section
				// exists; if the section is present but lists no references, signing is refused.
				if (signReq.getSignature() != null && signReq.getSignature().getDetachedSignature() != null && signReq.getSignature().getDetachedSignature().getReferences() != null) {
					for (Document.Signature.DetachedSignature.References ref : signReq.getSignature().getDetachedSignature().getReferences()) {
						references.add(ref.getReference());
					}
					append2Node = signReq.getSignature().getDetachedSignature().getAppendSignature2NodeName();
					append2NodeNamespace = signReq.getSignature().getDetachedSignature().getAppendSignature2NodeNamespace();
					if (references.size() <= 0) {
						throw new XmlSignatureException("References node must be specified for detached signature!");
					}
				}
				bDoc = sign.SignDetached(cert4Sign, bDoc, references, append2Node, append2NodeNamespace, method);
			} else if (signReq.getSignature().getSignatureType().equals("ESlogXAdES")) {
				// XAdES signing always uses a single reference to the node named Racun, described
				// as data.
				List<SigReference> nodesWithRefs = new ArrayList<SigReference>();
				SigReference tmp = new SigReference();
				tmp.NodeName = "Racun";
				tmp.ReferenceDesc = "data";
				nodesWithRefs.add(tmp);
				bDoc = sign.SignXADES(cert4Sign, bDoc, nodesWithRefs, null, method);
			} else {
				bDoc = sign.SignEnveloped(cert4Sign, bDoc, method);
			}

			// The OTP is asked for after signing and before upload, with the dialog configured
			// from the request's OTP settings.
			String otp = null;
			if (signReq.getOTP() != null) {
				DlgOtp dlgOtp = new DlgOtp();
				dlgOtp.displayText = signReq.getOTP().getDisplayText();
				dlgOtp.otpLength = signReq.getOTP().getLength();
				dlgOtp.passwordProtected = signReq.getOTP().isPasswordProtected();
				dlgOtp.signing = signReq.getOTP().isSigning();
				dlgOtp.signHash = signReq.getOTP().getSignHash();
				dlgOtp.style = signReq.getOTP().getStyle();
				otp = dlgOtp.GetOtp(appStage, osType);
			}

			// Uploads to the single file's upload URL with the same certificate and cookie options
			// used for the download.
			UploadData(signReq.getFiles2Sign().getFiles().get(0).getUploadURL(), signReq.getFiles2Sign().isUseCertInEnvelope4Access(), (signReq.getCookie() != null), bDoc, otp);
		} catch (AbortException ve) {
			DlgMessage.ShowMessageDialog(appStage, "Operacion canceled!", true);
		} catch (Exception ve) {
			Common.LogIt(ve, true);
			DlgMessage.ShowExceptionDialog(appStage, ve);
		} finally {
			if (storePasswd != null) {
				for (int i = 0; i < storePasswd.length; i++) {
					storePasswd[i] = ' ';
				}
			}
			if (certPasswd != null) {
				for (int i = 0; i < certPasswd.length; i++) {
					certPasswd[i] = ' ';
				}
			}
			btnSign.setDisable(false);
		}
		// Reached after a finished upload, a cancel or an error, so one Sign call ends the
		// application.
		Platform.exit();
	}

	/**
	 * Hands the OS type and store-password state to DlgCert; returns its selected key only when
	 * GetCert reports success, otherwise null, which callers treat as a cancel.
	 */
	private KeyStore.PrivateKeyEntry getCertFromDlg() throws Exception {
		KeyStore.PrivateKeyEntry ret = null;
		DlgCert dlg = new DlgCert();
		dlg.osType = osType;
		dlg.storePasswdAssigned = storePasswdAssigned;
		dlg.storePasswd = storePasswd;
		Boolean done = dlg.GetCert(appStage);
		if (done) {
			ret = dlg.selectedKey;
		}
		return ret;
	}

	/**
	 * Produces the HTML the WebView shows: a downloaded generic visualization used as is, the
	 * document transformed by the XSLT its xml-stylesheet instruction points to, or the raw XML
	 * escaped inside a textarea. Failures fall back to the escaped textarea after a message,
	 * except a hostname mismatch, which cancels the run.
	 */
	private String GetTransformedXml() throws Exception {
		Charset utf8CSet = Charset.forName("UTF-8");

		if (signReq.getTransform() != null && signReq.getTransform().isEnable()) {
			if (signReq.getTransform().getUseGenericVisualizationFromURL() != null) {
				byte[] genericVis = null;
				try {
					genericVis = DownloadData(signReq.getTransform().getUseGenericVisualizationFromURL(), signReq.getTransform().isUseCertInEnvelope4Access(), false);
					return new String(genericVis, utf8CSet);
				} catch (IOException ex) {
					// An IOException whose message contains "HTTPS hostname wrong" becomes
					// AbortException, so the run is cancelled instead of showing the fallback.
					if (ex.getMessage().contains("HTTPS hostname wrong")) {
						throw new AbortException();
					} else {
						Common.ConsoleLogIt(ex, false);
						String err = "Error showing generic visualization from URL " + signReq.getTransform().getUseGenericVisualizationFromURL() + ": " + ex.getMessage();
						DlgMessage.ShowMessageDialog(appStage, err, true);
						return "<textarea style='width:100%; height:100%'>" + escapeHtml(new String(bDoc, utf8CSet)) + "</textarea>";
					}
				} catch (Exception ex) {
					Common.ConsoleLogIt(ex, false);
					String err = "Error showing generic visualization from URL " + signReq.getTransform().getUseGenericVisualizationFromURL() + ": " + ex.getMessage();
					DlgMessage.ShowMessageDialog(appStage, err, true);
					return "<textarea style='width:100%; height:100%'>" + escapeHtml(new String(bDoc, utf8CSet)) + "</textarea>";
				}
			} else {
				try {
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					dbFactory.setNamespaceAware(false);
					dbFactory.setValidating(false);
					// DTD loading, validation and external entities are all off, so parsing the
					// document triggers no network access.
					dbFactory.setFeature("http://xml.org/sax/features/namespaces", false);
					dbFactory.setFeature("http://xml.org/sax/features/validation", false);
					dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
					dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					InputStream is = new ByteArrayInputStream(bDoc);
					org.w3c.dom.Document doc = dBuilder.parse(is);

					XPath xpath = XPathFactory.newInstance().newXPath();
					// Selects the document-level xml-stylesheet processing instruction; without
					// one the raw-XML view is shown.
					String expression = "/processing-instruction('xml-stylesheet')";
					ProcessingInstruction pi = (ProcessingInstruction) xpath.evaluate(expression, doc, XPathConstants.NODE);

					if (pi != null) {
						String href = pi.getData();
						// Strips the type pseudo-attribute, "href=" and every double quote: data
						// type="text/xsl" href="view.xsl" becomes view.xsl. Other
						// pseudo-attributes would stay in the string.
						href = href.replace("type=\"text/xsl\"", "").replace("href=", "").replace("\"", "").trim();

						byte[] bXslt;
						try {
							bXslt = DownloadData(href, signReq.getTransform().isUseCertInEnvelope4Access(), false);
						} catch (IOException ex) {
							if (ex.getMessage().contains("HTTPS hostname wrong")) {
								throw new AbortException();
							} else {
								Common.ConsoleLogIt(ex, false);
								String err = "Error downloading transformation schema from URL: " + href + ". Error message: " + ex.getMessage();
								DlgMessage.ShowMessageDialog(appStage, err, true);
								return "<textarea style='width:100%; height:100%'>" + escapeHtml(new String(bDoc, utf8CSet)) + "</textarea>";
							}
						} catch (Exception ex) {
							Common.ConsoleLogIt(ex, false);
							String err = "Error downloading transformation schema from URL: " + href + ". Error message: " + ex.getMessage();
							DlgMessage.ShowMessageDialog(appStage, err, true);
							return "<textarea style='width:100%; height:100%'>" + escapeHtml(new String(bDoc, utf8CSet)) + "</textarea>";
						}

						TransformerFactory factory = TransformerFactory.newInstance();
						// Secure processing limits what the downloaded stylesheet can do during
						// the transform.
						factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
						Source xslt = new StreamSource(new ByteArrayInputStream(bXslt));
						Transformer transformer = factory.newTransformer(xslt);
						// the document is read again by the parser above, now namespace aware
						dbFactory.setNamespaceAware(true);
						dbFactory.setFeature("http://xml.org/sax/features/namespaces", true);
						// Reusing the same factory keeps the DTD and entity features set above
						// while switching namespaces on.
						Source document = new DOMSource(dbFactory.newDocumentBuilder().parse(new ByteArrayInputStream(bDoc)));
						StringWriter stringWriter = new StringWriter();
						StreamResult osrc = new StreamResult(stringWriter);
						transformer.transform(document, osrc);
						return osrc.getWriter().toString();
					} else {
						return "<textarea style='width:100%; height:100%'>" + escapeHtml(new String(bDoc, utf8CSet)) + "</textarea>";
					}
				} catch (Exception ex) {
					Common.ConsoleLogIt(ex, false);
					String err = "Error XSLT transformation: " + ex.getMessage();
					DlgMessage.ShowMessageDialog(appStage, err, true);
					return "<textarea style='width:100%; height:100%'>" + escapeHtml(new String(bDoc, utf8CSet)) + "</textarea>";
				}

			}
		} else {
			// With no Transform section, or with it disabled, the raw XML is shown escaped.
			return "<textarea style='width:100%; height:100%'>" + escapeHtml(new String(bDoc, utf8CSet)) + "</textarea>";
		}
	}

	/**
	 * Escapes the five HTML-special characters: a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
	 * Without this a document containing </textarea> would close the preview box early.
	 */
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Set true in ProcessFile once a password has been obtained, and passed to DlgCert together
	 * with storePasswd.
	 */
	private Boolean storePasswdAssigned = false;
	/**
	 * Filled only on macOS in ProcessFile and used with storePasswd to get the private key; wiped
	 * in Sign.
	 */
	private char[] certPasswd;
	/**
	 * Private key entry matching the envelope's serial and issuer; used to decrypt the request,
	 * for client TLS authentication and for "UseCertInEnvelope" signing.
	 */
	private KeyStore.PrivateKeyEntry sessionCert;
	/**
	 * Document bytes: downloaded in start, possibly rewritten for a certificate change, replaced
	 * by the signed bytes in Sign and then uploaded.
	 */
	private byte[] bDoc;
	private Document signReq;
	private Stage appStage;

	/**
	 * Requests with a higher version are rejected; minVer is compared with the request's
	 * per-platform minimum.
	 */
	private int protocolVersion = 10;
	private int minVer = 1;
	private String appVer = "1.5.1.0";

	/**
	 * On macOS a random password is generated instead of prompting; elsewhere DlgPasswd asks the
	 * user, told through store which password it is for.
	 */
	private char[] getPasswd(boolean store) throws Exception {
		if (osType == Common.OsType.Mac) {
			return DlgCert.GenMacOsRandomPass();
		} else {
			DlgPasswd dlg = new DlgPasswd();
			return dlg.GetPasswd(appStage, store, osType);
		}
	}

	/**
	 * Returns the lower-cased extension including the dot ("Req.MDSIGN" gives ".mdsign") and,
	 * unlike GetFileExt, ignores path separators.
	 */
	private String getFileExtension(String fileName) {
		int lastIndexOf = fileName.lastIndexOf(".");
		if (lastIndexOf == -1) {
			return ""; // empty extension
		}
		return fileName.substring(lastIndexOf).toLowerCase();
	}

	/**
	 * Validates the file name, unmarshals the envelope, verifies the whole file's signature, then
	 * decrypts the content with the key matching the envelope's certificate. The decrypted text is
	 * unmarshalled into signReq and checked against this build's protocol and platform version
	 * limits.
	 */
	private void ProcessFile(String fileName) throws IllegalArgumentException, StoreNotFoundException, CertNotFoundException, Exception {
		if (fileName == null || fileName.trim().isEmpty()) {
			throw new IllegalArgumentException("Missing FileName argument");
		}
		String ext = getFileExtension(fileName);
		if (ext.length() <= 0) {
			throw new IllegalArgumentException("Invalid FileName argument");
		}
		if (!ext.equalsIgnoreCase(".mdsign")) {
			throw new IllegalArgumentException("Invalid FileName argument");
		}

		// Create JAXB Context
		JAXBContext jc = JAXBContext.newInstance(envelope.Document.class);

		// Create Unmarshaller
		Unmarshaller unmarshaller = jc.createUnmarshaller();

		// Unmarshal xml file
		File xml = new File(fileName);
		envelope.Document reqEnvelope = (envelope.Document) unmarshaller.unmarshal(xml);

		// validate signed document signature
		byte[] bDoc = Files.readAllBytes(Paths.get(fileName));
		Signature sign = new Signature();
		sign.VerifySignature(appStage, bDoc);

		byte[] data = null;
		// Only encrypted envelopes naming a non-empty certificate serial and issuer are accepted;
		// everything else is rejected.
		if (reqEnvelope.isEncrypted()) {
			if (reqEnvelope.getCertificate() != null && reqEnvelope.getCertificate().getSerial() != null && !reqEnvelope.getCertificate().getSerial().equals("") && reqEnvelope.getCertificate().getIssuer() != null && !reqEnvelope.getCertificate().getIssuer().equals("")) {
				Boolean usePrivateKey = true;
				// Method M2 decrypts with usePrivateKey false; M1 or no method uses true.
				if (reqEnvelope.getCertificate().getMethod() != null && reqEnvelope.getCertificate().getMethod().equals("M2")) {
					usePrivateKey = false;
				}

				KeyStoreReader ksReader = new KeyStoreReader();
				ksReader.osType = osType;
				// On macOS storePasswd already holds the value generated in start and only
				// certPasswd is generated here; elsewhere the user is asked for the store
				// password.
				if (osType == Common.OsType.Mac) {
					certPasswd = getPasswd(false);
				} else {
					storePasswd = getPasswd(true);
				}
				storePasswdAssigned = true;
				ksReader.StorePasswd = storePasswd;

				// doPrivileged runs the reader's run method; a null store means the password was
				// wrong or no store exists.
				KeyStore store = AccessController.doPrivileged(ksReader);
				CertFactory cFac = new CertFactory();
				cFac.osType = osType;

				if (store == null) {
					throw new StoreNotFoundException("Error openning certificate store. Invalid password or store not exists. See Java console for details.");
				}

				String certAlias = cFac.FindCert(store, reqEnvelope.getCertificate().getSerial(), reqEnvelope.getCertificate().getIssuer());
				if (certAlias == null) {
					throw new CertNotFoundException("Error finding certificate with serial number " + reqEnvelope.getCertificate().getSerial() + " issued by " + reqEnvelope.getCertificate().getIssuer() + ".");
				}

				sessionCert = cFac.GetPrivateKey(store, certAlias, storePasswd, certPasswd);
				if (sessionCert == null) {
					throw new CertNotFoundException("Error adopting private key for certificate with serial number " + reqEnvelope.getCertificate().getSerial() + " issued by " + reqEnvelope.getCertificate().getIssuer() + ".");
				}

				// decrypt content using private key of HTML communication certificate
				if (reqEnvelope.getCertificate().getMethod() == null || reqEnvelope.getCertificate().getMethod().equals("M1") || reqEnvelope.getCertificate().getMethod().equals("M2")) {
					data = Crypto.Decrypt(sessionCert, reqEnvelope.getContent(), usePrivateKey);
				} else if (reqEnvelope.getCertificate().getMethod().equals("M3")) {
					data = Crypto.DecryptAES(sessionCert, reqEnvelope.getContent());
				} else if (reqEnvelope.getCertificate().getMethod().equals("M4")) {
					// M4 is rejected as not secured properly
					throw new XmlDocumentException("The request for signature is not secured properly! M4 not supported - use M3 instead!");
				}
				Certificate cert = cFac.GetCertificate(store, certAlias, storePasswd);
				if (cert == null) {
					throw new CertNotFoundException("Error adopting certificate with serial number " + reqEnvelope.getCertificate().getSerial() + " issued by " + reqEnvelope.getCertificate().getIssuer() + ".");
				}
			} else {
				throw new XmlDocumentException("The request for signature is not secured properly! Asymetric encryption needed!");
			}
		} else {
			throw new XmlDocumentException("The request for signature is not secured properly!");
		}

		// A second JAXB context, this time for the decrypted signing request rather than the
		// envelope.
		jc = JAXBContext.newInstance(Document.class);

		// Create Unmarshaller
		unmarshaller = jc.createUnmarshaller();

		// Unmarshal xml file
		String decoded = new String(data, "UTF-8");
		// Keeps only the text from the XML declaration to the closing </Document> tag, so bytes
		// around the XML are not parsed; a declaration already at index 0 is left untouched.
		int idx = decoded.indexOf("<?xml version=");
		if (idx > 0) {
			decoded = decoded.substring(idx);
		}
		idx = decoded.indexOf("</Document>");
		if (idx > 0) {
			decoded = decoded.substring(0, idx + "</Document>".length());
		}

		InputStream is = new ByteArrayInputStream(decoded.getBytes("UTF-8"));
		signReq = (Document) unmarshaller.unmarshal(is);

		// For example a request of version 11 is refused by this build's protocolVersion of 10.
		if (signReq.getVersion() > protocolVersion) {
			throw new XmlDocumentException("Potrebna je nadgradnja komponente. Postopek nadgradnje je opisan v navodilih za namestitev podpisne komponente.");
		}

		// The minimum app version defaults to 1 and is read per platform; with minVer 1, a request
		// asking for 2 is refused.
		int verApp = 1; // 1 - za ux and osx
		if (osType == Common.OsType.Mac) {
			if (signReq.getMinMacVer() != null) {
				verApp = signReq.getMinMacVer();
			}
			if (verApp > minVer) {
				throw new XmlDocumentException("Potrebna je nadgradnja komponente. Postopek nadgradnje je opisan v navodilih za namestitev podpisne komponente.");
			}
		} else {
			if (signReq.getMinUxVer() != null) {
				verApp = signReq.getMinUxVer();
			}
			if (verApp > minVer) {
				throw new XmlDocumentException("Potrebna je nadgradnja komponente. Postopek nadgradnje je opisan v navodilih za namestitev podpisne komponente.");
			}
		}
	}

	/**
	 * Sends the cookie as "name=value" and, when useCert is true, puts sessionCert into a new
	 * in-memory key store under alias "tmp" protected by storePasswd, so HttpsClient can present
	 * it for client authentication. Needs signReq's cookie when useCookie is true and sessionCert
	 * when useCert is true.
	 */
	private byte[] DownloadData(String urlString, Boolean useCert, Boolean useCookie) throws Exception {
		String cookie = null;
		if (useCookie) {
			cookie = signReq.getCookie().getName() + "=" + signReq.getCookie().getValue();
		}

		KeyStore tmpStore = null;
		if (useCert) {
			tmpStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null) initialises an empty store; setEntry fails on a store that was never
			// loaded.
			tmpStore.load(null);
			KeyStore.ProtectionParameter protectionParameter = new KeyStore.PasswordProtection(storePasswd);
			tmpStore.setEntry("tmp", sessionCert, protectionParameter);
		}

		HttpsClient client = new HttpsClient();
		client.appStage = appStage;
		client.sslKeyStore = tmpStore;
		client.keyPassword = storePasswd;
		return client.Post(urlString, useCookie, cookie, useCert);
	}

	/**
	 * Same cookie and client-certificate setup as DownloadData, then posts the data and OTP. A
	 * reply "0=Saved" shows Saved as information, "1=Denied" shows Denied as an error, an empty
	 * reply shows nothing, and any other reply throws HttpRequestException.
	 */
	private void UploadData(String urlString, Boolean useCert, Boolean useCookie, byte[] data, String otp) throws Exception {
		String cookie = null;
		if (useCookie) {
			cookie = signReq.getCookie().getName() + "=" + signReq.getCookie().getValue();
		}

		KeyStore tmpStore = null;
		if (useCert) {
			tmpStore = KeyStore.getInstance(KeyStore.getDefaultType());
			tmpStore.load(null);
			KeyStore.ProtectionParameter protectionParameter = new KeyStore.PasswordProtection(storePasswd);
			tmpStore.setEntry("tmp", sessionCert, protectionParameter);
		}

		HttpsClient client = new HttpsClient();
		client.sslKeyStore = tmpStore;
		client.keyPassword = storePasswd;
		client.appStage = appStage;

		byte[] resp = client.UploadFile(urlString, useCookie, cookie, useCert, data, otp);

		String response = "";
		// An empty reply keeps response empty, so the status stays OK and no dialog appears.
		if (resp.length > 0) {
			response = new String(resp, "UTF-8");
		}
		String retStatus = "OK";

		// response is "0=" followed by an info message or "1=" followed by an error message
		if (!response.isEmpty()) {
			if (response.length() < 2) {
				throw new HttpRequestException("Returned error string not suppoerted: " + response);
			} else if (response.substring(0, 2).equals("0=")) {
				retStatus = "INFO";
			} else if (response.substring(0, 2).equals("1=")) {
				retStatus = "ERROR";
			} else {
				throw new HttpRequestException("Returned error string not suppoerted: " + response);
			}
			response = response.substring(2);
		}

		if (retStatus.equals("INFO")) {
			DlgMessage.ShowMessageDialog(appStage, response, false);
		} else if (retStatus.equals("ERROR")) {
			DlgMessage.ShowMessageDialog(appStage, response, true);
		}
	}

	/**
	 * The first argument is the request file path; on macOS start replaces it. launch returns only
	 * after the application has exited.
	 */
	public static void main(String[] args) {
		if (args.length > 0) {
			FileName = args[0];
		}
		launch(args);
	}

}
