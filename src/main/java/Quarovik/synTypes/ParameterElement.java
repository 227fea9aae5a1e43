package Quarovik.synTypes;

/** ParameterElement.java
 * 
 * Body of an array element, checked against its ElementHeader.
 *
 */

//Object is Package-friendly    


class ParameterElement 
{

	/** 
	 * body
	 */
	protected byte[] body;
	
	
	/** ParameterElement(body, header)
	 * 
	 * @param body
	 * @param header
	 */
	protected ParameterElement(byte[] body, ElementHeader header) throws BadSynParamException
	{
		this.body = body;			
		// The body must be exactly the length the element header declares; a null body throws
		// NullPointerException.
		if( body.length != header.getBodyLength() )
		{
						
			throw new BadSynParamException("Bad packet. Declared body length [" +
					header.getBodyLength() + "] in conflict with real length [" + 
					body.length + "].");
		}	
	}


	public byte[] body() 
    {
        return body;
    }
}
