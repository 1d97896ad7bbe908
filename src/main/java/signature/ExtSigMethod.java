/*
 * Holds XML signature algorithm URIs: per-instance digest and signature methods that default to
 * SHA-1 and RSA-SHA1, plus static SHA-256 constants.
 */
package signature;

public class ExtSigMethod {

	
	public ExtSigMethod(){
		
	}
	
	
	public String ExtDigestMethod="http://www.w3.org/2000/09/xmldsig#sha1";
	public String ExtSignatureMethod="http://www.w3.org/2000/09/xmldsig#rsa-sha1";
	public static final String RSA_SHA256     = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
	public static final String SHA256            = "http://www.w3.org/2001/04/xmlenc#sha256"; 	
        
}
