/*
 * Checked exception raised when a packet header or message body fails validation.
 */
package Quarovik.synProxy;

public class BadSynPacketException extends SynProxyException     
{
	private static final long serialVersionUID = 1L;
	public BadSynPacketException()
	{
	    // Lets the exception be raised with no detail message.
	    super();
	    
	}
	
	public BadSynPacketException(String msg)
	{
	    super(msg);
	}
}
