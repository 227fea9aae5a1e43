/*
 * Exception type for network-level failures, built with or without a message text.
 */
package Quarovik.net;

import Quarovik.synProxy.SynProxyException;

public class SynProxyNetException extends SynProxyException {
    private static final long serialVersionUID = 1L;

    public SynProxyNetException() {
        super();
    }

    public SynProxyNetException(String message) {
        super(message);
    }
}
