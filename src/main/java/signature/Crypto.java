/*
 * Decrypts XML EncryptedData documents whose symmetric key is wrapped with RSA and is unwrapped
 * with the private key of a KeyStore entry. The key then drives Triple DES in Decrypt, or AES-CBC
 * with an RSA-wrapped IV in DecryptAES. It also keeps passwords encrypted in memory:
 * EncryptPassword turns a char array into an EncryptedPasswd under a new random AES key, and
 * DecryptPassword reverses that. Parse errors escape unchanged, while failures during the document
 * walk become XmlDocumentException.
 */
package signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Crypto {

	private byte[] salt;
	

	/**
	 * Only the private-key route is supported: true delegates to the Triple DES Decrypt, false
	 * throws XmlDocumentException, and null fails when unboxed.
	 */
	public static byte[] Decrypt(KeyStore.PrivateKeyEntry cert, byte[] encData, Boolean usePrivateKey) throws Exception {

		if (usePrivateKey == true) {
			return Decrypt(cert, encData);
		}
		else {
			throw new XmlDocumentException("Decryption method not supported! Use another ecryption method for MdSigJava implementation!");
		}
	}
	
	private byte[] GetSec(KeyStore.PrivateKeyEntry cert) throws Exception {
		X509Certificate x509 = (X509Certificate)cert.getCertificate();
		String iv= CertFactory.getThumbPrint(x509);
		if (iv.length() > 8) {
			iv = iv.substring(0, 8);
		}

        salt = iv.getBytes("UTF-8");
        
		//Get public key
		byte[] pk = x509.getPublicKey().getEncoded();
	
		//set 32 bytes
		byte[] retArr = new byte[32]; // 256 bits
		int lenPk = pk.length;
		for (int i=0; i<32; i++){
			if (i<lenPk){
				retArr[i] = pk[i];
			}
			else 
				retArr[i] = 0;
		}
		
		return retArr;
		
		
	}

	/**
	 * Expects the first EncryptedData to hold a KeyInfo whose first child node is an element
	 * carrying the wrapped key in CipherValue; whitespace before that child makes the cast fail
	 * and yields the malformed-node error.
	 */
	public static byte[] Decrypt(KeyStore.PrivateKeyEntry cert, byte[] encData) throws Exception {
		byte[] ret = null;

		// Namespace awareness, validation, DTD loading and external entities are all off, so tags
		// are matched by their literal names and a prefixed element such as xenc:EncryptedData is
		// not found.
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory
				.newInstance();
		 dbFactory.setNamespaceAware(false);
		 dbFactory.setValidating(false);
		 dbFactory.setFeature("http://xml.org/sax/features/namespaces", false);
		 dbFactory.setFeature("http://xml.org/sax/features/validation", false);
		 dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
		 dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		 dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		 dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		InputStream is = new ByteArrayInputStream(encData);
		// Parsing sits outside the try, so malformed XML throws the parser's own exception rather
		// than XmlDocumentException.
		Document doc = dBuilder.parse(is);

		try {
			// ======= get and decrypt symmetric action key
			// ========================
			NodeList nlEncryptedData = doc
					.getElementsByTagName("EncryptedData");

			Element elEncryptedData = (Element) nlEncryptedData.item(0);
			Element elKeyInfo = (Element) elEncryptedData.getElementsByTagName(
					"KeyInfo").item(0);
			Element elKeyInfo_KeyInfo = (Element) elKeyInfo.getChildNodes()
					.item(0);

			Node nodeEncKey = elKeyInfo_KeyInfo.getElementsByTagName(
					"CipherValue").item(0);

			String valKey = nodeEncKey.getTextContent();
			byte[] bKey = Base64.getDecoder().decode(valKey);

			// decrypt

			try {
				Cipher rsa = Cipher.getInstance("RSA");
				rsa.init(Cipher.DECRYPT_MODE, cert.getPrivateKey());
				bKey = rsa.doFinal(bKey);

				
			} catch (Exception e) {
				e.printStackTrace();
				throw new XmlDocumentException("Error decrypting file. Error :" + e.getMessage());
			}

			// ======= get and decrypt ciphered data ========================
			Node nodeEncData;
			

			// getElementsByTagName lists descendants in document order, so the CipherData inside
			// KeyInfo is index 0 and the data's CipherData is expected at index 1.
			Element elKeyCipherData = (Element) elEncryptedData
					.getElementsByTagName("CipherData").item(1);
			nodeEncData = elKeyCipherData.getChildNodes().item(0);

			String valData = nodeEncData.getTextContent();
			byte[] bData = Base64.getDecoder().decode(valData);

			
			try {
				// The unwrapped bytes must form a Triple DES key of at least 24 bytes, and the
				// ciphertext length must be a multiple of 8; with NoPadding, any padding bytes the
				// sender added stay in the returned plaintext.
				KeySpec keySpec = new DESedeKeySpec(bKey);
				SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("TripleDES");
				Cipher des = Cipher.getInstance("TripleDES/CBC/NoPadding");
				SecretKey key = secretKeyFactory.generateSecret(keySpec);
				IvParameterSpec iv = new IvParameterSpec(new byte[8]);
				des.init(Cipher.DECRYPT_MODE, key, iv);
				ret = des.doFinal(bData);

			} catch (Exception e) {
				e.printStackTrace();
				throw new XmlDocumentException("Error decrypting file. Error :" + e.getMessage());
			}

		} catch (XmlDocumentException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new XmlDocumentException(
					"Error decrypting file. <EncryptedData> node is not well formated.");

		}

		return ret;

	}

	
	//support AES encryption
	public static byte[] DecryptAES(KeyStore.PrivateKeyEntry cert, byte[] encData) throws Exception {
		byte[] ret = null;
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory
				.newInstance();
		 dbFactory.setNamespaceAware(false);
		 dbFactory.setValidating(false);
		 dbFactory.setFeature("http://xml.org/sax/features/namespaces", false);
		 dbFactory.setFeature("http://xml.org/sax/features/validation", false);
		 dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
		 dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		 dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		 dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		
		InputStream is = new ByteArrayInputStream(encData);
		Document doc = dBuilder.parse(is);

		try {
			// ======= get and decrypt symmetric action key
			// ========================
			NodeList nlEncryptedData = doc
					.getElementsByTagName("EncryptedData");

		
			Element elEncryptedData = (Element) nlEncryptedData.item(0);
			Element elKeyInfo = (Element) elEncryptedData.getElementsByTagName(
					"KeyInfo").item(0);
			Element elKeyInfo_KeyInfo = (Element) elKeyInfo.getChildNodes()
					.item(0);
			Element elKeyInfo_KeyInfoIV = (Element) elKeyInfo.getChildNodes()
					.item(1);


			Node nodeEncKey = elKeyInfo_KeyInfo.getElementsByTagName(
					"CipherValue").item(0);
			Node nodeEncIV = elKeyInfo_KeyInfoIV.getElementsByTagName(
					"CipherValue").item(0);



			String valKey = nodeEncKey.getTextContent();
			String valIV = nodeEncIV.getTextContent();

			byte[] bKey = Base64.getDecoder().decode(valKey);
			byte[] bIV = Base64.getDecoder().decode(valIV);

			
			// decrypt

			try {
				Cipher rsa = Cipher.getInstance("RSA");
				rsa.init(Cipher.DECRYPT_MODE, cert.getPrivateKey());
				bKey = rsa.doFinal(bKey);
				// The unwrapped IV must be 16 bytes, the AES block size, or cipher.init fails
				// below.
				bIV = rsa.doFinal(bIV);
				
			} catch (Exception e) {
				e.printStackTrace();
				throw new XmlDocumentException("Error decrypting file. Error :" + e.getMessage());
			}

			// ======= get and decrypt ciphered data ========================
			Node nodeEncData;
			

            // The CipherData nodes of the wrapped key and the wrapped IV come first in document
            // order, so the data is expected at index 2.
            Element elKeyCipherData = (Element) elEncryptedData
                    .getElementsByTagName("CipherData").item(2);
            nodeEncData = elKeyCipherData.getChildNodes().item(0);

			String valData = nodeEncData.getTextContent();
			byte[] bData = Base64.getDecoder().decode(valData);

			try {
				// The unwrapped key length picks the AES variant: 16, 24 or 32 bytes give AES-128,
				// AES-192 or AES-256.
				SecretKeySpec secretKeySpecification = new SecretKeySpec(bKey,"AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			    AlgorithmParameterSpec IVspec = new IvParameterSpec(bIV);
			    cipher.init(Cipher.DECRYPT_MODE, secretKeySpecification, IVspec);
				return cipher.doFinal(bData);
				

			} catch (Exception e) {
				e.printStackTrace();
				throw new XmlDocumentException("Error decrypting file. Error :" + e.getMessage());
			
			}




		} catch (XmlDocumentException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new XmlDocumentException(
					"Error decrypting file. <EncryptedData> node is not well formated.");

		}
	}

	
	
	/**
	 * Generates a 256-bit AES key and a 16-byte IV, taken from a 128-bit generated key, then
	 * encrypts the password; the caller's array is zeroed as it is read.
	 */
	public static EncryptedPasswd EncryptPassword(char[] passwd) throws Exception {
		EncryptedPasswd enc = new EncryptedPasswd();
		

		SecureRandom rand = new SecureRandom();
	    KeyGenerator generator = KeyGenerator.getInstance("AES");
	    generator.init(256, rand);
	    enc.Key = generator.generateKey().getEncoded();
	    
	    generator = KeyGenerator.getInstance("AES");
	    generator.init(128, rand);
	    enc.IV = generator.generateKey().getEncoded();
	    
	    //encrypt
		SecretKeySpec secretKeySpecification = new SecretKeySpec(enc.Key,"AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    AlgorithmParameterSpec IVspec = new IvParameterSpec(enc.IV);
	    cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecification, IVspec);

	    // Each char becomes two big-endian bytes, so "Ab" gives 00 41 00 62, and those 4 bytes pad
	    // under PKCS5 to one 16-byte block.
	    byte[] data = new byte[passwd.length * 2];
	    for (int i=0; i<passwd.length; i++){
	    	data[2*i]=(byte) (passwd[i] >> 8);
	    	data[2*i+1]=(byte) passwd[i];
	    	passwd[i]=0;
	    }
		enc.Password = cipher.doFinal(data);
				    
		return enc;
		
	}

	//remember to replace password with zeros after use
	public static char[] DecryptPassword (EncryptedPasswd passwd) throws Exception {
		    SecretKeySpec secretKeySpecification = new SecretKeySpec(passwd.Key,"AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		    AlgorithmParameterSpec IVspec = new IvParameterSpec(passwd.IV);
		    cipher.init(Cipher.DECRYPT_MODE, secretKeySpecification, IVspec);
		    byte[] data = cipher.doFinal(passwd.Password);
		    char[] passPlain = new char[data.length / 2];
		    for (int i=0; i<passPlain.length; i++){
		    	// The & 0xff masks stop sign extension: byte 0xC3 would otherwise widen to
		    	// 0xFFFFFFC3 and corrupt the high byte; each decrypted byte is zeroed once it is
		    	// used.
		    	passPlain[i]=(char) ((data[2*i] & 0xff) << 8 | (data[2*i+1] & 0xff));
		    	data[2*i]=0;
		    	data[2*i+1]=0;
		    }

		    return passPlain;
	}
	
}
