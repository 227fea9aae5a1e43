package Quarovik.synTypes;

/**
	SynProxyMixedTypeArrayException thrown when an array contains components
	of more than one SynergyType.  This is not allowed in Proxy Arrays.
*/
public class SynProxyMixedTypeArrayException extends SynProxyBadTypeException {
	private static final long serialVersionUID = 1L;

	public SynProxyMixedTypeArrayException() {
		super("Can't declare an array with multiple SynTypes.");
	}

	public SynProxyMixedTypeArrayException(String strMessage) {
		super(strMessage);
	}

	/**
	 * Message names the declared type, the first mismatching index and that element's type, e.g.
	 * declared DE with element [2] of type AL.
	 */
	public SynProxyMixedTypeArrayException(String strDeclare, String strBadElement, int iIndexOfBadElement) {
		super( "Can't use array to store multiple SynTypes. Array declared as " + strDeclare + ". Element [" +
				 (new Integer(iIndexOfBadElement)).toString() + "] is of type " + strBadElement + "." );
	}

}
