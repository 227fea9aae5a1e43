package Quarovik.synTypes;

/**
 * ParmHeader.java
 *
 *	   -- always view as an atomic item  --
 *     -- never access/modify individual fields  --
 *	 ================================
 *	 A header starts with a two character type, optionally followed by
 *	 an array element count in brackets and an element type, and ends
 *	 with the data length.
 */
public class ParmHeader 
{
	/**
	 * Number of characters in alpha data type
	 */
    private static final int TYPE_LEN = 2;
    /**
     * Char identifying a return value
     */
    private static final char RESULT = 'R'; 
    /**
     * number of characters used for the sequence ID in the return parameter
     */
	protected static final int SEQID_LEN = 3; 
	
    /** 
     * The parameter header
     */
	byte[] pheader;	
   
    /**
	 * The bridge data type
	 */
	private String SynBridgeDataType;
	
	/**
	 * data length
	 */
	private int dataLength;

	/**
	 * Is parameter an array?
	 */	
	private boolean isArray = false;
	
	/**
	 * Number of array elements.
	 */
	private int arrayElementCount = -1;

	/** 
	 * paramType
	 */
	private String paramType;

	/** Construct a ParmHeader object from the bytes in <code>header</code>.
	 * 
	 * @param header
	 * @throws BadSynParamException
	 */
	public ParmHeader(byte[] header) throws BadSynParamException
	{
		// Parsing must precede validation, which reads the bridge type and data length it sets.
		this.pheader = header;
		this.parseParameterByteArray();
		this.validateAttributes();
	}


	/**
	 * Construct a ParmHeader object from the bytes in <code>header</code>.
	 * For a return parameter the leading sequence ID is skipped.
	 * 
	 * @param header
	 * @param kind if 'R', the parameter is a return parameter
	 * @throws BadSynParamException
	 */
	public 	ParmHeader(byte[] header, char kind) throws BadSynParamException
	{		
		// A return header drops its first SEQID_LEN bytes, so "001AL10" is parsed as "AL10"; the
		// error message shows the full input.
		if( kind == RESULT )
		{	if (header.length < SEQID_LEN)
			{
				String s = new String(header);
				throw new BadSynParamException("Truncated Return Parameter [" + s + "].");
			}
			// Exactly SEQID_LEN bytes leave an empty header, which parsing then rejects as
			// incomplete.
			byte[] rID = new byte[header.length - SEQID_LEN];
			System.arraycopy(header, SEQID_LEN, rID, 0, header.length- SEQID_LEN);			
			this.pheader = rID;
		}
		else
		{			
			this.pheader = header;
		}
	
		this.parseParameterByteArray();
		this.validateAttributes();
	}

    /**
     * Construct a ParmHeader object from the bytes in <code>header</code>.
     * For a return parameter the first <code>offset</code> bytes are skipped.
     * 
     * @param header
     * @param kind if 'R', the parameter is a return parameter
     * @param offset
     * @throws BadSynParamException
     */
    public  ParmHeader(byte[] header, char kind, int offset) throws BadSynParamException
    {       
        // Same as the two-argument form, but the number of skipped bytes is given.
        if( kind == RESULT )
        {   if (header.length < offset)
            {
                String s = new String(header);
                throw new BadSynParamException("Truncated Return Parameter [" + s + "].");
            }
            byte[] rID = new byte[header.length - offset];
            System.arraycopy(header, offset, rID, 0, header.length- offset);            
            this.pheader = rID;
        }
        else
        {           
            this.pheader = header;
        }
    
        this.parseParameterByteArray();
        this.validateAttributes();
    }

    /**
     * Create a ParmHeader object from the string <code>header</code>
     * 
     * @param header
     * @throws BadSynParamException
     */
    public  ParmHeader(String header) throws BadSynParamException
    {
        // Converted with the platform default charset, the same one parsing uses to turn the bytes
        // back into text.
        this(header.getBytes());
    }
    
	/**
	 * Return the contents of the entire header.
	 * @return byte array
	 */
	public byte[] getContents()
	{		
		// This is the stored array, not a copy; for a return header it excludes the sequence ID.
		return pheader;
	}
	
	/**
	 * Return the length of the header.
	 * @return int
	 */
	public int getlength()
	{		
		return pheader.length;
	}
	
			
	/** 
	 * getBodyLength 
	 */
	public int getBodyLength()
	{
		return this.dataLength;
	}	

