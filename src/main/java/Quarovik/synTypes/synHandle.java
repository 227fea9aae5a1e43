package Quarovik.synTypes;

/**
	synHandle represents a session handle.  It uses exactly the same logic
	as synAlpha, so extend synAlpha in this case.
*/
public class synHandle extends synAlpha {

	/**
	 * Trims trailing spaces like synAlpha; only the type code differs.
	 */
	public synHandle( String init ) {
	  String trimmed = rTrim( init );

	  value = trimmed;
	  sValue = trimmed;
   }

   public synHandle() {
	   this( "" );
   }

	public String type() {
		return synType.ST_HANDLE.getTypeString();
   }
}
