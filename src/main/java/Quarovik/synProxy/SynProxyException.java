/*
 * Root checked exception for the header, packet and remote-execution errors in this package.
 */
package Quarovik.synProxy;

public class SynProxyException extends Exception
{
	private static final long serialVersionUID = 1L;
	public SynProxyException()
	{
	    super();
	}

	public SynProxyException(String msg)
	{
	    super(msg);
	}
}
