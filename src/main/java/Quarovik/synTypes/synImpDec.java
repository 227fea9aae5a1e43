/*
 * Holds a number sent under the ID type code as a double and, when set from a BigDecimal or a
 * reply, also as a BigDecimal, while sValue holds the text that is sent.
 */
package Quarovik.synTypes;

import Quarovik.util.DoubleToString;

import java.math.BigDecimal;

/**
	synImpDec is a Java equivalent to Synergy's implied decimal, "ID".  It can be
	composed of digit and/or a decimal.
*/
public class synImpDec extends SynergyType  {

	private double value;
	private BigDecimal bigdec;

	public synImpDec( double init ) {
		this.value( init );
	}

	public synImpDec( float init ) {
		this( (double) init );
	}

	public synImpDec( BigDecimal init )    {
		this.value( init );
	}

	public synImpDec() {
		this( 0.0 );
	}

	public double value() {
		return value;
	}

	public BigDecimal valueBD() {
		bigdec = new BigDecimal( sValue );
		return bigdec;
	}

	public void value( double init )
	{
		this.value = init;
		sValue = DoubleToString.toString( value );
	}

	public void value( float init ) {
		this.value( (double) init );
	}

	private void value( BigDecimal init ) {
		// The double stays 0 here, so value() reads 0.0 while valueBD() parses sValue: BigDecimal
		// 12.50 gives sValue "12.50" and valueBD() 12.50.
		value = 0;
		bigdec = init;
		if (init == null) {
			// A null argument is sent as 0.
			sValue = "0";
		} else {
			sValue = init.toPlainString();
		}
	}

	public String type() {
		return "ID";
	}

	protected void setValue()
			throws SynProxyBadTypeException
	{
		try {
			String BufferForTrim;
			// Both the BigDecimal and the double come from the trimmed reply text, and non-numeric
			// text raises SynProxyBadTypeException.
			BufferForTrim = sValue.trim();
			if (BufferForTrim.length() > 18) {
				bigdec = new BigDecimal( BufferForTrim );
				value = new Double( sValue.trim() ).doubleValue();
			} else {
				bigdec = new BigDecimal( BufferForTrim );
				value = new Double( sValue.trim() ).doubleValue();
			}
		} catch (NumberFormatException e) {
			throw new SynProxyBadTypeException( "Could not convert {" + sValue + "} to a SynImpDec. " +
					"Value must be integer or real." );
		}
	}

	public String toString() {
		String BufferForTrim;
		BufferForTrim = sValue.trim();
		// Text over 18 characters is returned through bigdec in plain form, and shorter text is
		// returned as stored, spaces included.
		if ((BufferForTrim.length() > 18)) {
			return bigdec.toPlainString();
		}
		return sValue;
	}
}