	/**
	 * Parse the parameter type, bridge type and data length from the header.
	 */
	private void parseParameterByteArray() 
	throws BadSynParamException 	
	{
	    String s = new String(this.pheader);
	    String elementType;
        int offset = 0;
	
	    try
	    {				
	        //grab the param type
	        this.paramType = s.substring(0,TYPE_LEN);
	
	        // For an array the element type is the two characters after ']' and the length follows
	        // them: "AA[5]AL10" gives type "AL" and length 10.
	        if (this.paramType.equals(synType.ST_ARRAY.getTypeString())
                || this.paramType.equals("AA"))
	        {
	            offset  = this.ExtractArrayCount(s);
	            
	            if (offset > 2)
	            {
	                elementType = s.substring(offset+1, offset+1+TYPE_LEN);
	                this.SynBridgeDataType = elementType;
	                offset = offset + 1 + TYPE_LEN;
	            }
	            
	            // No brackets at all: ExtractArrayCount gave -1 and the header is "AA1".
	            if(offset == -1)
	            {
	                this.SynBridgeDataType = this.paramType;
	                offset = TYPE_LEN;
	            }        
	        }
	        else if (this.paramType.equals(synType.ST_STRUCT.getTypeString()))
	        {
	        	//don't grab the element type
	        	if(this.ExtractArrayCount(s) > 2)
	        	{
	        		// Struct arrays skip to just past the first '%'; no element type is read and
	        		// the bridge type stays the parameter type.
	        		offset = s.indexOf('%') + 1 ; // +1 to exclude the % sign
	        	}
	        	else
	        	{
	        		offset = TYPE_LEN;
	        	}
	        	this.SynBridgeDataType = this.paramType;
	        }
	        else
	        {
	            this.SynBridgeDataType = paramType;
	            offset = TYPE_LEN;
	        }    
	        
	        //grab the data length
	        elementType = null;
	        // The length text runs to the end of the header and is trimmed; an empty remainder is
	        // reported as non-numeric.
	        String dataLen = s.substring(offset, this.pheader.length);

	        try
			{
				this.dataLength  = (new Integer(dataLen.trim())).intValue();
			}
			catch (NumberFormatException e)
			{
				s = new String("Bad parameter header. Data length [" + dataLen + "] " +
				"contained non-numeric data.");
				throw new BadSynParamException(s);
			}
		
		}
		catch (IndexOutOfBoundsException e)
		{
		    // Any substring past the end, such as a header under two characters, lands here.
		    String s2 = new String("Incomplete param header. Header = [" + s + "].");
			throw new BadSynParamException(s2);
		}	
		
		
	}
	
	/** ExtractArrayCount
	 * 
	 * Returns the index of the closing array brace, or -1 if none.
	 * 
	 * @param s
	 * @throws BadSynParamException
	 */
	int ExtractArrayCount(String s) 
	throws BadSynParamException
	{
	    boolean badbrace = false;
	    char brace = ' ';
	    
	    int begin  = s.indexOf('[');
		int end   = s.indexOf(']');
		// The '[' counts only at index 2, right after the type; only the first '[' and the first
		// ']' are looked at.
		if (begin == 2)
		{
			if (end != -1)
			{
				begin ++;
				String c = new String(this.pheader, begin, end - begin);

				// Array not empty
				if (c.length() > 0)
				{
					int i = 0; 
					
					try
					{
						// The count is trimmed and must be a non-negative integer; zero is
						// accepted.
						i = (new Integer(c.trim())).intValue();
					}
					catch (NumberFormatException e)
					{
						s = new String("Bad parameter header. Couldn't convert [" + c.trim() + "] " + "to number of elements");
						throw new BadSynParamException(s);
					}
					
					if (i < 0)
					{
						s = new String("Bad parameter header. Array element count [" + i + "] " + "invalid.");
						throw new BadSynParamException(s);
					}
					else
					{
						this.isArray = true;
						this.arrayElementCount = i; //c is array count
					}
				}
				else
				{
					// Array is empty or corrupt
					String temp = new String("Bad parameter header. Found [] without data in braces.");
					throw new BadSynParamException(temp);
				}
			}
			else
			{
				// we have begin but no end bracket
				badbrace = true;
				brace = '[';
			}
		}
		else
		{
			// check to make sure that we have a balance of start/end braces
			if (end != -1)
			{
				// we have no begin but we have an end bracket
				badbrace = true;
				brace = ']';
			}
		}
		
		if (badbrace == true)
		{
			throw new BadSynParamException("Bad param header. Found unmatched array brace " + brace + ".");
		}

		// Index of ']' or -1; with no brackets at all, isArray stays false and the count stays -1.
		return end;
	
	}
	
	/**
	 * Verify the structural integrity of the header fields vs each other
	 * and amongst themselves.
	 */
	void validateAttributes()
	throws BadSynParamException
	
	{
		// For ReturnHeader the override runs instead of this method, including when called from
		// these constructors.
		String a;
		
		if( !validBridgeType())
		{
			a = new String(this.SynBridgeDataType);	
			throw new BadSynParamException("Bad param header. "+ a + " is invalid "+ " bridge type.");
		}

		if( this.dataLength < 0 )
		{
			throw new BadSynParamException("Bad param header. Data length [" + 
					this.dataLength + "] " + "cannot be negative");
		}	
	}

	public String getBridgeType()
	{
		return this.SynBridgeDataType;
	}

	/** getParamType:  */
	public String getParamType()
	{
	    return this.paramType;
	}
	
		
	/**
	 * Validate bridge data type against collection of known types.  false
	 *         means invalid type.
	 */
	boolean validBridgeType()
	{
		boolean rt = true;

		// True only when the type equals one of these eleven codes.
		if (!(
				(!this.SynBridgeDataType.equals("AL")) &&
				(!this.SynBridgeDataType.equals("AA")) &&
				(!this.SynBridgeDataType.equals("EN")) &&
				(!this.SynBridgeDataType.equals("HA")) &&
				(!this.SynBridgeDataType.equals("DE")) &&
				(!this.SynBridgeDataType.equals("ID")) &&
				(!this.SynBridgeDataType.equals("ST")) &&
				(!this.SynBridgeDataType.equals("NU")) &&
				(!this.SynBridgeDataType.equals("CL")) &&
				(!this.SynBridgeDataType.equals("SS")) && 
				(!this.SynBridgeDataType.equals("BI")) 
		)
		)
		{
			rt = true;
		}
		else
		{
			rt = false;
		}
		return rt;
	}

	/**
	 * Is the parameter an array?
	 */
	boolean isArray()
	{
		return this.isArray;
	}
}
