/*
 * Turns the text of an 'E' header into an xfRemoteExecException; the constructor never returns
 * normally. It reads, in order, the type char, a second unchecked char, the "XFPL:" tag, a
 * four-digit error number, a description ended by '#', and a subdescription ending in ')' before
 * the last ';'. A parse problem is printed to standard error, and the exception is still thrown
 * with whatever fields were filled before the failure.
 */
package Quarovik.synProxy;

public class ErrorMessage extends Message {
	
	public static final char ERR_TYPE_UNSPECIFIED = '?';
	public static final char ERR_TYPE_LAUNCH = 'L';
	public static final char ERR_TYPE_METHOD = 'M';
	
	public ErrorMessage(DTLHeader dataHeader)
			throws xfRemoteExecException {
		// These defaults are what the exception carries when parsing stops early; errType stays
		// '?' if the type check fails.
		String errorNo			= new String(""); 
		String errorTxt			= new String("");
		String supAug			= new String("");
		char errType			= ERR_TYPE_UNSPECIFIED;
		
		try {
			String hdFlag = new String("XFPL:");
			int errNoLen = 4;	//error number is 4 bytes
			int errTxtDlmtr = '#';	//byte code of callout delimiter
			int hdrEnd = ';';		//byte code of end of header
			int supAugEnd = ')';	//byte code of end of error string
			int errTypeLen = 2;	//length of error type markers
			int errNoLoc;		//index offset of errNo
			int errTxtLen;	//length of error string
			int tmpLoc;	//stores temporary values for positions in data stream
			
			String dataString = dataHeader.message();
			String partString = dataString;
			
			// The text needs more than 7 chars: the two type chars plus the 5-char tag.
			if (dataString == null 
					|| dataString.length() <= (hdFlag.length() + errTypeLen))
				throw new ErrorParsingException(DTLHeader.ERROR, "ErrorMessage data missing", partString);
			
			if (dataString.charAt(0) != ERR_TYPE_LAUNCH && dataString.charAt(0) != ERR_TYPE_METHOD)
				throw new ErrorParsingException(DTLHeader.ERROR, "Error type incorrect", partString);
			
			errType = dataString.charAt(0);
			

			// Drops the type char and the char after it, which is never examined.
			dataString = dataString.substring(errTypeLen);
			
			if (!dataString.startsWith(hdFlag))
				throw new ErrorParsingException(DTLHeader.ERROR, "ErrorMessage header incorrect", partString);
			
			
			dataString = dataString.substring(hdFlag.length());

			if (dataString.length() <= errNoLen)
				throw new ErrorParsingException(DTLHeader.ERROR, "error number data missing", partString);
			
			errNoLoc = 0;			
			
			byte [] dataBytes = dataString.getBytes();	
			// Takes exactly 4 bytes as the error number. It must parse as an int but is kept as
			// text, so "0042" keeps its leading zeros.
			errorNo = new String(dataBytes, errNoLoc, errNoLen);
			
			
			try {
				Integer.parseInt(errorNo);
			} catch (NumberFormatException nfe) {
				throw new ErrorParsingException(DTLHeader.ERROR, "invalid error number (\"" + nfe.getMessage() + "\")", partString);
			}
			
			dataString = dataString.substring(errNoLen);
			
			// The description must be non-empty, so a '#' or ';' directly after the number is
			// rejected.
			if (dataString.length() < 1)
				throw new ErrorParsingException(DTLHeader.ERROR, "description or other information missing", partString);
			else if (dataString.charAt(0) == errTxtDlmtr || dataString.charAt(0) == hdrEnd)
				throw new ErrorParsingException(DTLHeader.ERROR, "description or other information missing", partString);

			if ((tmpLoc = dataString.indexOf(errTxtDlmtr, 0)) == -1)
				throw new ErrorParsingException(DTLHeader.ERROR, "description delimiter not found", partString);
			
			errTxtLen = tmpLoc;
			errorTxt = dataString.substring(0, errTxtLen);
			
			// A '#' at the very end, or directly before ';', means an empty subdescription.
			if (tmpLoc == dataString.length() - 1 || dataString.charAt(tmpLoc + 1) == hdrEnd)
				throw new ErrorParsingException(DTLHeader.ERROR, "subdescription not found", partString);
			
			// A missing ';' gives -1, or a ';' at index 0 gives 0. In both cases charAt throws,
			// and the catch turns that into the same parse error.
			tmpLoc = dataString.lastIndexOf(hdrEnd);
			
			try {
				if (dataString.charAt(tmpLoc - 1) != supAugEnd)
					throw new ErrorParsingException(DTLHeader.ERROR, "subdescription not terminated correctly", partString);
			} catch (Exception e) {
				throw new ErrorParsingException(DTLHeader.ERROR, "subdescription not terminated correctly", partString);
			}
			
			
			
			// For example, the remainder "Bad input#(detail);" gives errorTxt "Bad input" and
			// supAug "(detail)", with the ')' kept.
			supAug = dataString.substring(errTxtLen + 1, tmpLoc);
		} catch (ErrorParsingException epe) {
			System.err.println(epe.getMessage());
		}
		
		throw new xfRemoteExecException(errType, dataHeader.getmethodname(), errorNo, errorTxt, supAug);
	}
}
