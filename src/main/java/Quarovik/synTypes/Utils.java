package Quarovik.synTypes;

/**
	Utils contains a collection of (hopefully) useful static utility methods
*/
public class Utils
{
	/**
	 * Copies iLength bytes from src, starting at iSrc, into dst,
	 * starting at iDst.
	 */
	public static void arraycopy( byte[] dst, int iDst, byte[] src, int iSrc, int iLength )
	{
		// Nothing checks bounds. Running past either array throws after the earlier bytes are
		// copied, and a zero or negative length copies nothing.
		int iTempDest = 0;
		for (int i=iSrc; i<iSrc+iLength; i++)
		{
			dst[iDst + iTempDest] = src[i];
			iTempDest++;
		}
	}

	/**
	 * Converts a numeric String (surrounding whitespace ignored) to an int.
	 */
	public static int atoi( String strValue )
	{
    	// Non-numeric text throws NumberFormatException.
    	return new Integer(strValue.trim()).intValue();
	}

}
