package Quarovik.synTypes;

import Quarovik.synProxy.SynProxyException;

/**
	SynProxyBadTypeException is an exception thrown when a SynergyType
	is found to be correctly formed in all respects but not of the
	type expected.
 */
public class SynProxyBadTypeException extends SynProxyException {
	private static final long serialVersionUID = 1L;

	public SynProxyBadTypeException()
	{
		super();
	}

	/**
	 * Callers such as ReadParameter build the message from the received body and the conversion
	 * detail.
	 */
	public SynProxyBadTypeException(String strMessage)
	{
		super(strMessage);
	}
}
