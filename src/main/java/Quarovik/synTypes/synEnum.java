/*
 * Holds an int sent under the EN type code, and value(int) keeps the sent text in sValue in step
 * with it.
 */
package Quarovik.synTypes;

/**
	synEnum is the Java equivalent of the Synergy Enum, "EN".
*/
public class synEnum extends SynergyType {

	private int value;

	public synEnum( int init ) {
		this.value( init );
	}

	public synEnum() {
		this.value( 0 );
	}

	public int value() {
		return value;
	}

	public void value( int init )
	{
		this.value = init;
		sValue = Integer.toString( value );
	}

	public String type()
	{
		return "EN";
	}

	protected void setValue()
			throws SynProxyBadTypeException
	{
		try {
			String BufferForTrim;

			// Trimmed before parsing, so " 7 " gives 7, and ReadParameter also lets a DE reply
			// reach here.
			BufferForTrim = sValue.trim();
			value = Integer.parseInt( BufferForTrim );
		} catch (NumberFormatException e) {
			throw new SynProxyBadTypeException( "Could not convert {" + sValue + "} to a SynEnum. " +
					"Value must be integer." );
		}
	}

	public String toString() {
		return Integer.toString( value );
	}
}
