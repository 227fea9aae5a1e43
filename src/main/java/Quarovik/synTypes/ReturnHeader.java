package Quarovik.synTypes;

/**
 * ReturnHeader.java
 * 
 * Helper class for ReturnParameters. 
 *
 */

public class ReturnHeader extends ParmHeader 
{

	/** 
	 * (Maximum) number of arguments possible for a (native) Synergy function/subroutine.
	 */
	private static final int MAX_ARGS = (256 - 3);
	
	
	/** 
	 * seqID
	 */
	private int returnId;


	/**
	 * 
	 * @param header
	 * @throws BadSynParamException
	 */
	public ReturnHeader(byte[] header) throws BadSynParamException
	{
		//** 3 is the size of the sequence id at the beginning of the 
	    //** return header
		super(header, 'R');
	
		// The superclass already parsed the bytes after the sequence ID; here the first SEQID_LEN
		// bytes become the ID, so "012AL5" gives 12.
		separateReturnId(header, ReturnHeader.SEQID_LEN); 
		// The superclass constructor already called this override once, while returnId was still
		// 0; this call checks the parsed ID.
		validateAttributes();
	}
	
	/**
	 * 
	 * @param header
	 * @throws BadSynParamException
	 */
	public ReturnHeader(String header) throws BadSynParamException
	{
	    this(header.getBytes());
	}
	
	/**
     * 
     * @param header
     * @param offset size of the sequence id at the beginning of the header
     * @throws BadSynParamException
     */
    public ReturnHeader(byte[] header, int offset) throws BadSynParamException
    {
        // offset is both the number of bytes skipped and the width of the ID.
        super(header, 'R', offset);
    
        separateReturnId(header, offset); 
        validateAttributes();
    }
    
    /**
     * 
     * @param header
     * @param offset
     * @throws BadSynParamException
     */
    public ReturnHeader(String header, int offset) throws BadSynParamException
    {
        this(header.getBytes(),offset);
    }
    
	/**
	 * Obtain the return (sequence) ID from the return value header.
	 */
	public int returnId()
	{
		return this.returnId;
	}
	
	/** 
	 *  Extracts sequence ID from header. The sequenceID is always at the 
	 *  beginning of the bytearray.
	 * 
	 *  seqID is cast toInteger.
	 */
	private void separateReturnId(byte[] data, int seqIDlength)  
	throws BadSynParamException
	{
		byte[] sID = new byte[seqIDlength]; 
		//result parameter
		String s = null;
		
		try
		{
			System.arraycopy(data, 0, sID, 0, seqIDlength);
			s = new String(sID);
			// The ID text is not trimmed, so a space is reported as non-numeric; a sign parses,
			// and negatives fail the range check.
			this.returnId = new Integer(s).intValue();
		}
		catch (IndexOutOfBoundsException e)
		{
		    String m2  = "Bad param header. Information incomplete. Info["+s+"].";
		    throw new BadSynParamException(m2);
		}
		
		catch (NumberFormatException e)
		{
		    String m = new String("Bad return header. Argument sequence " +
		    		" count [" + s + "] " + "contained " + "non-numeric data.");
			throw new BadSynParamException(m);
		}
	}
	
	/**
	 * Verify the structural integrity of the header fields vs each other
	 * and amongst themselves.
	 * @throws BadSynParamException 
	 */
	void validateAttributes() 
	throws BadSynParamException
	{
	    //ReturnHeader-specific
		if(
		    (!( this.returnId() >= 0 && this.returnId() <= MAX_ARGS )) 
		) 
		{
			String m = new String
		    (
				"Bad return header. Parameter sequence ["+ this.returnId() + "] " +
	            "outside valid range: 0 to " + MAX_ARGS + "."
		    );
			
		    throw new BadSynParamException(m);
		}
	}

	
}
