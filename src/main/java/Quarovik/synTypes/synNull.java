package Quarovik.synTypes;

/**
	synNull is an internal null type signifying a null parameter, "NU".
*/
public class synNull extends SynergyType {

	/**
	 * This field hides the inherited sValue, so inherited headerStream and bodyStream still see
	 * "0" and give "NU1".
	 */
	String sValue = "";

	public String type() {
		return "NU";
	}

	public void setValue()   {
		// no value to set
	}

	public String value() {
		return sValue;
	}

	public String toString() {
		return sValue;
	}
}
