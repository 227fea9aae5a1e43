/*
 * Carries raw bytes under the BI type code, sending them unchanged as the body behind a header of
 * BI plus the byte count, so five bytes give BI5. Values set through value(byte[]) are copied in,
 * while setValue takes a reply's body array over directly, without copying.
 */
package Quarovik.synTypes;

import java.util.ArrayList;

/**
	synByteArray represents "Bytes" Java equivalent of "AA,BYTE" in Synergy.
*/
public class synByteArray extends SynergyType {

	private byte[] value;

	public synByteArray( ) {
		byte[] newByteArray = new byte[1];
		// With no data the value is a single space byte.
		newByteArray[0] = (byte)' ';
		value( newByteArray );
	}

	/*
	 * Try to convert the first element of the ArrayList to a byte[]
	 */
	public synByteArray(	ArrayList<?> alContents )
		throws SynProxyBadTypeException
	{
		try {
			// Only the first list element is used; an empty list, a null element or a non-byte[]
			// element all surface as SynProxyBadTypeException.
			value( (byte[]) alContents.get( 0 ) );
		} catch (Exception e) {
			throw new SynProxyBadTypeException(	"Could not convert the first element of the ArrayList" +
												" to a byte[]. " + e.getMessage() );
		}
	}

	public synByteArray( byte[] init ) {
		value( init );
	}

	public byte[] value() {
		return value;
	}

	public void value( byte[] bytesToCopy ) {
		int iBytesLen = bytesToCopy.length;

		value = new byte[iBytesLen];
		for (int i = 0; i < iBytesLen; i++) {
			value[i] = bytesToCopy[i];
		}
		// sValue is decoded with the platform's default charset.
		sValue = new String( value );
		sByteArray = value;
	}

	public String type()
	{
		return "BI";
	}

	public int length() {
		return value.length;
	}

	protected void setValue()
			throws SynProxyBadTypeException
	{
		try {
			value = sByteArray;
		} catch (NumberFormatException e) {
			throw new SynProxyBadTypeException( "Could not convert {" + sValue + "} to a SynByteArray. " +
					"Value must be byte[]." );
		}
	}

	public String toString() {
		return new String( value );
	}

	protected byte[] headerStream() throws BadSynParamException, SynProxyMixedTypeArrayException {
		//header is "BI" + size of byte array
		return (new String( this.type() + this.bodyStream().length ).getBytes( ));
	}

	protected byte[] bodyStream()
		throws BadSynParamException, SynProxyMixedTypeArrayException
	{
		// Returns the stored array itself, not a copy.
		return value;
	}
}
