/*
 * Hands the XML signature validator the public key from the first KeyValue in KeyInfo whose key
 * algorithm fits the signature method URI. Other KeyInfo items, and KeyValues whose key can not be
 * read, are skipped. A missing KeyInfo, or no fitting key, throws KeySelectorException.
 */
package signature;

import java.security.Key;
import java.security.PublicKey;

import javafx.stage.Stage;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;

/**
 * Gives the public key carried in the KeyValue of the signature's KeyInfo.
 */
public class KeyValueKeySelector extends KeySelector {

	public Stage appStage;

	@Override
	public KeySelectorResult select(KeyInfo keyInfo, KeySelector.Purpose purpose, AlgorithmMethod method, XMLCryptoContext context) throws KeySelectorException {
		if (keyInfo == null) {
			throw new KeySelectorException("Signature has no KeyInfo!");
		}
		// The cast needs a SignatureMethod; lowercasing lets the contains tests below match a URI
		// written in any case.
		String algURI = ((SignatureMethod) method).getAlgorithm().toLowerCase();
		for (Object info : keyInfo.getContent()) {
			if (!(info instanceof KeyValue)) {
				continue;
			}
			final PublicKey key;
			try {
				key = ((KeyValue) info).getPublicKey();
			} catch (Exception ex) {
				continue;
			}
			String keyAlg = key.getAlgorithm().toLowerCase();
			// For example, a URI ending in #rsa-sha256 fits an RSA key, while an EC key needs
			// ecdsa in the URI.
			if ((keyAlg.equals("rsa") && algURI.contains("rsa")) || (keyAlg.equals("dsa") && algURI.contains("dsa")) || (keyAlg.equals("ec") && algURI.contains("ecdsa"))) {
				return new KeySelectorResult() {
					public Key getKey() {
						return key;
					}
				};
			}
		}
		throw new KeySelectorException("No KeyValue matching the signature method found!");
	}
}
