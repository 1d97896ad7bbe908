package signature;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivilegedAction;

/**
 * Opens the user's certificate store: the keychain on Mac, elsewhere the password protected
 * key store file in the user's home folder. Returns null when the store can not be opened.
 */
public class KeyStoreReader implements PrivilegedAction<KeyStore> {

	public Common.OsType osType;
	public char[] StorePasswd;

	@Override
	public KeyStore run() {
		try {
			KeyStore store;
			if (osType == Common.OsType.Mac) {
				store = KeyStore.getInstance("KeychainStore");
				store.load(null, StorePasswd);
			} else {
				store = KeyStore.getInstance(KeyStore.getDefaultType());
				File file = new File(System.getProperty("user.home"), ".keystore");
				try (InputStream in = new FileInputStream(file)) {
					store.load(in, StorePasswd);
				}
			}
			return store;
		} catch (Exception ex) {
			Common.ConsoleLogIt(ex, false);
			return null;
		}
	}
}
