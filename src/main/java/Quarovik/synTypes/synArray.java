/*
 * Wraps a fixed-length, one-dimensional array of typed values, turns it into a header and body for
 * sending, and parses a reply back into the same elements. On output, headerStream builds the
 * type, the bracketed count, the element type and the body length. bodyStream checks that all
 * elements share one type before joining their element headers and bodies with '~'. On input,
 * storeReturnValue may rebuild the array from an AA header's count, then walks the body and hands
 * each slice to that element's storeReturnValue, using the elementType that checkTypeMatch last
 * recorded.
 */
package Quarovik.synTypes;

import java.nio.charset.StandardCharsets;

/**
	synArray is an array of synTypes in Java, the counterpart of the Synergy "AA".
	Only one dimension is supported.  All elements must be of the same SynergyType.
*/
public class synArray extends SynergyType {

	/**
	 * Public, so callers can also place elements directly, without the bounds checks of
	 * assignElement.
	 */
	public SynergyType array[];
	private int length;
	private int dim[] = new int[1];
	private int dimension;
	private String elementType;
	/**
	 * Separates elements in the body, and the parser requires it right after each element body.
	 */
	static private final char arraydelimiter = '~';
	private boolean isSystemAL = false;  //if the AA1 in header is coming from a system method

	/**
	 * Leaves every slot null, and elements must be assigned before a body is built, since type and
	 * body are read from each slot.
	 */
	public synArray(	int size ) {
		dim[0] = size;
		dimension = 1;
		array = new SynergyType[dim[0]];
		length = size;
	}

	/**
	 * Each slot gets its own object built from the holder's value, so changing one element leaves
	 * the others and the holder alone.
	 */
	public synArray( int size, synDec ValueHolder ) {
		dim[0] = size;
		dimension = 1;
		array = new synDec[dim[0]];
		length = size;
		for (int i = 0; i < length; i++) {
			array[i] = new synDec( ValueHolder.value() );
		}
	}

	public synArray( int size, synAlpha ValueHolder ) {
		dim[0] = size;
		dimension = 1;
		array = new synAlpha[dim[0]];
		length = size;
		for (int i = 0; i < length; i++) {
			array[i] = new synAlpha( ValueHolder.value() );
		}
	}

	public synArray( int size, synImpDec ValueHolder ) {
		dim[0] = size;
		dimension = 1;
		array = new synImpDec[dim[0]];
		length = size;
		for (int i = 0; i < length; i++) {
			array[i] = new synImpDec( ValueHolder.value() );
		}
	}

	/**
	 * Slots are null after this until the caller fills them.
	 */
	private void reSetArray( int size ) {
		dim[0] = size;
		dimension = 1;
		array = new SynergyType[dim[0]];
		length = size;
	}

	/**
	 * Accepts any element type; mixing types is detected only when a body is built or a reply is
	 * parsed.
	 */
	public void assignElement( int ind, SynergyType value )
	{
		if (ind >= array.length || (ind < 0)) {
			throw new ArrayIndexOutOfBoundsException( );
		}

		array[ind] = value;
	}

