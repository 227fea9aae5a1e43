/*
 * Error raised when a parameter header or body fails its format, type or length checks, with an
 * optional message.
 */
package Quarovik.synTypes;

import Quarovik.synProxy.BadSynPacketException;

/** BadSynParamException.java
 * 
 * Thrown when a parameter is malformed.
 * 
 */

public class BadSynParamException extends BadSynPacketException 
{

	private static final long serialVersionUID = 1L;

	public BadSynParamException()
	{
		super();
	}
	
	public BadSynParamException(String text)
	{
		super(text);
	}
}
