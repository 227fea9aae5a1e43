/*
 * Turns the text of an 'F' header into an xfLaunchFatalException; the constructor never returns
 * normally. The text needs a ';' that is not last, followed by exactly one more ';' as the final
 * char. The part between holds six '/'-separated fields. A parse problem is printed to standard
 * error, and the exception still carries the fields filled so far.
 */
package Quarovik.synProxy;

import java.util.StringTokenizer;

public class FatalMessage extends Message
{
	public FatalMessage(DTLHeader dataHeader, String osType)
		throws xfLaunchFatalException
	{
		String program			= new String(""); 
		String subroutine		= new String(""); 
		String rtnAddr			= new String(""); 
		String frSubrLine		= new String(""); 
		String locAddrOffset	= new String(""); 
		String errLine			= new String(""); 
		int errLineInt			= 0;
		int SysErrno			= 0;
		int errNoInt			= 0;

		try {
			String numberSeparator = new String("/");
			int ndx;

			this.dataHeader = dataHeader;
			String partString;
			String fatalErrorString = dataHeader.message();
			partString = fatalErrorString; 

			ndx = fatalErrorString.indexOf(';');
			if (ndx == -1 || ndx == (fatalErrorString.length() - 1))
				throw new ErrorParsingException(DTLHeader.FATAL_ERROR, "starter character misplaced", partString);

			fatalErrorString = fatalErrorString.substring(ndx + 1);
			ndx = fatalErrorString.indexOf(';');
			if (ndx == -1 || ndx != (fatalErrorString.length() - 1))
				throw new ErrorParsingException(DTLHeader.FATAL_ERROR, "termination character misplaced", partString);

			fatalErrorString = fatalErrorString.substring(0, fatalErrorString.length() - 1);		

			//Tokenize the message into its six '/'-separated fields
			StringTokenizer tok = new StringTokenizer(fatalErrorString, numberSeparator, false);
			// StringTokenizer skips empty fields, so "a//b" yields fewer tokens and fails this
			// count.
			if (tok.countTokens() != 6)
				throw new ErrorParsingException(DTLHeader.FATAL_ERROR, "token data missing or incorrect number of tokens", partString);

			program = tok.nextToken();
			subroutine = tok.nextToken();
			rtnAddr = tok.nextToken();
			frSubrLine = tok.nextToken();
			locAddrOffset = tok.nextToken();
			errLine = tok.nextToken();

			try { 
				errNoInt = new Integer(locAddrOffset).intValue();
				errLineInt = new Integer(frSubrLine).intValue();
				SysErrno = new Integer(rtnAddr).intValue();

				if (errNoInt == 0 && SysErrno != 0)//substitute routine-based fatal error number if no line-based info
					errNoInt = SysErrno;
			} catch (NumberFormatException nfe) {
				throw new ErrorParsingException(DTLHeader.FATAL_ERROR, "invalid error or line number (\"" + nfe.getMessage() + "\")", partString);
			}

		} catch (ErrorParsingException epe) {
			System.err.println(epe.getMessage());			
		}
		// The sixth field becomes the supplemental text; osType comes from the caller, not from
		// the message.
		throw new xfLaunchFatalException(program, subroutine, errLineInt, osType, errNoInt, errLine);
	}
}
