/*
 * Holds one SynergyWebProxy connection with a use count, its opening time and an error flag. Each
 * constructor opens the proxy, sets the count to 1 and records the date. Callers sharing the
 * object call incConnectCount and later call disconnect once each. The connection is released only
 * when the last user leaves or after setError(true). It is then either handed back to the
 * SWPManager given at construction in pooled mode or shut down through forceDisconnect.
 */
package Quarovik.util;

import Quarovik.net.SynProxyNetException;
import Quarovik.net.xfServerNackException;
import Quarovik.net.xfServerPlusUnavailableException;
import Quarovik.synProxy.SynProxyBadPropsException;
import Quarovik.synProxy.SynergyWebProxy;

import java.io.File;
import java.net.InetAddress;
import java.util.Date;

public class SWPConnect
{
	private SynergyWebProxy m_swp = null;
	private InetAddress m_localIP = null;
	/**
	 * Number of current users; disconnect decrements it and releases the connection when it
	 * reaches 1.
	 */
	private int connectCount = 0;
	/**
	 * Set only by the pooled constructor; disconnect then calls swpMgr.freeConnection(poolID,
	 * this) instead of shutting the proxy down.
	 */
	private boolean usePool = false;
	private String poolID = null;
	private SWPManager swpMgr = null;
	private Date connectDate = null;
	/**
	 * Set through setError; when true, the next disconnect releases the connection whatever the
	 * count.
	 */
	private boolean m_ExceptionOccurred = false;

	public SWPConnect(File swpIni) throws
		java.net.UnknownHostException,
		java.io.IOException,
		SynProxyBadPropsException,
		SynProxyNetException,
		xfServerNackException,
		xfServerPlusUnavailableException
	{
		m_localIP = InetAddress.getLocalHost();

		m_swp = new SynergyWebProxy(m_localIP, swpIni);

		connectCount = 1;
		connectDate = new Date();
	}

        /**
         * Pooled constructor: swpIni is a path to the properties file, and id and s are kept so
         * disconnect can return the connection to the manager.
         */
        public SWPConnect(String swpIni, String id, SWPManager s) throws 
            java.net.UnknownHostException, 
            java.io.IOException, 
            SynProxyBadPropsException, 
            SynProxyNetException, 
            xfServerNackException, 
            xfServerPlusUnavailableException
        { 
            usePool = true; 
            poolID = id; 
            swpMgr = s; 
            File props = new File(swpIni); 
            m_localIP = InetAddress.getLocalHost(); 
            m_swp = new SynergyWebProxy(m_localIP, props, false, true); 

            connectCount = 1; 
            connectDate = new Date();
        } 

	public SWPConnect(String host, int port, int minLocalPort, int maxLocalPort, boolean debug, String logFileName) throws
		java.net.UnknownHostException,
		java.io.IOException,
		SynProxyNetException,
		xfServerNackException,
		xfServerPlusUnavailableException
	{
		m_localIP = InetAddress.getLocalHost();

		m_swp = new SynergyWebProxy(host, port, m_localIP, minLocalPort, maxLocalPort, debug, logFileName);

		connectCount = 1;
		connectDate = new Date();
	}

	public SWPConnect(String host, int port, int minLocalPort, int maxLocalPort, boolean debug, String logFileName, String sslCertFile, String sslCertPw) throws
		java.net.UnknownHostException,
		java.io.IOException,
		SynProxyNetException,
		xfServerNackException,
		xfServerPlusUnavailableException
	{
		m_localIP = InetAddress.getLocalHost();

		m_swp = new SynergyWebProxy(host, port, m_localIP, minLocalPort, maxLocalPort, debug, logFileName, sslCertFile, sslCertPw);

		connectCount = 1;
		connectDate = new Date();
	}

	/**
	 * Returns the connectCount.
	 * @return int
	 */
	public int getConnectCount()
	{
		return connectCount;
	}

	/**
	 * Returns the connectDate.
	 * @return Date
	 */
	public Date getConnectDate()
	{
		return connectDate;
	}

	/**
	 * Increments the connectCount.
	 */
	public void incConnectCount()
	{
		// Each increment must be matched by one disconnect, since only the call that finds the
		// count at 1 releases the connection.
		connectCount++;
	}

	/**
	 * Returns the m_swp.
	 * @return SynergyWebProxy
	 */
	public SynergyWebProxy getM_swp()
	{
		return m_swp;
	}

	/**
	 * In the error path the count is zeroed first and m_swp cleared afterwards, so getM_swp
	 * returns null even when the connection went back to the pool. In the normal path a pooled
	 * connection keeps count 1 and its proxy after freeConnection, while a non-pooled one loses
	 * m_swp in forceDisconnect. Once m_swp is null and no error is flagged, further calls do
	 * nothing.
	 */
	public void disconnect() throws Exception
	{
		if (m_ExceptionOccurred)
		{
			connectCount = 0;
                        if (usePool) 
                        { 
                            swpMgr.freeConnection(poolID, this); 
                        } 
                        else 
                        { 
                            forceDisconnect(); 
                        } 

			m_ExceptionOccurred = false;
			m_swp = null;
		}
		else if (null != m_swp)
		{
			if (connectCount == 1)
			{
                            if (usePool) 
                            {
                                swpMgr.freeConnection(poolID, this);
                            }
                            else
                            {
				forceDisconnect();
                            }
			}
			else
				connectCount--;
		}
	}

	/**
	 * Ignores the use count and pool; if sendShutdownMessage throws, m_swp stays set and a later
	 * call sends the shutdown message again.
	 */
	public void forceDisconnect() throws Exception
	{
		if (null != m_swp)
		{
                        m_swp.sendShutdownMessage();
			m_swp = null;
		}
	}

	public boolean getError()
	{
		return m_ExceptionOccurred;
	}

	public void setError(boolean error)
	{
		m_ExceptionOccurred = error;
	}
}
