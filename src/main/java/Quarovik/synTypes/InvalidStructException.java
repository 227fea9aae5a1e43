package Quarovik.synTypes;

import Quarovik.synProxy.SynProxyException;

/** InvalidStructException.java
 * 
 * Thrown when a structure definition is invalid.
 */
public class InvalidStructException extends SynProxyException 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor with an empty message.
	 */
	public InvalidStructException()
	{
		// Passes an empty string, not null, to the message constructor.
		this("");
	}
	
	/**
	 * Constructor: The argument "text" is used to form part of the error message that is 
	 * generated.
	 */
	public InvalidStructException(String text)
	{
		super(text);
	}
}
