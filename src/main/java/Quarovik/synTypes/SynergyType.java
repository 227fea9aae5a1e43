package Quarovik.synTypes;

import java.nio.charset.StandardCharsets;

/**
SynergyType is the foundation of the Synergy type hierarchy. It is abstract
and cannot be instantiated.  Various type classes are extended from it
to relay values to and from Synergy Method calls.
*/
abstract public class SynergyType {
	/**
	 * Set only by CreateParameter or CreateArrayElementParameter. Until then streamRep() returns
	 * null, and delimiter is set only by CreateParameter.
	 */
	protected Parameter streamRep;
	protected char      delimiter;
	/**
	 * Starts as "0", so the default header of an unset value has body length 1, e.g. "DE1".
	 */
	protected String    sValue    = new String( "0" );
	protected byte      sByteArray[];
	protected boolean   isOutArrayList = false;

	//Explicitly override finalize()
	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	public Parameter CreateParameter() throws BadSynParamException, SynProxyMixedTypeArrayException {
		String sParamType;

		sParamType = new String( headerStream() );
		// An empty system array reports "AA1#0" and gets a fixed body "0". bodyStream is skipped
		// here because on an empty synArray it would read element 0.
		if (sParamType.equals( "AA1#0" )) {
			byte hdr[] = "AA1".getBytes();
			byte bdy[] = "0".getBytes();
			streamRep = new Parameter( hdr, bdy, trailerStream() );
		} else {
			// headerStream runs a second time here, so subclasses must return the same header on
			// each call.
			streamRep = new Parameter( headerStream(), bodyStream(), trailerStream() );
		}
		delimiter = Parameter.delimiter();

		return streamRep;
	}

	public Parameter CreateArrayElementParameter() throws BadSynParamException, SynProxyMixedTypeArrayException {
		streamRep = new Parameter( elementHeaderStream(), bodyStream(), trailerStream() );

		return streamRep;
	}

	public ArrayElement CreateArrayElement() throws BadSynParamException, SynProxyMixedTypeArrayException {
		ArrayElement HdrBdy = new ArrayElement( elementHeaderStream(), bodyStream() );

		return HdrBdy;
	}

	public void ReadParameter( Parameter method ) throws SynProxyBadTypeException, SynProxyMixedTypeArrayException, BadSynParamException {

		String sErrHeader = "Bad Packet: Type conflict prevented variable update ";
		String sErrTail   = "after method call. Info received: {";
		String BufferForTrim = new String( method.body() ).trim();

		// Types must match exactly, except that a DE reply may be stored into a synEnum. Any other
		// mismatch throws with the trimmed body in the message.
		if ((method.paramType().compareTo( this.type() ) == 0)) {
			//Parameter types match...
			try {
				storeReturnValue( method );
			} catch (SynProxyBadTypeException NFE) {
				throw new SynProxyBadTypeException( sErrHeader + sErrTail + BufferForTrim + "}." +
							"Type conversion error: " + NFE.getMessage() );
			}
		} else {
			//Parameter types do not match...
			//Exception is if Parameter is a synDec and type is synEnum
			if (!(method.paramType().equals( "DE" ) && ( type().equals( "EN" ) ))) {
				throw new SynProxyBadTypeException( sErrHeader + sErrTail + BufferForTrim + "}" );
			} else {
				try {
					storeReturnValue( method );
				} catch (SynProxyBadTypeException NFE) {
					throw new SynProxyBadTypeException(	sErrHeader + sErrTail + BufferForTrim + "}." +
						"Type conversion error: " + NFE.getMessage() );
				}
			}
		}
	}

	/**
	 * Both sValue and sByteArray get the raw body, and setValue then parses them. A parse failure
	 * leaves sValue already replaced.
	 */
	protected void storeReturnValue( Parameter method ) throws BadSynParamException,
			SynProxyMixedTypeArrayException, SynProxyBadTypeException

	{
		sValue = new String( method.body(), StandardCharsets.ISO_8859_1 );
		sByteArray = method.body();
		setValue();
	}

	//Called by synArray when storing OUT parms
	protected void storeReturnValue( ParameterElement method ) throws

			BadSynParamException, SynProxyMixedTypeArrayException, SynProxyBadTypeException

	{
		sValue = new String( method.body(), StandardCharsets.ISO_8859_1 );
		sByteArray = method.body();
		setValue();
	}

	/**
	 * For example, a synDec whose sValue is "123" gets the header "DE3".
	 */
	protected byte[] headerStream() throws BadSynParamException, SynProxyMixedTypeArrayException {
		//  default computation of header: type + body length
		return (new String( this.type() + sValue.length() ).getBytes());
	}

	/**
	 * Element headers drop the two-character type code, e.g. "DE5" becomes "5".
	 */
	protected byte[] elementHeaderStream() throws BadSynParamException, SynProxyMixedTypeArrayException {
		byte[] temp = headerStream();
		byte[] retval = new byte[temp.length - 2];
		System.arraycopy( temp, 2, retval, 0, temp.length - 2 );

		return retval;
	}
	
	//	default body
	protected byte[] bodyStream() throws BadSynParamException, SynProxyMixedTypeArrayException	{
		// One char per byte, so the header's length counts the bytes sent.
		return sValue.getBytes( StandardCharsets.ISO_8859_1 );
	}

	protected byte[] trailerStream() {
		return new byte[0];
	}

	// allows user to inspect progress along the way
	protected Parameter streamRep() {
		return streamRep;
	}

	abstract public String type();

	protected abstract void setValue() throws SynProxyBadTypeException;

	public String sValue() {
		return sValue;
	}

	public String toString() {
		return sValue();
	}
}