	public SynergyType getElement( int ind )
	{
		if (ind <= (array.length - 1) && (ind >= 0)) {
			return array[ind];
		} else {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	public int length() {
		return array.length;
	}

	  public void setSystemAL( boolean doIt ) {
			isSystemAL = doIt;
	  }

	public String type()
	{
		String type = "AR";
		if (isSystemAL) {
			type = "AA";
		}
		return type;
	}

	public static char delimiter() {
		return arraydelimiter;
	}

	protected void storeReturnValue( Parameter method ) throws
		BadSynParamException, SynProxyMixedTypeArrayException
	{
		byte[] chunk = method.header();   // byte array

		String updatedArray = new String( chunk );

		// Only an AA header can resize the array; an AR reply is parsed into the existing
		// elements.
		if (updatedArray.substring( 0, 2 ).equals( "AA" )) {
			checkArraySize( updatedArray );
		}
		oneDimensionStore( method.body() );
	}

	// Rebuilds the array when the size in the received header differs from the current one
	private void checkArraySize( String strStorer ) {
		String arrSize;
		int iArraySize;

		// The count sits between "AA[" and the first ']': the header AA[5]DE12 gives "5" and
		// element type "DE".
		arrSize = strStorer.substring( 3, strStorer.indexOf( ']' ) );
		iArraySize = 0;
		try {
			// A count that is not a number leaves 0, which empties the array.
			iArraySize = (new Integer( arrSize.trim() )).intValue();
		} catch (NumberFormatException e) {
		}
		if (iArraySize != dim[0]) {
			reSetArray( iArraySize );
			// The element type follows the ']', whatever the count's width.
			int close = strStorer.indexOf( ']' );
			String etype = strStorer.substring( close + 1, close + 3 );
			if (etype.equals( "DE" )) {
				for (int i = 0; i < iArraySize; i++) {
					assignElement( i, new synDec() );
				}
			} else if (etype.equals( "AL" )) {
				for (int i = 0; i < iArraySize; i++) {
					assignElement( i, new synAlpha() );
				}
			} else if (etype.equals( "ID" )) {
				for (int i = 0; i < iArraySize; i++) {
					assignElement( i, new synImpDec() );
				}
			} else if (etype.equals( "IN" )) {
				for (int i = 0; i < iArraySize; i++) {
					assignElement( i, new synDec() );
				}
			} else if (etype.equals( "SS" )) {
				for (int i = 0; i < iArraySize; i++) {
					assignElement( i, new synString() );
				}
			} else {
				for (int i = 0; i < iArraySize; i++) {
					assignElement( i, new synDec() );
				}
			}
		}
	}

	protected byte[] bodyStream() throws BadSynParamException, SynProxyMixedTypeArrayException
	{
		checkTypeMatch();
		return oneDimensionOut();
	}

	private void checkTypeMatch()
			throws SynProxyMixedTypeArrayException {
		elementType = array[0].type();
		for (int i = 1; i < array.length; i++) {
			if (elementType.compareTo( array[i].type() ) != 0) {
				throw new SynProxyMixedTypeArrayException( elementType, array[i].type(), i );
			}
		}
	}

	protected byte[] headerStream()
			throws BadSynParamException, SynProxyMixedTypeArrayException
	{
		// Three decimal elements with a 7-byte body give AR[3]DE7, while a system array of zero
		// elements is sent as the fixed marker AA1#0.
		String header = new String( this.type() + "[" + dim[0] + "]" );
		if (header.equals( "AA[0]" )) {
			return ("AA1#0").getBytes();
		} else {
			header += array[0].type();
			// The whole body is built just to measure it, and it is built again when
			// CreateParameter asks for it.
			header += bodyStream().length;
			return header.getBytes();
		}
	}

	private byte[] oneDimensionOut() throws BadSynParamException
	{
		ArrayBody ab = new ArrayBody( arraydelimiter );
		try {
			ab.setType( array[0].type() );
			// Loops over dim[0]; it equals array.length because every constructor and reSetArray
			// set both from one size.
			for (int i = 0; i < dim[0]; i++) {
				ab.addElement( array[i].CreateArrayElement() );
			}
			checkTypeMatch();
		} catch (SynProxyMixedTypeArrayException e) {
			throw new BadSynParamException( e.getMessage() );
		}
		return ab.getBody();
	}

	private void oneDimensionStore( byte[] incomingBody ) throws BadSynParamException, SynProxyMixedTypeArrayException
	{
		// Starts at 1, so the body's first character is skipped before the first element header.
		int index = 1;
		int delimLocation = 0;
		int bodyLength = 0;
		char delimiter;
		delimiter = Parameter.delimiter();
		// ISO-8859-1 maps each byte to one char, so string offsets here match the byte offsets
		// used when copying from incomingBody.
		String bodyToParse = new String( incomingBody, StandardCharsets.ISO_8859_1 );

		try {
			for (int j = 0; j < dim[0]; j++) {
				delimLocation = bodyToParse.indexOf( delimiter, index );
				// If no delimiter is found, indexOf gives -1, substring throws, and the outer
				// catch reports a bad packet.
				ElementHeader aHeader = new ElementHeader( bodyToParse.substring( index, delimLocation ), this.elementType );

				index = delimLocation + 1;
				bodyLength = aHeader.getBodyLength();
				int endExtract = index + bodyLength;

				// checks that the body is as long as the header says
				try {
					// Called only to fail when fewer than bodyLength characters remain, so the
					// message can name the element index.
					bodyToParse.substring( index, endExtract );
				} catch (IndexOutOfBoundsException e) {
					throw new BadSynParamException( "Bad array, Index [" + j + "]: Body not [" +
							bodyLength + "] long." );
				}

				try {
					byte[] newBody = new byte[bodyLength];

					System.arraycopy( incomingBody, index, newBody, 0, bodyLength );
					ParameterElement pe = new ParameterElement( newBody, aHeader );
					// Existing element objects keep their classes and are updated in place.
					array[j].storeReturnValue( pe );
				} catch (SynProxyBadTypeException e) {
					throw new BadSynParamException( "Bad array, Index [" + j + "]: " + e.getMessage() );
				} catch (BadSynParamException e) {
					throw new BadSynParamException( "Bad array, Index [" + j + "]: " + e.getMessage() );
				}

				index = endExtract;   // where body ends
				// Each element body must be followed by '~', which is then stepped over to reach
				// the next element header.
				if (incomingBody[index] != arraydelimiter) {
					throw new BadSynParamException( "Bad packet. Improper delimiter after parameter [" + j + "]." );
				}
				index++;
			}
			// An array emptied by the reply has no element type to check.
			if (dim[0] > 0) {
				checkTypeMatch();
			}
		} catch (IndexOutOfBoundsException e) {
			throw new BadSynParamException( "Received bad packet. Length or num-elements inconsistent with amount expected." );
		}

	}

	protected void setValue()
	{
	}
}
