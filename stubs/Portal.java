/*
 * Stand-in for the signing portal, which can't be had here. A small HTTPS server (JDK only, run
 * as `java stubs/Portal.java <keys folder> [port] [store password]`, keys from stubs/keys.sh):
 * - GET /request?... issues a request file (*.mdsign) for the first user certificate: the sign
 *   request, encrypted (M1: RSA + 3DES, M3: RSA + AES), wrapped in the envelope and signed with
 *   the portal's key (KeyValue in KeyInfo). The query picks the branches, see Request() below;
 * - GET /doc/<id>, /xslt/<id>, /view/<id> serve the document, its XSLT and a generic view,
 *   checking the cookie and, where the request asks for it, the TLS client certificate;
 * - POST /upload/<id> checks cookie, otp header, client certificate and every XML signature
 *   (certificate issued by the test CA), keeps the file in <keys folder>/uploads and answers
 *   "0=..." or "1=<reason>".
 * The OTP of each request is printed on the console in place of a text message.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Portal {

	static final String REQ_NS = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd";
	static final String ENV_NS = "http://www.mojdenar.si/xsd/signature/2013/10/Envelope.xsd";
	static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";
	static final String[] CERT_NODES = { "CertSerial", "CertIssuer", "CertName", "CertSubject", "CertValidFrom", "CertValidTo", "CertBase64" };

	static Path dir;
	static int port;
	static X509Certificate caCert;
	static X509Certificate userCert;
	static KeyStore.PrivateKeyEntry signKey;
	static final SecureRandom random = new SecureRandom();
	static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	static class Session {
		Map<String, String> query;
		String cookie;
		String otp;
		boolean access;
		byte[] doc;
	}

	public static void main(String[] args) throws Exception {
		dir = Paths.get(args[0]);
		port = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
		char[] pass = (args.length > 2 ? args[2] : "changeit").toCharArray();
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		caCert = (X509Certificate) cf.generateCertificate(Files.newInputStream(dir.resolve("ca.cer")));
		userCert = (X509Certificate) cf.generateCertificate(Files.newInputStream(dir.resolve("user1.cer")));
		KeyStore sign = Load(dir.resolve("sign.p12"), pass);
		signKey = (KeyStore.PrivateKeyEntry) sign.getEntry("sign", new KeyStore.PasswordProtection(pass));

		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(Load(dir.resolve("tls.p12"), pass), pass);
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("ca", caCert);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), random);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			public void configure(HttpsParameters params) {
				// client certificates issued by the test CA are asked for, not required
				javax.net.ssl.SSLParameters p = getSSLContext().getDefaultSSLParameters();
				p.setWantClientAuth(true);
				params.setSSLParameters(p);
			}
		});
		server.createContext("/", Portal::Handle);
		server.start();
		port = server.getAddress().getPort();
		System.out.println("Portal listening on https://localhost:" + port + "/");
	}

	static KeyStore Load(Path file, char[] pass) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file.toFile())) {
			ks.load(in, pass);
		}
		return ks;
	}

	static void Handle(HttpExchange ex) {
		try {
			String[] path = ex.getRequestURI().getPath().split("/");
			String what = path.length > 1 ? path[1] : "";
			Session s = path.length > 2 ? sessions.get(path[2]) : null;
			if (what.equals("request")) {
				Request(ex, Query(ex.getRequestURI().getRawQuery()));
			} else if (s == null) {
				Send(ex, 404, "text/plain", "Not found: " + ex.getRequestURI().getPath());
			} else if (!ClientCertOk(ex, s)) {
				Send(ex, 200, "text/plain", "<error>Access needs the client certificate of the request</error>");
			} else if (what.equals("doc")) {
				if (!CookieOk(ex, s)) {
					Send(ex, 200, "text/xml", "<error>Invalid or missing session cookie</error>");
				} else {
					Send(ex, 200, "text/xml", new String(s.doc, StandardCharsets.UTF_8));
				}
			} else if (what.equals("xslt")) {
				Send(ex, 200, "text/xml", Xslt());
			} else if (what.equals("view")) {
				Send(ex, 200, "text/html", "<html><body><h2>Generic visualization</h2><p>Document of request " + path[2] + ", "
						+ s.doc.length + " bytes, for " + userCert.getSubjectX500Principal().getName() + "</p></body></html>");
			} else if (what.equals("upload")) {
				Send(ex, 200, "text/plain", Upload(ex, s, path[2], ex.getRequestBody().readAllBytes()));
			} else {
				Send(ex, 404, "text/plain", "Not found: " + ex.getRequestURI().getPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Send(ex, 500, "text/plain", e.toString());
			} catch (Exception e2) {
			}
		}
	}

	static Map<String, String> Query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	static void Send(HttpExchange ex, int code, String type, String body) throws Exception {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	static boolean CookieOk(HttpExchange ex, Session s) {
		return s.cookie == null || s.cookie.equals(ex.getRequestHeaders().getFirst("Cookie"));
	}

	static boolean ClientCertOk(HttpExchange ex, Session s) {
		if (!s.access) {
			return true;
		}
		try {
			Certificate[] peer = ((HttpsExchange) ex).getSSLSession().getPeerCertificates();
			return peer.length > 0 && peer[0].equals(userCert);
		} catch (Exception e) {
			return false;
		}
	}

	static String Hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}

	/**
	 * Query parameters (first value is the default):
	 * method=M1|M2|M3|M4|none, envelope=signed|unsigned|tampered, signature=Enveloped|Detached|ESlogXAdES|none,
	 * hash=SHA-256|SHA-1|<other, unsupported>, cert=envelope|dialog, view=xslt|generic|failing|nostyle|plain,
	 * otp=masked|plain|none, cookie=yes|no|wrong, access=no|yes, certchange=no|yes, host=localhost|other,
	 * scheme=https|http, files=1|2, version=10, pdf=no|yes, upload=upload|xslt (where the upload goes).
	 */
	static void Request(HttpExchange ex, Map<String, String> q) throws Exception {
		String id = UUID.randomUUID().toString();
		Session s = new Session();
		s.query = q;
		s.access = q.getOrDefault("access", "no").equals("yes");
		String host = q.getOrDefault("host", "localhost").equals("other") ? InetAddress.getLoopbackAddress().getHostAddress() : "localhost";
		String base = q.getOrDefault("scheme", "https") + "://" + host + ":" + port;
		boolean certChange = q.getOrDefault("certchange", "no").equals("yes");
		String view = q.getOrDefault("view", "xslt");

		// the document to sign
		StringBuilder doc = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		if (view.equals("xslt") || view.equals("failing")) {
			doc.append("<?xml-stylesheet type=\"text/xsl\" href=\"" + base + (view.equals("xslt") ? "/xslt/" : "/missing/") + id + "\"?>");
		}
		doc.append("<Dokument><Racun Id=\"data\"><Stevilka>" + (1000 + random.nextInt(9000)) + "/2026</Stevilka><Znesek>"
				+ (10 + random.nextInt(990)) + ".00 EUR</Znesek><Prejemnik>" + userCert.getSubjectX500Principal().getName() + "</Prejemnik></Racun>");
		doc.append("<Priloga Id=\"att\">Pogoji poslovanja, izdaja " + id.substring(0, 8) + "</Priloga>");
		if (certChange) {
			doc.append("<Certifikat>");
			for (String n : CERT_NODES) {
				doc.append("<" + n + "/>");
			}
			doc.append("</Certifikat>");
		}
		doc.append("<Podpisi/></Dokument>");
		s.doc = doc.toString().getBytes(StandardCharsets.UTF_8);

		// the sign request, as signreq.Document reads it
		String access = Boolean.toString(s.access);
		StringBuilder r = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Document xmlns:r=\"" + REQ_NS + "\">");
		r.append(El("Version", q.getOrDefault("version", "10")));
		r.append("<r:Files2Sign>" + El("UseCertInEnvelope4Access", access));
		String upload = base + "/" + q.getOrDefault("upload", "upload") + "/" + id;
		for (int i = 0; i < Integer.parseInt(q.getOrDefault("files", "1")); i++) {
			r.append("<r:Files>" + El("DownloadURL", base + "/doc/" + id) + El("UploadURL", upload) + "</r:Files>");
		}
		r.append("</r:Files2Sign>");
		String cookie = q.getOrDefault("cookie", "yes");
		if (!cookie.equals("no")) {
			String value = UUID.randomUUID().toString();
			s.cookie = "MDSESSION=" + value;
			r.append("<r:Cookie>" + El("Name", "MDSESSION") + El("Value", cookie.equals("wrong") ? "x" + value : value) + "</r:Cookie>");
		}
		r.append("<r:Transform>" + El("Enable", Boolean.toString(!view.equals("plain"))) + El("UseCertInEnvelope4Access", access));
		if (view.equals("generic")) {
			r.append(El("UseGenericVisualizationFromURL", base + "/view/" + id));
		}
		r.append("</r:Transform>");
		String type = q.getOrDefault("signature", "Enveloped");
		if (!type.equals("none")) {
			String hash = q.getOrDefault("hash", "SHA-256");
			String digest = hash.equals("SHA-256") ? DigestMethod.SHA256 : hash.equals("SHA-1") ? DigestMethod.SHA1 : "http://www.w3.org/2001/04/xmldsig-more#" + hash.toLowerCase();
			String sigMethod = hash.equals("SHA-256") ? SignatureMethod.RSA_SHA256 : hash.equals("SHA-1") ? SignatureMethod.RSA_SHA1 : "http://www.w3.org/2001/04/xmldsig-more#rsa-" + hash.toLowerCase();
			r.append("<r:Signature>" + El("CertificateSearchOption", q.getOrDefault("cert", "envelope").equals("envelope") ? "UseCertInEnvelope" : "SelectCertificate"));
			r.append(El("SignatureType", type));
			if (type.equals("Detached")) {
				r.append("<r:DetachedSignature>" + El("AppendSignature2NodeName", "Podpisi") + "<r:References>" + El("Reference", "data")
						+ "</r:References><r:References>" + El("Reference", "att") + "</r:References></r:DetachedSignature>");
			}
			r.append(El("SignatureMethod", sigMethod) + El("DigestMethod", digest) + "</r:Signature>");
		}
		if (q.getOrDefault("pdf", "no").equals("yes")) {
			r.append("<r:SignaturePDF>" + El("Visible", "true") + El("Page", "1") + "</r:SignaturePDF>");
		}
		String otp = q.getOrDefault("otp", "masked");
		if (!otp.equals("none")) {
			s.otp = String.format("%08d", random.nextInt(100000000));
			String signHash = Hex(MessageDigest.getInstance("SHA-256").digest(s.doc)).substring(0, 8);
			r.append("<r:OTP>" + El("DisplayText", "Enter the one time password sent to you") + El("Signing", "true") + El("Length", "8")
					+ El("Style", "") + El("PasswordProtected", Boolean.toString(otp.equals("masked"))) + El("SignHash", signHash) + "</r:OTP>");
			System.out.println("OTP for request " + id + ": " + s.otp);
		}
		if (certChange) {
			r.append("<r:CertificateChangeRequest>" + El("SerialStrNode", CERT_NODES[0]) + El("IssuerStrNode", CERT_NODES[1]) + El("SubjectStrNode", CERT_NODES[3])
					+ El("NameStrNode", CERT_NODES[2]) + El("ValidFromDateNode", CERT_NODES[4]) + El("ValidToDateNode", CERT_NODES[5])
					+ El("PublicKeyBase64StrNode", CERT_NODES[6]) + "</r:CertificateChangeRequest>");
		}
		r.append("</Document>");
		sessions.put(id, s);

		// encrypted for the user certificate, in the envelope, signed
		String method = q.getOrDefault("method", "M1");
		byte[] plain = r.toString().getBytes(StandardCharsets.UTF_8);
		StringBuilder env = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Document xmlns:e=\"" + ENV_NS + "\">");
		if (method.equals("none")) {
			env.append("<e:Encrypted>false</e:Encrypted><e:Content>" + Base64.getEncoder().encodeToString(plain) + "</e:Content>");
		} else {
			env.append("<e:Encrypted>true</e:Encrypted><e:Certificate><e:Serial>" + userCert.getSerialNumber().toString(16).toUpperCase() + "</e:Serial><e:Issuer>"
					+ Esc(userCert.getIssuerDN().toString()) + "</e:Issuer><e:Method>" + method + "</e:Method></e:Certificate><e:Content>"
					+ Base64.getEncoder().encodeToString(Encrypt(plain, method.equals("M3"))) + "</e:Content>");
		}
		env.append("</Document>");
		String envelope = q.getOrDefault("envelope", "signed");
		String file = envelope.equals("unsigned") ? env.toString() : SignEnvelope(env.toString());
		if (envelope.equals("tampered")) {
			file = file.replace("<e:Encrypted>", "<e:Encrypted> ");
		}
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"request-" + id + ".mdsign\"");
		Send(ex, 200, "application/octet-stream", file);
	}

	static String El(String name, String value) {
		return "<r:" + name + ">" + Esc(value) + "</r:" + name + ">";
	}

	static String Esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String CipherXml(byte[] value) {
		return "<CipherData><CipherValue>" + Base64.getEncoder().encodeToString(value) + "</CipherValue></CipherData>";
	}

	/**
	 * XML Encryption of the request: M1 a 3DES-CBC key, the IV before the cipher text; M3 AES-CBC
	 * with key and IV each in their own EncryptedKey. Keys are encrypted with the user's RSA key.
	 */
	static byte[] Encrypt(byte[] plain, boolean aes) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, userCert.getPublicKey());
		byte[] key = new byte[aes ? 32 : 24];
		byte[] iv = new byte[aes ? 16 : 8];
		random.nextBytes(key);
		random.nextBytes(iv);
		Cipher c = Cipher.getInstance(aes ? "AES/CBC/PKCS5Padding" : "DESede/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, aes ? "AES" : "DESede"), new IvParameterSpec(iv));
		byte[] enc = c.doFinal(plain);
		StringBuilder x = new StringBuilder("<EncryptedData Type=\"http://www.w3.org/2001/04/xmlenc#Element\" xmlns=\"http://www.w3.org/2001/04/xmlenc#\">");
		x.append("<EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#" + (aes ? "aes256-cbc" : "tripledes-cbc") + "\"/><KeyInfo>");
		x.append("<EncryptedKey><EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#rsa-1_5\"/>" + CipherXml(rsa.doFinal(key)) + "</EncryptedKey>");
		if (aes) {
			x.append("<EncryptedKey><EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#rsa-1_5\"/>" + CipherXml(rsa.doFinal(iv)) + "</EncryptedKey>");
		} else {
			byte[] withIv = new byte[iv.length + enc.length];
			System.arraycopy(iv, 0, withIv, 0, iv.length);
			System.arraycopy(enc, 0, withIv, iv.length, enc.length);
			enc = withIv;
		}
		x.append("</KeyInfo>" + CipherXml(enc) + "</EncryptedData>");
		return x.toString().getBytes(StandardCharsets.UTF_8);
	}

	static Document Parse(byte[] xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	static String Serialize(Document doc) throws Exception {
		StringWriter w = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
		return w.toString();
	}

	/** Enveloped XML-DSig over the whole file, with the portal's public key in KeyInfo/KeyValue. */
	static String SignEnvelope(String xml) throws Exception {
		Document doc = Parse(xml.getBytes(StandardCharsets.UTF_8));
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
				Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
		SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(ref));
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		KeyInfo ki = kif.newKeyInfo(Collections.singletonList(kif.newKeyValue(signKey.getCertificate().getPublicKey())));
		fac.newXMLSignature(si, ki).sign(new DOMSignContext(signKey.getPrivateKey(), doc.getDocumentElement()));
		return Serialize(doc);
	}

	/** Takes the certificate from the signature's KeyInfo; only one that the test CA issued. */
	static class CaKeySelector extends KeySelector {
		X509Certificate cert;

		public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context) throws KeySelectorException {
			if (keyInfo != null) {
				for (Object o : keyInfo.getContent()) {
					if (o instanceof X509Data) {
						for (Object c : ((X509Data) o).getContent()) {
							if (c instanceof X509Certificate) {
								try {
									((X509Certificate) c).verify(caCert.getPublicKey());
									((X509Certificate) c).checkValidity();
								} catch (Exception e) {
									throw new KeySelectorException("certificate not issued by the test CA: " + ((X509Certificate) c).getSubjectX500Principal());
								}
								cert = (X509Certificate) c;
								final Key key = cert.getPublicKey();
								return () -> key;
							}
						}
					}
				}
			}
			throw new KeySelectorException("no X509 certificate in KeyInfo");
		}
	}

	static String Upload(HttpExchange ex, Session s, String id, byte[] body) throws Exception {
		if (!CookieOk(ex, s)) {
			return "1=Invalid or missing session cookie";
		}
		if (s.otp != null) {
			String header = ex.getRequestHeaders().getFirst("otp");
			String sent = header == null ? null : new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8);
			if (!s.otp.equals(sent)) {
				return "1=Wrong one time password";
			}
		}
		Files.createDirectories(dir.resolve("uploads"));
		Files.write(dir.resolve("uploads").resolve(id + ".xml"), body);
		Document doc = Parse(body);
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (e.hasAttribute("Id")) {
				e.setIdAttribute("Id", true);
			}
		}
		NodeList sigs = doc.getElementsByTagNameNS(DSIG_NS, "Signature");
		if (sigs.getLength() == 0) {
			return "1=The document holds no XML signature";
		}
		String signer = null;
		for (int i = 0; i < sigs.getLength(); i++) {
			CaKeySelector sel = new CaKeySelector();
			DOMValidateContext ctx = new DOMValidateContext(sel, sigs.item(i));
			// the program offers SHA-1 too, which the JDK's secure validation refuses
			ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
			try {
				XMLSignature sig = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
				if (!sig.validate(ctx)) {
					return "1=Signature " + (i + 1) + " is not valid";
				}
			} catch (Exception e) {
				return "1=Signature " + (i + 1) + " can not be validated: " + e.getMessage();
			}
			signer = sel.cert.getSubjectX500Principal().getName();
		}
		if (s.query.getOrDefault("certchange", "no").equals("yes")) {
			String problem = CheckCertChange(doc);
			if (problem != null) {
				return "1=" + problem;
			}
		}
		return "0=Document signed by " + signer + " received, thank you.";
	}

	static String Text(Document doc, String name) {
		NodeList nl = doc.getElementsByTagName(name);
		return nl.getLength() > 0 ? nl.item(0).getTextContent() : "";
	}

	/** The certificate change nodes must agree with the certificate they carry. */
	static String CheckCertChange(Document doc) throws Exception {
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(Text(doc, "CertBase64"))));
		cert.verify(caCert.getPublicKey());
		String subject = cert.getSubjectX500Principal().getName();
		String cn = subject.substring(subject.indexOf("CN=") + 3).split(",")[0];
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String[] expected = { cert.getSerialNumber().toString(16).toUpperCase(), cert.getIssuerDN().getName(), cn, cert.getSubjectDN().getName(),
				day.format(cert.getNotBefore()), day.format(cert.getNotAfter()) };
		for (int i = 0; i < expected.length; i++) {
			if (!expected[i].equals(Text(doc, CERT_NODES[i]))) {
				return "Certificate change: " + CERT_NODES[i] + " is '" + Text(doc, CERT_NODES[i]) + "', expected '" + expected[i] + "'";
			}
		}
		return null;
	}

	static String Xslt() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:output method=\"html\"/><xsl:template match=\"/\"><html><body><h2>Racun <xsl:value-of select=\"//Racun/Stevilka\"/></h2>"
				+ "<p>Znesek: <xsl:value-of select=\"//Racun/Znesek\"/></p><p>Prejemnik: <xsl:value-of select=\"//Racun/Prejemnik\"/></p>"
				+ "<p>Priloga: <xsl:value-of select=\"//Priloga\"/></p></body></html></xsl:template></xsl:stylesheet>";
	}
}
