package Quarovik.synTypes;

/**
synAlpha is really a string that does special handling when placed on a stack frame.
The Synergy counterpart is "A".
*/
public class synAlpha extends SynergyType {

	protected String value;

	/**
	 * Only trailing spaces are stripped; leading spaces and tabs stay, e.g. " ab  " becomes " ab".
	 */
	public synAlpha(String init) {
		String trimmed = rTrim( init );

		value = trimmed;
		sValue = trimmed;
	}

	public synAlpha() {
		this( "" );
	}

	public String value() {
		return value;
	}

	public void value( String init ) {
		String trimmed = rTrim( init );

		value = trimmed;
		sValue = trimmed;
	}

	public String type() {
		return synType.ST_ALPHA.getTypeString();
	}

	// Refreshes value from sValue with trailing spaces removed
	protected void setValue() {
		String trimmed = rTrim( sValue );

		value = trimmed;
		// sValue is replaced only when trimming removed something.
		if (!trimmed.equals( sValue )) {
			sValue = new String( trimmed );
		}
	}

	/**
	 * Returns "" for an empty or all-space string.
	 */
	protected String rTrim( String str ) {
		int strLen, i;
		boolean done = false;

		i = strLen = str.length();
		while ((i > 0) && (done == false)) {
			if (str.charAt( i - 1 ) == ' ') {
				--strLen;
			} else {
				done = true;
			}
			i--;
		}
		if (strLen == 0) {
			return "";
		}
		return str.substring( 0, strLen );
	}

	public String toString() {
		return value;
	}
}
