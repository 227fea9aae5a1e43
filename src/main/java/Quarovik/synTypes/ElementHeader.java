package Quarovik.synTypes;

/**
 * ElementHeader.java
 *   
 * Information contained in the header used to describe the data in an
 * element of an array -- even a 1 element array
 *
 */

public class ElementHeader 
{
	/**
         * Bytes in the element's body
         */
        private int bodyLength;
	
	/**
	 * Type of data in the body
         * 
         */
	private String dataType;
				
    /**
	 * Package-friendly
	 */
	 ElementHeader(String headerString, String type) throws BadSynParamException
	{				
		// An 'S' header is parsed from after its first '%', plus one, so "S%12" gives 13; with no
		// '%' the whole text is parsed and fails.
		try {
			/*
			 * A header starting with 'S' carries its length after a '%';
			 * one more byte is counted for the body.
			 */		
			if (headerString.charAt(0) == 'S') {				
		    	//get integer length from headerString
				headerString = headerString.substring(headerString.indexOf('%') +1, headerString.length());
				bodyLength = (new Integer(headerString.trim())).intValue() + 1;			
			} else {
				//get the element's body length (body of this particular element)
				bodyLength = (new Integer(headerString.trim()));			
			}

		} catch (NumberFormatException e) {
			// After the 'S' branch the message holds only the text after the '%'.
			String s = new String("Bad parameter header. Array element length [" + headerString + 
			"] non-numeric.");
			throw new BadSynParamException(s);
		}	catch (IndexOutOfBoundsException e) {
	    	 // An empty header fails charAt(0) and is reported here.
	    	 String s = new String("Bad parameter header. Array element length [" + headerString + 
			"] corrupted.");
			 throw new BadSynParamException(s);
		}
	
		//get the data type
		dataType = type;
	}
		
	 
	/*
	 * getBodyLength
	 */
	public int getBodyLength()
	{
		return bodyLength;
	}
  
	/*
	 * type
	 */
	 public String type()
	{
		return dataType;
	}
};
