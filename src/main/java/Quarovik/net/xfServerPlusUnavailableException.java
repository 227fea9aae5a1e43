package Quarovik.net;

import Quarovik.synProxy.SynProxyException;

/**
 * The no-argument constructor is private, so every instance carries a message.
 */
public class xfServerPlusUnavailableException extends SynProxyException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a new xfServerPlusUnavailableException
	 */
	private xfServerPlusUnavailableException() {
		super();
	}
	
	/**
	 * Creates a new xfServerPlusUnavailableException with the specified message
	 * @param msg Message to attach to exception
	 */
	public xfServerPlusUnavailableException(String msg) {
		super(msg);
	}

}
