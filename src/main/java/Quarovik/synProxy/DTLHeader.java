/*
 * Builds and parses the header that opens the messages in this package: a one-character type, a
 * method id, ';' and a parameter count. The outgoing constructor validates its arguments and
 * renders them into contents(). The incoming constructor checks the type byte and then does one of
 * two things. For a normal header it parses the fields and shifts the rest of the caller's array
 * to the front. For a fatal error it keeps the text after the type. Afterwards, message() holds
 * the text after the header and numParameters() holds the count the header reported.
 */
package Quarovik.synProxy;

import java.nio.charset.StandardCharsets;
import Quarovik.synTypes.Utils;

public class DTLHeader
{
	private static final boolean DEBUGGING = false;
	public static final char ERROR = 'E' ;
	public static final char FATAL_ERROR = 'F';
	public static final char SYN_RESULT = 'R';
	public static final char SYN_CALL_FROM_JAVA = 'J';

	/**
	 * Outgoing headers allow 0 to 253 parameters; result headers allow one more, 254, through
	 * validArgCt(int,char).
	 */
	private static final int MAX_ARGS = 253;

	protected String methIdName;
	protected char msgType;
	protected int numParms;
	protected int length;

	private byte[] contents;

	private String errorMsg;

	private static final char delimiter = ';';

	/**
	 * Checks run in order: type, then non-empty method id, then count. A null methId throws
	 * NullPointerException at length() instead of BadSynPacketException.
	 */
	public DTLHeader(char msgtype, String methId, int parms)
		throws BadSynPacketException
	{
		msgType = msgtype;
		methIdName = methId;
		numParms = parms;


		if (!validMessageType(msgType)) {
			throw new BadSynPacketException("Invalid Message Type in DTL Header. ["+msgType+"]");
		}
		if (methId.length()==0) {
			throw new BadSynPacketException("Method Id Cannot Be Null");
		}
		if (!validArgCt(numParms)){
			throw new BadSynPacketException(numParms +  " is illegal parameter count. " +
					       	          " Range is 0 to " + MAX_ARGS);
		}

		createByteArray();
	}

	/**
	 * Only 'R', 'E' and 'F' pass here, since 'J' is outgoing only. An empty array throws
	 * ArrayIndexOutOfBoundsException at index 0.
	 */
	public DTLHeader(byte[] returndata)
		throws BadSynPacketException
	{
		msgType = (char)returndata[0];
		if (!validReturnMessageType(msgType)) {
			throw new BadSynPacketException("Invalid Message Type in DTL Header. ["+msgType+"]");
		}

		if ( msgType != FATAL_ERROR )
			parseNormalReturn(returndata);
		else
			parseFatalError(returndata);
	}


