/*
 * Finds certificates and private keys in a KeyStore, with osType switching to Mac-specific rules,
 * and computes certificate thumbprints. FindCert yields an alias that GetPrivateKey and
 * GetCertificate then use to read the entry.
 */
package signature;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Enumeration;

public class CertFactory { 
	/**
	 * Must be set before use; any value other than Mac, null included, takes the non-Mac branches.
	 */
	public Common.OsType osType;
	
	/**
	 * Takes the SHA-1 of the DER encoding and Base64-encodes it; the 20-byte digest always gives a
	 * 28-character string ending in '='.
	 */
	public static String getThumbPrint(X509Certificate cert) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] der = cert.getEncoded();
        md.update(der);
        byte[] digest = md.digest();
        return new String(Base64.getEncoder().encode(digest), "UTF-8");
    }	

	/**
	 * Returns the first alias whose certificate matches, or null if none does; on Mac only key
	 * entries are checked, elsewhere every alias that has a certificate is checked.
	 */
	public String FindCert(KeyStore store, String certSerial, String certIssuer) throws Exception{

		String _certAlias = null;
        Enumeration<String> _aliases = store.aliases();
        String _alias;

        while (_aliases.hasMoreElements()) {
            _alias = _aliases.nextElement();
            if (osType == Common.OsType.Mac) {          
                if (store.isKeyEntry(_alias)) {
                	 X509Certificate _tmpCert = (X509Certificate) store.getCertificate(_alias);
                     if (_tmpCert == null)
                         continue;

                     String _issuer = _tmpCert.getIssuerDN().toString().toLowerCase();
                     // toString(16) drops leading zeros and the test is a substring check on the
                     // given serial, so a certificate serial 0x0A1B gives "a1b" and matches a
                     // caller's "0A1B"; the issuer DN must match exactly apart from case.
                     String _serial = _tmpCert.getSerialNumber().toString(16).toLowerCase();
                     if (certSerial.toLowerCase().contains(_serial.trim()) &&
                    		 certIssuer.toLowerCase().contentEquals(_issuer)) {
        			 _certAlias = _alias; 
        			 break;
                     }
                }
            } else {
			
				X509Certificate _tmpCert = (X509Certificate) store
						.getCertificate(_alias);
				if (_tmpCert == null)
					continue;
	
				String _issuer = _tmpCert.getIssuerDN().toString().toLowerCase();
				String _serial = _tmpCert.getSerialNumber().toString(16).toLowerCase();
				if (certSerial.toLowerCase().contains(_serial.trim()) &&
						certIssuer.toLowerCase().contentEquals(_issuer)) {
					_certAlias = _alias;
					break;
				}
            }
		}
	
		
		return _certAlias;
	}	
	
	/**
	 * On Mac the entry is unlocked with certPasswd, elsewhere with storePasswd; an entry that is
	 * not a private key entry fails the cast.
	 */
	public KeyStore.PrivateKeyEntry GetPrivateKey(KeyStore store, String alias, char[] storePasswd, char[] certPasswd) throws Exception {
		KeyStore.PrivateKeyEntry keyEntry = null;
		if (osType == Common.OsType.Mac){
			keyEntry = (KeyStore.PrivateKeyEntry)
			store.getEntry(alias, new KeyStore.PasswordProtection(certPasswd));			
		}
		else {
			keyEntry = (KeyStore.PrivateKeyEntry)
		            store.getEntry(alias, new KeyStore.PasswordProtection(storePasswd));
		}
		return keyEntry;
	}
	
	/**
	 * Reads the certificate the same way on either OS; KeyStore.getCertificate gives null for an
	 * unknown alias.
	 */
	public Certificate GetCertificate(KeyStore store, String alias, char[] storePasswd) throws Exception {
		Certificate cert = null;
		if (osType == Common.OsType.Mac){
			cert = store.getCertificate(alias);
		}
		else {
			 cert = store.getCertificate(alias);
		}
		return cert;
	}
}
