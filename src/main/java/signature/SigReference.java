package signature;

/**
 * Node to reference in a XAdES signature and the Id it is referenced by.
 */
public class SigReference {

	public String NodeName;
	public String ReferenceDesc;
}