	// Parses a header of the form <type><methodId>;<numParms>;<rest> and shifts the
	// data starting at the delimiter after the parameter count to the front of returndata.
	public void parseNormalReturn(byte[] returndata)
		throws BadSynPacketException
	{
		String messagedata;
		int bodylen;
		int ndx=0,i;
		int ctr=0;
		boolean foundf = false;
		String llen;

		// Scans from index 1, past the type byte, for the first ';'. The loop's ndx++ still runs
		// after the match, so ndx ends one past that ';', on the first digit of the count. A ';'
		// right at index 1 gives an empty id and is rejected.
		for(ndx=1;ndx<returndata.length&&!foundf;ndx++){
			if ((char)returndata[ndx] == delimiter){
				this.methIdName = new String(returndata,1,ndx-1);
				if (methIdName.length()<=0) {
					throw new BadSynPacketException("Method Id not found in return result stream");
				}
				foundf = true;
			}
		}
		if (!foundf) {
			throw new BadSynPacketException("Method Id not extracted because no delimiter found");
		}

		ctr = 0;
		i = ndx;
		while (ndx<returndata.length && returndata[ndx]!=delimiter) { ndx++; ctr++; }
		if (ndx>=returndata.length) {
			throw new BadSynPacketException("Bad header packet. No delimiter after the number of parameters");
		}
		llen = new String(returndata,i,ctr);

		try {
			numParms = Utils.atoi(llen);
		        // Result headers may report up to 254 parameters; the other types keep the 253
		        // limit.
		        if (!validArgCt(numParms,msgType)) {
			         throw new BadSynPacketException(numParms +  " is illegal parameter count. " +
					       	          " Range is 0 to " + MAX_ARGS + " for sending and " + (MAX_ARGS+1) + " for receiving.");
		        }
		} catch (NumberFormatException nfe) {
			String msg = new String("Bad header packet. Couldn't convert ["+llen+"] to number of parameters");
			throw new BadSynPacketException (msg);
		}

		//at this point, ndx is on delim after the length

		messagedata = new String(returndata, StandardCharsets.ISO_8859_1);
		// ISO-8859-1 maps each byte to one char, so the string index equals the byte index.
		// Everything after the second ';' becomes message(); for an 'E' header this is the text
		// ErrorMessage parses.
		if (messagedata.length()>ndx)
			this.errorMsg = new String (messagedata.substring(ndx+1));

		createByteArray();
		bodylen = returndata.length-(ndx);

		// Moves the bytes from the second ';' onward to index 0 and zero-fills the tail. For
		// example, "RADD;2;xy" gives ndx 6 and becomes ";xy" followed by six zero bytes, with
		// message() "xy".
		for (i=0;i<returndata.length;i++){
			if (i<bodylen)
				returndata[i] = returndata[i+ndx];
			else
				returndata[i] = (byte)0;
		}
	}


	/**
	 * Needs at least 10 chars. No id or count is parsed, and createByteArray is not called, so
	 * numParameters() stays 0 and contents() stays null.
	 */
	public void parseFatalError(byte[] returndata)
		throws BadSynPacketException
	{
		if (returndata==null) {
			throw new BadSynPacketException("DTL Header parameter returndata is null." );
		}
		String tmp = new String(returndata, StandardCharsets.ISO_8859_1);
		if (tmp.length()<10) {
			throw new BadSynPacketException("DTL Header parameter length too short");
		}
		this.errorMsg = new String(tmp.substring(1));  //drop Type
	}

	public int numParameters()
	{
		return this.numParms;
	}

	public int headerLength()
	{
		return length;
	}

	public byte[] contents()
	{
		return this.contents;
	}

	public String message()
	{
		return this.errorMsg;
	}

	public String getmethodname()
	{
		return this.methIdName;
	}

	public String messageType()
	{
		String msgName = null;
		switch (msgType)
		{
			case SYN_RESULT:  msgName = "Return";   break;
			case FATAL_ERROR:  msgName = "Fatal";    break;
			case SYN_CALL_FROM_JAVA:  msgName = "ToSynergy";break;
			case ERROR:  msgName = "Error";    break;
			default:   msgName = "Unknown";
		}

		return msgName;
	}

	boolean validMessageType(char t)
	{
		boolean valid=true;
		switch (t){
			case SYN_RESULT: break;
			case FATAL_ERROR: break;
			case SYN_CALL_FROM_JAVA: break;
			case ERROR: break;
			default: valid = false;
		}
		return valid;
	}

	boolean validReturnMessageType(char t)
	{
		return ((validMessageType(t) && t != SYN_CALL_FROM_JAVA)? true : false);
	}

	boolean validArgCt(int ct)
	{
		if (ct<0 ) return false;
		if (ct>MAX_ARGS) return false;
		return true;
	}

	boolean validArgCt(int ct,char type)
	{
		if (type == SYN_RESULT) {
			if (ct<0 ) return false;
			if (ct>(MAX_ARGS+1)) return false;
			return true;
		}
		return validArgCt(ct);
	}

	/**
	 * Encodes with the platform default charset, so length is a byte count and can exceed the char
	 * count. For example, 'J', "ADD" and 2 give "JADD;2", length 6.
	 */
	private void createByteArray()
	{	
		String contString = new String(String.valueOf(msgType) + methIdName + delimiter + numParms);	
			    
		contents = contString.getBytes();
			    
		length = contents.length;
	}
}
