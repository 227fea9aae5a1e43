/*
 * Checked exception for invalid properties; only the message constructor is callable from outside.
 */
package Quarovik.synProxy;

public class SynProxyBadPropsException extends SynProxyException
{
	private static final long serialVersionUID = 1L;
	private SynProxyBadPropsException()
	{
	    super();
	}
	
	public SynProxyBadPropsException(String msg)
	{
	    super(msg);
	}
}
