/*
 * Holds EncryptPassword's output: AES ciphertext plus the key and IV that decrypt it.
 */
package signature;

public class EncryptedPasswd {

	public byte[] Password;
	public byte[] Key;
	public byte[] IV;
}
