package Quarovik.synTypes;

import java.math.BigDecimal;

/**
synDec is the Java equivalent of Synergy's decimal, "DE".  It can be instantiated
with a byte, short, int, long, BigDecimal or boolean type of data.
*/
public class synDec extends SynergyType {

	private long value;
	private BigDecimal bigdec;

	public synDec( long init ) {
		this.value( init );
	}

	public synDec( int init )  	{
		this.value( (long) init );
	}

	public synDec( short init ) {
		this.value( (long) init );
	}

	public synDec( byte init ) 	{
		this.value( (long) init );
	}

	public synDec( BigDecimal init ) {
		this.value( init );
	}

	/**
	 * true becomes 1 and false becomes 0.
	 */
	public synDec( boolean init ) {
		long numBuff = 0;

		if (init == true) {
			numBuff = 1;
		}
		this.value( numBuff );
	}

	public synDec( ) {
		this.value( 0 );
	}

	public long value() {
		return value;
	}

	/**
	 * Parsed from sValue on each call, so it reflects the text last set or received.
	 */
	public BigDecimal valueBD() {
		bigdec = new BigDecimal( sValue );
		return bigdec;
	}

	/**
	 * Only positive values are true. A value set from a BigDecimal keeps value at 0, so it reads
	 * as false.
	 */
	public boolean valueBool() {
		boolean result = false;

		if (value > 0) {
			result = true;
		}
		return result;
	}

	public void value( long init ) {
		this.value = init;
		sValue = Long.toString( this.value );
	}

	public void value( int init ) {
		this.value( (long) init );
	}

	public void value( short init ) {
		this.value( (long) init );
	}

	public void value( byte init ) {
		this.value( (long) init );
	}

	/**
	 * value stays 0; only sValue and bigdec hold the number. A null argument gives "0".
	 */
	private void value( BigDecimal init ) {
		value = 0;
		bigdec = init;
		if (init == null) {
			sValue = "0";
		} else {
			sValue = init.toPlainString();
		}
	}

	public String type() {
		return "DE";
	}

	protected void setValue()
			throws SynProxyBadTypeException
	{
		try {
			String BufferForTrim;
			
			BufferForTrim = sValue.trim();
			// Text over 18 characters goes through BigDecimal. The long is updated only if the
			// number fits in a long, otherwise it keeps its previous value.
			if ((BufferForTrim.length() > 18)) {
				bigdec = new BigDecimal( BufferForTrim );
				BufferForTrim = bigdec.toPlainString();
				if (bigdec.toBigInteger().bitLength() < 64) {
					value = Long.parseLong( BufferForTrim );
				}
			} else {
				bigdec = new BigDecimal( BufferForTrim );
				// Fractional text such as "1.5" fails here and becomes SynProxyBadTypeException.
				value = Long.parseLong( sValue.trim() );
			}
		} catch (NumberFormatException e) {
			throw new SynProxyBadTypeException( "Could not convert {" + sValue + "} to a SynDec. " +
					"Value must be integer." );
		}
	}

	public String toString() {
		String BufferForTrim;
		BufferForTrim = sValue.trim();
		// Over 18 characters the result is the text's plain form, read from sValue itself so it
		// holds whichever setter or reply set it last.
		if ((BufferForTrim.length() > 18)) {
			return new BigDecimal( BufferForTrim ).toPlainString();
		}
		return Long.toString( value );
	}
}
