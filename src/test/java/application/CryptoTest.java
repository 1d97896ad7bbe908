/*
 * Calls the store, certificate lookup, decryption and password helpers directly, without launching
 * Main, on request files fetched from the portal that MainDriver starts. envelope unmarshals a
 * fetched file. store opens the key store under the user.home that MainDriver sets. key joins the
 * two to find the private key for the certificate an envelope names.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.KeyStore;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

import signature.CertFactory;
import signature.Common;
import signature.Crypto;
import signature.EncryptedPasswd;
import signature.KeyStoreReader;
import signature.XmlDocumentException;

/** Store, certificate, decryption and password branches, below the windows. */
class CryptoTest extends MainDriver {

	static envelope.Document envelope(String query) throws Exception {
		return (envelope.Document) JAXBContext.newInstance(envelope.Document.class).createUnmarshaller().unmarshal(request(query).toFile());
	}

	static KeyStore store(String password) {
		KeyStoreReader reader = new KeyStoreReader();
		reader.osType = Common.OsType.Unix;
		reader.StorePasswd = password.toCharArray();
		// The reader catches any load failure and returns null, which the wrong-password test
		// relies on.
		return AccessController.doPrivileged(reader);
	}

	static KeyStore.PrivateKeyEntry key(envelope.Document env) throws Exception {
		CertFactory cFac = new CertFactory();
		KeyStore store = store(PASS);
		// FindCert matches the envelope's serial and issuer to an alias; PASS goes as the third
		// GetPrivateKey argument with null fourth, the reverse of the Mac test.
		return cFac.GetPrivateKey(store, cFac.FindCert(store, env.getCertificate().getSerial(), env.getCertificate().getIssuer()), PASS.toCharArray(), null);
	}

	@Test
	void decryptsM1AndM3RefusesM2() throws Exception {
		envelope.Document m1 = envelope("method=M1");
		String plain = new String(Crypto.Decrypt(key(m1), m1.getContent(), true), StandardCharsets.UTF_8);
		assertTrue(plain.contains("<?xml version=") && plain.contains("</Document>"), plain);
		envelope.Document m3 = envelope("method=M3");
		assertTrue(new String(Crypto.DecryptAES(key(m3), m3.getContent()), StandardCharsets.UTF_8).startsWith("<?xml version="));
		envelope.Document m2 = envelope("method=M2");
		assertTrue(assertThrows(XmlDocumentException.class, () -> Crypto.Decrypt(key(m2), m2.getContent(), false)).getMessage()
				.startsWith("Decryption method not supported!"));
	}

	/** A key from another certificate or damaged cipher data is an error, not garbage or null. */
	@Test
	void failedDecryptionIsAnError() throws Exception {
		// user2 holds a real private key, but not the one whose certificate the portal encrypted
		// the request for.
		KeyStore.PrivateKeyEntry other = new CertFactory().GetPrivateKey(store(PASS), "user2", PASS.toCharArray(), null);
		envelope.Document m1 = envelope("method=M1");
		assertTrue(assertThrows(XmlDocumentException.class, () -> Crypto.Decrypt(other, m1.getContent(), true)).getMessage()
				.startsWith("Error decrypting file. Error :"));
		envelope.Document m3 = envelope("method=M3");
		assertTrue(assertThrows(XmlDocumentException.class, () -> Crypto.DecryptAES(other, m3.getContent())).getMessage()
				.startsWith("Error decrypting file. Error :"));
		// Greedy (?s).* reaches the last CipherValue, the data cipher text, and swaps its Base64
		// for a short one, so the XML still parses but decryption fails.
		byte[] cut = new String(m1.getContent(), StandardCharsets.UTF_8).replaceFirst("(?s)(.*<CipherValue>)[^<]*", "$1AAAAAAAAAA==")
				.getBytes(StandardCharsets.UTF_8);
		assertThrows(XmlDocumentException.class, () -> Crypto.Decrypt(key(m1), cut, true));
	}

	@Test
	void wrongPasswordOrUnknownCertificateFindsNothing() throws Exception {
		assertNull(store("wrong"));
		envelope.Document env = envelope("method=M1");
		// Serial and issuer must both match: an unknown serial, or the right serial under another
		// issuer, gives a null alias.
		assertNull(new CertFactory().FindCert(store(PASS), "ABCDEF", env.getCertificate().getIssuer()));
		assertNull(new CertFactory().FindCert(store(PASS), env.getCertificate().getSerial(), "CN=Other CA"));
	}

	/** On Mac only key entries count and the private key opens with the key password. */
	@Test
	void macBranchUsesKeyEntriesAndKeyPassword() throws Exception {
		envelope.Document env = envelope("method=M1");
		KeyStore store = store(PASS);
		CertFactory unix = new CertFactory();
		// The alias is first found with osType left as constructed, then the same certificate is
		// added again as a certificate-only entry.
		String alias = unix.FindCert(store, env.getCertificate().getSerial(), env.getCertificate().getIssuer());
		store.setCertificateEntry("a-trusted-copy", store.getCertificate(alias));
		CertFactory mac = new CertFactory();
		mac.osType = Common.OsType.Mac;
		// With two aliases holding one certificate, the Mac lookup must still return the key
		// entry's alias.
		assertEquals(alias, mac.FindCert(store, env.getCertificate().getSerial(), env.getCertificate().getIssuer()));
		// Here the third argument is null and PASS goes fourth, the reverse of key above.
		assertEquals(store.getCertificate(alias), mac.GetPrivateKey(store, alias, null, PASS.toCharArray()).getCertificate());
	}

	@Test
	void passwordRoundTripZeroesInput() throws Exception {
		char[] passwd = "store secret".toCharArray();
		// EncryptPassword must overwrite the caller's array with zero chars.
		EncryptedPasswd enc = Crypto.EncryptPassword(passwd);
		assertArrayEquals(new char[passwd.length], passwd);
		assertArrayEquals("store secret".toCharArray(), Crypto.DecryptPassword(enc));
		assertArrayEquals("geslo čšž".toCharArray(), Crypto.DecryptPassword(Crypto.EncryptPassword("geslo čšž".toCharArray())));
	}
}
