package Quarovik.synProxy;

import Quarovik.net.LauncherSession;
import Quarovik.net.SynProxyNetException;
import Quarovik.net.xfServerNackException;
import Quarovik.net.xfServerPlusUnavailableException;
import Quarovik.net.xfTimeout;
import Quarovik.synTypes.Parameter;
import Quarovik.synTypes.SynergyType;
import Quarovik.synTypes.Utils;
import Quarovik.synTypes.synAlpha;
import Quarovik.synTypes.synArray;
import Quarovik.synTypes.synDec;
import Quarovik.synTypes.synImpDec;
import Quarovik.synTypes.synNull;
import Quarovik.synTypes.synString;
import Quarovik.synTypes.synType;
import Quarovik.util.SynergyTrace;
import Quarovik.util.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Wraps one launcher session and forwards remote routine calls over it. Each call replaces
 * argArray and reads results back into the caller's argument objects and returnVal, so every
 * xcall overload is synchronized and calls on one instance run one at a time.
 */
public class SynergyWebProxy {

  /**
   * Static and public, so setting it turns console diagnostics on for every instance in the
   * process.
   */
  public static boolean DEBUG_ONLY = false;
  private Java2SynergyMessage currentMsg;
  private SynergyType[] argArray;
  private Message response;
  private SynergyReturnMessage returnMsg;
  private ErrorMessage errorMsg;
  private LauncherSession comm = null;
  /**
   * Starts as synNull and is only replaced when a response carries a return value of a recognised
   * type. Otherwise xcall hands back whatever the previous call left here.
   */
  private SynergyType returnVal = new synNull();
  /**
   * 0 for both bounds means no local port range was configured.
   */
  private int minport = 0;
  private int maxport = 0;
  private SynergyTrace tracer = null;
  private Properties synProperties = null;
  private xfTimeout synTimeout = null;
  /**
   * A relative name, so it is resolved against the process working directory.
   */
  private static final String IniFileName = "xfNetLnk.ini";
  private static final String xfremoteport = "xf_RemotePort";
  private static final String xfremotehost = "xf_RemoteHostName";
  private static final String xflocalminport = "xf_LocalMinPort";
  private static final String xflocalmaxport = "xf_LocalMaxPort";
  private static final String xfDebugOutput = "xf_DebugOutput";
  private static final String xfLogFile = "xf_LogFile";
  private boolean m_isDebugSession = false;
  private boolean m_isEncryptMethod = false;

  private String m_sslCertFile = null;
  private String m_sslPassword = null;


  /** creates the timeout settings from the loaded properties
   * and locates the SSL certificate store
   */
  protected void CommonConstruct()
  {
    // synProperties must already be loaded when this runs, otherwise the timeouts and SSL settings
    // are built without the ini file's values. It also creates a new xfTimeout each time, so any
    // debug timeout must be applied after this call.
    synTimeout = new xfTimeout(synProperties);
    if (DEBUG_ONLY)
    {
      System.out.println("Request timeout = " + synTimeout.getRequestTimeout());
      System.out.println("Connect timeout = " + synTimeout.getConnectTimeout());
      System.out.println("CommunicateTimeout = " + synTimeout.getCommunicateTimeout());
    }
    FindSSLCertsFile();
  }
  
  /**
   * Starts from the JRE's own cacerts truststore and its default password. xf_SSLCertFile and
   * xf_SSLPassword override each one separately when properties are loaded.
   */
  private void FindSSLCertsFile()
  {
    char separator = File.separatorChar;
    m_sslCertFile =(System.getProperty("java.home")) + separator +
        "lib" + separator + "security" + separator + "cacerts";
    m_sslPassword = "changeit";
    
    if (synProperties != null)
    {
       String sslCertFile = synProperties.getProperty("xf_SSLCertFile");
       if (sslCertFile != null)
         m_sslCertFile = sslCertFile;
       String sslPwd = synProperties.getProperty("xf_SSLPassword");
       if (sslPwd != null)
         m_sslPassword = sslPwd;
    }
  }
  
 

  /** public constructor
   * @param host the remote hostname to which we are connecting
   * @param port the remote port to connect on
   * @param local the local address to connect on (multi home hosts)
   * @param minLocalPort the minimum local port number to bind to
   * @param maxLocalPort the maximum local port number to bind to
   * @param debug true to turn tracing on
   * @param logFileName the logging filename
   * @throws UnknownHostException, IOException, SynProxyNetException, xfServerNackException, xfServerPlusUnavailableException
   */
  public SynergyWebProxy(String host, int port, InetAddress local, int minLocalPort, int maxLocalPort, boolean debug, String logFileName)
      throws UnknownHostException, IOException, SynProxyNetException,
      xfServerNackException, xfServerPlusUnavailableException
  {
    // The tracer exists before the session is built so traceListeningInfo has somewhere to write.
    if (debug)
      tracer = new SynergyTrace(logFileName, true);
    
    // Any failure to read the ini file is ignored, and construction goes on with synProperties
    // left null.
    try
    {
      synProperties = getSynProperties();
    }
    catch (Exception iexp)
    {
      // a missing properties file is not an error here
    }
    
    CommonConstruct();  //  common constructor handles initialization
    comm = new LauncherSession(host, port, local, minLocalPort, maxLocalPort, synTimeout, false, m_sslCertFile, m_sslPassword);
    comm.traceListeningInfo(tracer);
  }
  
  /** public constructor
  *
  * @param host the remote hostname to which we are connecting
  * @param port the remote port to connect on
  * @param local the local address to connect on (multi home hosts)
  * @param minLocalPort the minimum local port number to bind to
  * @param maxLocalPort the maximum local port number to bind to
  * @param debug true to turn tracing on
  * @param logFileName the logging filename
  * @param sslCertFile
  * @param sslCertPw
  * @throws UnknownHostException, IOException, SynProxyNetException, xfServerNackException, xfServerPlusUnavailableException
  */
  public SynergyWebProxy(String host, int port, InetAddress local, int minLocalPort, int maxLocalPort, boolean debug, String logFileName, String sslCertFile, String sslCertPw)
          throws UnknownHostException, IOException, SynProxyNetException,
          xfServerNackException, xfServerPlusUnavailableException
  {
      if (debug)
          tracer = new SynergyTrace(logFileName, true);

      try
      {
          synProperties = getSynProperties();
      }
      catch (Exception iexp)
      {
          // a missing properties file is not an error here
      }
      CommonConstruct();  //  common constructor handles initialization

      // Applied after CommonConstruct so a non-empty argument wins over both the JRE default and
      // the ini file. Null or empty arguments keep those values.
      if (null != sslCertFile && sslCertFile.length() > 0)
      {
          m_sslCertFile = sslCertFile;
      }
      if (null != sslCertPw && sslCertPw.length() > 0)
      {
          m_sslPassword = sslCertPw;
      }

      comm = new LauncherSession(host, port, local, minLocalPort, maxLocalPort, synTimeout, false, m_sslCertFile, m_sslPassword);
      comm.traceListeningInfo(tracer);
  }


  /** public constructor
   * @param address the remote host to which we are connecting
   * @param port the remote port to connect on
   * @param local the local address to connect on (multi home hosts)
   * @throws UnknownHostException, IOException, SynProxyNetException, xfServerNackException, xfServerPlusUnavailableException
   */
  public SynergyWebProxy(InetAddress address, int port, InetAddress local)
    throws UnknownHostException, IOException, SynProxyNetException, 
    xfServerNackException, xfServerPlusUnavailableException
  {
	CommonConstruct();  //  common constructor handles initialization
    // No properties are loaded on this path. Timeouts come from an xfTimeout built from null, the
    // SSL settings keep the JRE defaults, and tracing stays off.
    comm = new LauncherSession(address, port, local, 0, 0, synTimeout, false, m_sslCertFile, m_sslPassword);
    comm.traceListeningInfo(tracer);
  }

  /** public constructor
    * @param host the remote host to which we are connecting
    * @param port the remote port to connect on
    * @param local the local address to connect on (multi home hosts)
    * @throws UnknownHostException, IOException, SynProxyNetException, xfServerNackException, xfServerPlusUnavailableException
    */
	  public SynergyWebProxy(String host, int port, InetAddress local)
			throws UnknownHostException, IOException, SynProxyNetException, 
			xfServerNackException, xfServerPlusUnavailableException
	{
		CommonConstruct();  //  common constructor handles initialization
		comm = new LauncherSession(host, port, local, 0, 0, synTimeout, false, m_sslCertFile, m_sslPassword);
		comm.traceListeningInfo(tracer);
	}

	/**
	 * The session gets these arguments, while the fields keep the defaults set by CommonConstruct.
	 * newCertFile names the file that a failed handshake adds the server's certificate to.
	 */
	public SynergyWebProxy(String host, int port, InetAddress local,String sslCertFile,String sslPassword,String newCertFile)
	throws UnknownHostException, IOException, SynProxyNetException, 
	xfServerNackException, xfServerPlusUnavailableException
	{
		CommonConstruct();  //  common constructor handles initialization
		comm = new LauncherSession(host, port, local, 0, 0, synTimeout, false, sslCertFile, newCertFile, sslPassword);
		comm.traceListeningInfo(tracer);
	}
  
    
  /** private constructor
   * @param host the remote host to which we are connecting
   * @param local the local address to connect on (multi home hosts)
   * @throws UnknownHostException, IOException, SynProxyBadPropsException, SynProxyNetException, xfServerNackException, xfServerPlusUnavailableException
   */
  private SynergyWebProxy(String host, InetAddress local)throws UnknownHostException,
    IOException, SynProxyBadPropsException, SynProxyNetException, xfServerNackException,
    xfServerPlusUnavailableException
  {
    CommonConstruct();  //  common constructor handles initialization
    synProperties = getSynProperties();
    int remoteport = getDefaultPort(synProperties);  
    comm = new LauncherSession(host, remoteport, local, 0, 0, synTimeout, false, m_sslCertFile, m_sslPassword);
    comm.traceListeningInfo(tracer);
  }

  /** private constructor
   * @param address the remote host to which we are connecting
   * @param local the local address to connect on (multi home hosts)
   * @throws UnknownHostException, IOException, SynProxyBadPropsException, SynProxyNetException, xfServerNackException, xfServerPlusUnavailableException
   */
  private SynergyWebProxy(InetAddress address, InetAddress local)throws UnknownHostException,
    IOException, SynProxyBadPropsException, SynProxyNetException, xfServerNackException,
    xfServerPlusUnavailableException
  {
    // Loading properties before CommonConstruct lets the timeouts and SSL overrides come from the
    // ini file. A missing or bad file, or a missing xf_RemotePort, throws out of the constructor.
    synProperties = getSynProperties();
    int remoteport = getDefaultPort(synProperties);  
    CommonConstruct();  //  common constructor handles initialization
    comm = new LauncherSession(address, remoteport, local, 0, 0, synTimeout, false, m_sslCertFile, m_sslPassword);
    comm.traceListeningInfo(tracer);
  }

  /** private constructor
   * @param remoteport the remote port to connect on
   * @param local the local address to connect on (multi home hosts)
   * @throws UnknownHostException, IOException, SynProxyBadPropsException, SynProxyNetException, xfServerNackException, xfServerPlusUnavailableException
   */
  private SynergyWebProxy(int remoteport, InetAddress local)throws UnknownHostException,
    IOException, SynProxyBadPropsException, SynProxyNetException, xfServerNackException,
    xfServerPlusUnavailableException
  {
    // xf_RemoteHostName is required here. An absent or empty value throws
    // SynProxyBadPropsException.
    synProperties = getSynProperties();
    String host = getDefaultHost(synProperties);
    CommonConstruct();  //  common constructor handles initialization
    comm = new LauncherSession(host, remoteport, local, 0, 0, synTimeout, false, m_sslCertFile, m_sslPassword);
    comm.traceListeningInfo(tracer);
  }

  /**
    * constructor
    * this gets the ini file from the working directory
    * @param local the local address to connect on (multi home hosts)
    */
  public SynergyWebProxy(InetAddress local)throws UnknownHostException,
			IOException, SynProxyBadPropsException, SynProxyNetException, xfServerNackException,
			xfServerPlusUnavailableException
	{
		// Everything comes from the ini file in the working directory: host, port, the local port
		// range and tracing. None of these read failures are caught here.
		synProperties = getSynProperties();
		String host = getDefaultHost(synProperties);
		int port = getDefaultPort(synProperties);
		// Sets the minport and maxport fields that are passed to the session below.
		getLocalPorts(synProperties);
		initTracer(synProperties);
		CommonConstruct();  //  common constructor handles initialization
		comm = new LauncherSession(host, port, local, minport, maxport, synTimeout, false, m_sslCertFile, m_sslPassword);
		comm.traceListeningInfo(tracer);

	}

  /**
   * constructor
   * @param local the local address to connect on (multi home hosts)
   * @param propsFile the properties file name to use
   */
 public SynergyWebProxy(InetAddress local, File propsFile)throws UnknownHostException,
		 IOException, SynProxyBadPropsException, SynProxyNetException, xfServerNackException,
		 xfServerPlusUnavailableException
 {
	 synProperties = getSynProperties(propsFile);
	 String host = getDefaultHost(synProperties);
	 int port = getDefaultPort(synProperties);
	 getLocalPorts(synProperties);
	 initTracer(synProperties);
	 CommonConstruct();  //  common constructor handles initialization
	 comm = new LauncherSession(host, port, local, minport, maxport, synTimeout, false, m_sslCertFile, m_sslPassword);
	 comm.traceListeningInfo(tracer);
 }

  /**
   * constructor
   * @param local the local address to connect on (multi home hosts)
   * @param propsFile the properties file name to use
   */
 public SynergyWebProxy(InetAddress local, File propsFile,boolean debug,boolean pooling)throws UnknownHostException,
		 IOException, SynProxyBadPropsException, SynProxyNetException, xfServerNackException,
		 xfServerPlusUnavailableException
 {
	 // Same as the file-based constructor, except pooling is passed on to the session.
	 synProperties = getSynProperties(propsFile);
	 String host = getDefaultHost(synProperties);
	 int port = getDefaultPort(synProperties);
	 getLocalPorts(synProperties);
	 initTracer(synProperties);
	 CommonConstruct();  //  common constructor handles initialization
	 comm = new LauncherSession(host, port, local, minport, maxport, synTimeout, pooling, m_sslCertFile, m_sslPassword);
	 comm.traceListeningInfo(tracer);
 }

  /**
   * constructor
   * @param host host name
   * @param local the local address to connect on (multi home hosts)
   * @param propsFile the properties file name to use
   */
  public SynergyWebProxy(String host, InetAddress local, File propsFile)throws
	  UnknownHostException, IOException, SynProxyBadPropsException, SynProxyNetException,
	  xfServerNackException, xfServerPlusUnavailableException
  {
    synProperties = getSynProperties(propsFile);
    int port = getDefaultPort(synProperties);
    getLocalPorts(synProperties);
    initTracer(synProperties);
    CommonConstruct();  //  common constructor handles initialization
    comm = new LauncherSession(host, port, local, minport, maxport, synTimeout, false, m_sslCertFile, m_sslPassword);
    comm.traceListeningInfo(tracer);
  }


  /**
   * constructor
   * @param port port number
   * @param local the local address to connect on (multi home hosts)
   * @param propsFile the properties file name to use
   */
 public SynergyWebProxy(int port, InetAddress local, File propsFile)throws UnknownHostException,
		 IOException, SynProxyBadPropsException, SynProxyNetException, xfServerNackException,
		 xfServerPlusUnavailableException
 {
	 synProperties = getSynProperties(propsFile);
	 String host = getDefaultHost(synProperties);
	 getLocalPorts(synProperties);
	 initTracer(synProperties);
	 CommonConstruct();  //  common constructor handles initialization
	 comm = new LauncherSession(host, port, local, minport, maxport, synTimeout, false, m_sslCertFile, m_sslPassword);
	 comm.traceListeningInfo(tracer);
 }

  /**
   * constructor
   * @param address the remote host to which we are connecting
   * @param local the local address to connect on (multi home hosts)
   * @param propsFile the properties file name to use
   */
  public SynergyWebProxy(InetAddress address, InetAddress local, File propsFile)throws UnknownHostException,
		 IOException, SynProxyBadPropsException, SynProxyNetException, xfServerNackException,
		 xfServerPlusUnavailableException
 {
	 synProperties = getSynProperties(propsFile);
	 int port = getDefaultPort(synProperties);
	 getLocalPorts(synProperties);
	 initTracer(synProperties);
	 CommonConstruct();  //  common constructor handles initialization
	 comm = new LauncherSession(address, port, local, minport, maxport, synTimeout, false, m_sslCertFile, m_sslPassword);
	 comm.traceListeningInfo(tracer);
 }

  /** public constructor
    * @param local the local address to connect on (multi home hosts)
    * @param debug must be true, this is a debugging session
    */
  public SynergyWebProxy(InetAddress local, boolean debug)
	throws IOException, SynProxyException, SynProxyBadPropsException
  {
    // These debug constructors exist only for debug sessions. Passing false is treated as a caller
    // error.
    if (!debug)
    {
      throw new SynProxyException("Called the debug constructor for SynergyWebProxy with debug set to false");
    }
    
    // Unlike the normal constructors, a missing ini file is allowed here. getLocalPorts and
    // initTracer both accept null properties.
    try
    {
      synProperties = getSynProperties();
    }
    catch (IOException iexp)
    {
      // a missing properties file is not an error here
    }
    getLocalPorts(synProperties);
    initTracer(synProperties);

    CommonConstruct();    
    // Must follow CommonConstruct, which replaces synTimeout.
    synTimeout.useDebugTimeout();
    if (DEBUG_ONLY)    
      System.out.println("DBGConnect timeout is " + synTimeout.getConnectTimeout());
    // A debug session is given no remote host or port, only the local address and port range.
    comm = new LauncherSession(local, minport, maxport, debug, synTimeout, false);
    comm.traceListeningInfo(tracer);
    // Set last, so DebugStart only proceeds once the session was actually created.
    m_isDebugSession = true;
  }

  /** public constructor
    * @param local the local address to connect on (multi home hosts)
    * @param file is the property file object
    * @param debug must be true, this is a debugging session
    */
  public SynergyWebProxy(InetAddress local, File file, boolean debug)
	throws IOException, SynProxyException, SynProxyBadPropsException
  {
    if (!debug)
    {
      throw new SynProxyException("Called the debug constructor for SynergyWebProxy with debug set to false");
    }
    try
    {
      synProperties = getSynProperties(file);
    }
    catch (IOException iexp)
    {
      // a missing properties file is not an error here
    }
    getLocalPorts(synProperties);
    initTracer(synProperties);

    CommonConstruct();
    synTimeout.useDebugTimeout();
    if (DEBUG_ONLY)    
      System.out.println("DBGConnect timeout is " + synTimeout.getConnectTimeout());

    comm = new LauncherSession(local, minport, maxport, debug, synTimeout, false);
    comm.traceListeningInfo(tracer);
    m_isDebugSession = true;
  }

  /** public constructor
    * @param address the local address to connect on (multi home hosts)
    * @param debug must be true, this is a debugging session
    * @param debugOutput passed on to the launcher session
    * @param minPort the minimum local port number
    * @param maxPort the maximum local port number
    */
  public SynergyWebProxy(InetAddress address, boolean debug, String debugOutput, int minPort, int maxPort)
    throws IOException, SynProxyException, SynProxyBadPropsException
  {
	  constructDebug(address,debug,debugOutput,minPort,maxPort);
  }
  
   /**
    * Shared body of the debug constructors that take debugOutput. minPort and maxPort are used as
    * given and are not checked against the 1024 limit.
    */
   private void constructDebug(InetAddress address, boolean debug, String debugOutput,int minPort,int maxPort)
	    throws IOException, SynProxyException, SynProxyBadPropsException
	  {
	    if (!debug)
	    {
	      throw new SynProxyException("Called the debug constructor for SynergyWebProxy with debug set to false");
	    }
	    try
	    {
	      synProperties = getSynProperties();
	    }
	    catch (IOException iexp)
	    {
	      // a missing properties file is not an error here
	    }
	    // Only tracing is read from the properties here. The port range comes from the arguments.
	    initTracer(synProperties);
	    CommonConstruct();
	    synTimeout.useDebugTimeout();
	    if (DEBUG_ONLY)
	      System.out.println("DBGConnect timeout is " + synTimeout.getConnectTimeout());

	    comm = new LauncherSession(address, minPort, maxPort, debug, synTimeout, debugOutput);
	    //the session may use a different address or port than was passed in,
	    //so keep the values it actually uses
	    listen_ip = comm.getlisten_ip();
	    // Field initialisers run before any constructor body, so these values are not overwritten
	    // by the "" initialisers declared further down.
	    listen_port = comm.getlisten_port();
	    
	    comm.traceListeningInfo(tracer);
	    m_isDebugSession = true;
	  }
   
   /**
    * Reads the ini file to get the local port range and then hands it to constructDebug, which
    * loads the file a second time. With no file the range is 0,0.
    */
   public SynergyWebProxy(InetAddress address, boolean debug, String debugOutput)
		    throws IOException, SynProxyException, SynProxyBadPropsException
		  {
	     try
		    {
		      synProperties = getSynProperties();
		    }
		    catch (IOException iexp)
		    {
		      // a missing properties file is not an error here
		    }
	     getLocalPorts(synProperties);
		  constructDebug(address,debug,debugOutput,minport,maxport);
	  }

   /**
    * Initialize debug connection
    * @param address The local IP address to use
    * @return 0 On success
    * @throws IOException
    * @throws SynProxyException
    * @throws SynProxyBadPropsException
    */
   public int DebugStart(InetAddress address)
    throws IOException, SynProxyException, SynProxyBadPropsException
  {
    if (!m_isDebugSession)
    	throw new SynProxyException("Debug initializer not called");    
    synTimeout.useDebugTimeout();
    comm.LSession_Start(address, true, synTimeout);
    return 0;
  }
   
   //these variables are to hold the info which may have been altered in the LauncherSession
   //so it can be passed back to the caller
    private String listen_ip="";
    private String listen_port="";
   
   //  this func will return the IP addr that the prog is using for debug
   public String getlisten_ip()
   {
	   return(listen_ip);
   }
   
   //  this func will return the port # that the prog is using for debug
   public String getlisten_port()
   {
	   return(listen_port);
   }

  /** public constructor
    * @param address the local address to connect on (multi home hosts)
    * @param debug must be true, this is a debugging session
    * @param debugTimeout timeout for connect
    */
  public SynergyWebProxy(InetAddress address, boolean debug, int debugTimeout)
    throws IOException, SynProxyException, SynProxyBadPropsException
  {
    // Same rule as the other debug constructors: false throws SynProxyException.
    if (debug)
    {
      try
      {
        synProperties = getSynProperties();
      }
      catch (IOException iexp)
      {
        // a missing properties file is not an error here
      }   
      getLocalPorts(synProperties);
      initTracer(synProperties);

      CommonConstruct();    
      // Uses the caller's timeout instead of the default debug timeout. It must follow
      // CommonConstruct, which replaces synTimeout.
      synTimeout.useDebugTimeout(debugTimeout);
      if (DEBUG_ONLY)
        System.out.println("DBGConnect timeout is " + synTimeout.getConnectTimeout());
      comm = new LauncherSession(address, minport, maxport, debug, synTimeout, false);
      comm.traceListeningInfo(tracer);
      m_isDebugSession = true;
    }
    else throw new SynProxyException("Called the debug constructor for SynergyWebProxy with debug set to false");
  }

 
  /** sendShutdownMessage
    * sends a shutdown message to the xfNetLnk server
    * if you expect to make more calls to the server recreate the proxy or receive an error
    * @return nothing
    */
  public synchronized void sendShutdownMessage()
    throws IOException, SynProxyException
  {
    if (comm != null)
    {
      comm.sendShutdownMessage();
      // Errors from cleanup are discarded so that comm is still cleared. An exception from
      // sendShutdownMessage itself skips all of this and leaves comm set.
      try
      {
          comm.cleanup();  // force a cleanup
      }
	  catch(Throwable e)
      {
	  }
      comm = null;
      m_isDebugSession = false;
    }
  }

  /** passUserString
    * @param String the string to passed to the remote host
    * @return.
    */
  public void passUserString(String aString)
  {
    try
      {
        SynergyType xfplstring = new synAlpha(aString);
        xcall("XFPL_LOG", xfplstring);
      }
    catch (Exception e)
      {
        // we want to fail silently if this gets an error
      }
  }
  /** passUserString
    * @param String the string to passed to the remote host
    * @return
    */
  public void passUserString(SynergyType aType)
  {
    // A null aType throws NullPointerException here, outside the silent catch.
    passUserString(aType.toString());
  }

  /**
   * Only sends a shutdown when a session is still held, so it does nothing after
   * sendShutdownMessage.
   */
  protected void cleanup() throws Throwable {
    if (comm != null)
      sendShutdownMessage();
  }

  /**
   * Lets a proxy that was never shut down close its session when it is collected.
   */
  protected void finalize() throws Throwable {
    cleanup();
  }
  /** xcall
    * @param String the routine to call on the remote host	* @param SynergyType A Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1)
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
   {
        argArray = new SynergyType[1];
        argArray[0] = p1;
        makeCall(callName);
        return returnVal;
    }

  /**
   * Checks the arguments against the server protocol version, sends the request and copies any
   * results back. Error and Fatal responses, or no response, leave the arguments and returnVal
   * untouched.
   */
  private void makeCall(String CallName) throws IOException, SynProxyException
  {
    int version = comm.getXFPLVersion();
    // protocol check #1 (versions less than 5)
    if (version < util.XFPL_HANDLES_SUPPORTED)
      {
        // Null arguments are skipped. Arrays are judged by their first element, so the struct and
        // handle checks see what the array holds.
        for (int i = 0; i < argArray.length; i++)
          {
            SynergyType result = argArray[i];
            synType type = null;
            if (result != null)
              {
                type = synType.getType(result.type());
                if (DEBUG_ONLY)
                  System.err.println("type: " + type);
                if (type == synType.ST_ARRAY)
                  {
                    // check the base type to see if it is a struct or handle
                    type = synType.getType(((synArray) result).getElement(0).type());
                    if (DEBUG_ONLY)
                      System.err.println("array type: " + type);
                  }
                // Structures need version 3 or later and handles need version 5. The reported
                // parameter position is 1-based, so argArray[0] is parameter 1.
                if (version < util.XFPL_STRUCTS_SUPPORTED && type == synType.ST_STRUCT)
                  throw new IncompatibleServerException(version, util.XFPL_STRUCTS_SUPPORTED, CallName, i + 1, "Structures not supported by server.");
                if (version < util.XFPL_HANDLES_SUPPORTED && type == synType.ST_HANDLE)
                  throw new IncompatibleServerException(version, util.XFPL_HANDLES_SUPPORTED, CallName, i + 1, "Handles not supported by this version of xfServerPlus.");
              }
          }
      }
    currentMsg = new Java2SynergyMessage(CallName, argArray);
    SendMsgToSynergy();
    // Error and Fatal responses are built but not thrown here, so the caller sees only an
    // unchanged returnVal.
    if (response != null && !(response instanceof ErrorMessage) 
                && !(response instanceof FatalMessage))
    {
      returnMsg = (SynergyReturnMessage) response;
      FormatReturnInfo();
    }
  }

  /**
   * Traces the outgoing and incoming message, masking it when encrypted, and sets response from
   * the reply's header type.
   */
  private void SendMsgToSynergy() throws IOException, SynProxyException
  {
    String copyOfStringToSend = null;
    String copyOfStringToReceive = null;
    byte returnResponse[];
	if (tracer != null)
    {
      copyOfStringToSend = new String(currentMsg.contents());
      tracer.trace("Sending string:");      
      // Level 0 traces in clear. Level 1 masks only when this call was flagged by
      // setEncryptMethod. Any higher level always masks. The same rule is in EncryptedCall.
      if (comm.getEncryptLevel() == 0)
      {
        tracer.trace(copyOfStringToSend);
      }
      else if (comm.getEncryptLevel() ==1 )
      {
          if (!m_isEncryptMethod)
          {
            tracer.trace(copyOfStringToSend);
          }
          else
          {
            tracer.trace("**********");
          }
      }
      else //complete messages encrypted
      {
        tracer.trace("**********");
      }
    }

        // The flag only reaches the session when it is set. It is cleared after the reply, so
        // setEncryptMethod applies to one request only.
        if (m_isEncryptMethod)
         comm.setEncryptMethod(m_isEncryptMethod); 
        returnResponse = comm.request(currentMsg.contents());
        if (tracer != null)
    {
      copyOfStringToReceive = new String(returnResponse);
      tracer.trace("Received string:");      
      if (comm.getEncryptLevel() == 0)
      {
        tracer.trace(copyOfStringToReceive);
      }
      else if (comm.getEncryptLevel() ==1 )
      {
          if (!m_isEncryptMethod )
          {
            tracer.trace(copyOfStringToReceive);
          }
          else
          {
            tracer.trace("**********");
          }
      }
      else //complete messages encrypted
      {
        tracer.trace("**********");
      }
    
    }
    // Reset after every completed request, so the next call is unencrypted unless setEncryptMethod
    // is called again.
    m_isEncryptMethod = false;
    comm.setEncryptMethod(m_isEncryptMethod);    

    if (DEBUG_ONLY && tracer != null)
    {
      // vertable is indexed directly by the protocol version; later versions show as their number.
      int version = comm.getXFPLVersion();
      String xversion = new String("version info: " + (version < vertable.length ? vertable[version] : String.valueOf(version)));
      tracer.trace(xversion);
    }

    // The header is read from the whole reply, and its message type chooses the response class.
    DTLHeader respHdr = new DTLHeader(returnResponse);

    if (respHdr.messageType().compareTo("Error") == 0)
                 response = new ErrorMessage(respHdr);
                 else if (respHdr.messageType().compareTo("Return") == 0)
                 response = new SynergyReturnMessage(respHdr, returnResponse, comm.getXFPLVersion());
                 else if (respHdr.messageType().compareTo("Fatal") == 0)
                 response = new FatalMessage(respHdr, comm.getOSstring());
                 else
                 System.out.println("Unknown message type returned EXCEPTION");
		         }

    /**
     * Level 2 encrypts every call. Level 1 encrypts only a call flagged by setEncryptMethod. The
     * flag is cleared after each request, so this reflects the next call, not the last one.
     */
    public boolean EncryptedCall()
    {
      boolean encrypted = false;
      
      if (comm.getEncryptLevel() == 2)
        encrypted =true;
      if (comm.getEncryptLevel() == 1)
      {
        if (m_isEncryptMethod)
          encrypted =true;
      }
      return encrypted;
    }
    
 
 

  /**
   * Labels indexed by protocol version, used only in DEBUG_ONLY trace output.
   */
  static String[]vertable={"err 0","V631","V65","V7?","err 4"};

  /**
   * Position 0 of the reply is the return value and positions 1..n match argArray[0..n-1].
   * Returned values are written into the caller's own argument objects.
   */
  private void FormatReturnInfo() throws SynProxyException
  {
        for (int i = 0; i < argArray.length; i++)
          {
            if (returnMsg.returned(i + 1) == true)
            {
              argArray[i].ReadParameter(returnMsg.returnParm(i + 1));
            }            
          }
        if (returnMsg.returned(0) == true)
        {
          getReturnValue(returnMsg.returnParm(0));
        }
  }
 
  private void getReturnValue(Parameter returnParm) throws SynProxyException
  {
     // Only AL, DE, ID and SS map to synAlpha, synDec, synImpDec and synString. Any other type
     // leaves returnVal as it was.
     if (returnParm.dataType().compareTo("AL") == 0)
      {
       returnVal = new synAlpha();
       returnVal.ReadParameter(returnParm);
      }
      else if(returnParm.dataType().compareTo("DE") == 0)
      {
        returnVal = new synDec();
        returnVal.ReadParameter(returnParm);
      }
      else if(returnParm.dataType().compareTo("ID") == 0)
	    {
        returnVal = new synImpDec();
        returnVal.ReadParameter(returnParm);
	    }
	   else if(returnParm.dataType().compareTo("SS") == 0)
      {
        returnVal = new synString();
        returnVal.ReadParameter(returnParm);
      }
  }

  /**
   * Tracing is turned on only when xf_DebugOutput equals TRUE in any case, and it writes to
   * xf_LogFile. Otherwise an existing tracer is kept. Null properties do nothing.
   */
  private void initTracer(Properties synProperties)
  {
    if(null == synProperties)
        return;

    String debugTracing = synProperties.getProperty(xfDebugOutput);
    if (null != debugTracing && debugTracing.equalsIgnoreCase("TRUE"))
    {
      String tfile = synProperties.getProperty(xfLogFile);
      // turn tracing on
      tracer = new SynergyTrace(tfile, true);
    }
  }


  /**
   * xf_RemotePort must be present, non-empty and numeric. Any of these failures becomes
   * SynProxyBadPropsException.
   */
  private int getDefaultPort(Properties synProperties)throws IOException, SynProxyBadPropsException
  {
    int port = 0;
    String portInfo = synProperties.getProperty(xfremoteport);
    if(portInfo == null || portInfo.length() == 0)
      throw new SynProxyBadPropsException("No port number found in xfNetLink properties file.");
    else
      try
      {
        port = Utils.atoi(portInfo);
        return port;
      }
        catch(NumberFormatException exp)
    {
      throw new SynProxyBadPropsException("Port number in xfNetLink properties file must be an integer.");
    }
  }

  private String getDefaultHost(Properties synProperties)throws IOException, SynProxyBadPropsException
  {
    String host = synProperties.getProperty(xfremotehost);
    if(host == null || host.length() == 0)
      throw new SynProxyBadPropsException("No hostname found in xfNetLink properties file.");
    return host;
  }

  /**
   * With no properties the local range is 0,0. Otherwise the minimum is read first because the
   * maximum is checked against it.
   */
  private void getLocalPorts(Properties synProperties) throws SynProxyBadPropsException
  {
    if(null == synProperties)
    {
    	maxport = 0;
        minport = 0;
    }
    else
    {
      minport = getMinLocalPort(synProperties);
      maxport = getMaxLocalPort(synProperties,minport);
    }
  }

  /**
   * An absent or empty xf_LocalMinPort gives 0. A value that is given must be above 1024, so 1024
   * is rejected and 1025 accepted.
   */
  private int getMinLocalPort(Properties synProperties)throws SynProxyBadPropsException
  {
      String portInfo = synProperties.getProperty(xflocalminport);
      int port = 0;
      if(portInfo == null || portInfo.length() == 0)
        return 0;
      else
      {
        try
        {
          port = Utils.atoi(portInfo);
        }
        catch(NumberFormatException exp)
        {
          throw new SynProxyBadPropsException("Invalid number specified for minimum port");
        }
       }
      if(port > 1024)
        return port;
      else
        throw new SynProxyBadPropsException("Minimum port specified must be > 1024");
  }


  /**
   * An absent xf_LocalMaxPort gives 0 even when a minimum is set. A given value must be at least
   * min and above 1024. For example, min 2000 with max 1500 is rejected, and max 1025 with no
   * minimum is accepted.
   */
  private int getMaxLocalPort(Properties synProperties,int min)throws SynProxyBadPropsException
  {
    String portInfo = synProperties.getProperty(xflocalmaxport);
    // This local variable shadows the maxport field. The caller assigns the result to the field.
    int maxport = 0; //  this is the return value

    if (portInfo != null && portInfo.length() != 0)
    {
            try
            {
                maxport = Utils.atoi(portInfo);
            }
            catch (NumberFormatException exp)
            {
                throw new SynProxyBadPropsException("Invalid number specified for maximum port");
            }
            if (maxport < min)
            {
                throw new SynProxyBadPropsException("Maximum port must be greater than or equal to minimum port");
            }
            if (maxport <= 1024)
            {
                throw new SynProxyBadPropsException("Maximum port specified must be > 1024");
            }
    }
    return maxport;
  }



  /** getSynProperties
    * @return Properties the Property object loaded from the default xfNetLnk.ini
    */
   private Properties getSynProperties()throws IOException
  {
    // A missing file ends in FileNotFoundException, an IOException, which the debug constructors
    // catch and the file-based ones pass on.
    File file = new File (IniFileName);
    Properties synProperties = getSynProperties(file);
    return synProperties;
  }

   /** getSynProperties(File file)
     * @param file is the File property file object
     * @return Properties the Property object loaded from the specified file
     */
    private Properties getSynProperties(File file)throws IOException
    {
      Properties synProps = new Properties();
      FileInputStream synPropFile = null;
      synPropFile = new FileInputStream(file);
      try {
        synProps.load(synPropFile);
      } finally {
        synPropFile.close();
      }
      return synProps;
    }



  /** xcall
     * @param String the routine to call on the remote host     * @return SynergyType Returned from remote host
     */
  public synchronized SynergyType xcall(String callName)
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        // With no arguments the version check loop in makeCall has nothing to check.
        argArray = new SynergyType[0];
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2)
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[2];
        argArray[0] = p1;
        argArray[1] = p2;
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3) 
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[3];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        makeCall(callName);
        return returnVal;
  }

  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3, SynergyType p4)
      throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[4];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        argArray[3] = p4;
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3,
                                        SynergyType p4, SynergyType p5) 
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[5];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        argArray[3] = p4;
        argArray[4] = p5;
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3,
                                         SynergyType p4, SynergyType p5, SynergyType p6) 
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[6];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        argArray[3] = p4;
        argArray[4] = p5;
        argArray[5] = p6;
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3,
                                        SynergyType p4, SynergyType p5, SynergyType p6, SynergyType p7) 
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[7];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        argArray[3] = p4;
        argArray[4] = p5;
        argArray[5] = p6;
        argArray[6] = p7;
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3, 
                                        SynergyType p4, SynergyType p5, SynergyType p6, SynergyType p7,
                                        SynergyType p8 ) 
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[8];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        argArray[3] = p4;
        argArray[4] = p5;
        argArray[5] = p6;
        argArray[6] = p7;
        argArray[7] = p8;
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3,
                                        SynergyType p4, SynergyType p5, SynergyType p6, SynergyType p7,
                                        SynergyType p8, SynergyType p9)
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
    argArray = new SynergyType[9];
    argArray[0] = p1;
    argArray[1] = p2;
    argArray[2] = p3;
    argArray[3] = p4;
    argArray[4] = p5;
    argArray[5] = p6;
    argArray[6] = p7;
    argArray[7] = p8;
    argArray[8] = p9;
    makeCall(callName);
    return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3,
                                        SynergyType p4, SynergyType p5, SynergyType p6, SynergyType p7,
                                        SynergyType p8, SynergyType p9, SynergyType p10 )
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[10];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        argArray[3] = p4;
        argArray[4] = p5;
        argArray[5] = p6;
        argArray[6] = p7;
        argArray[7] = p8;
        argArray[8] = p9;
        argArray[9] = p10;
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3,
                                         SynergyType p4, SynergyType p5, SynergyType p6, SynergyType p7,
                                         SynergyType p8, SynergyType p9, SynergyType p10, SynergyType p11) 
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[11];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        argArray[3] = p4;
        argArray[4] = p5;
        argArray[5] = p6;
        argArray[6] = p7;
        argArray[7] = p8;
        argArray[8] = p9;
        argArray[9] = p10;
        argArray[10] = p11;
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3,
                                         SynergyType p4, SynergyType p5, SynergyType p6, SynergyType p7,
                                         SynergyType p8, SynergyType p9, SynergyType p10, SynergyType p11,
                                         SynergyType p12 )
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[12];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        argArray[3] = p4;
        argArray[4] = p5;
        argArray[5] = p6;
        argArray[6] = p7;
        argArray[7] = p8;
        argArray[8] = p9;
        argArray[9] = p10;
        argArray[10] = p11;
        argArray[11] = p12;
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3,
                                        SynergyType p4, SynergyType p5, SynergyType p6, SynergyType p7,
                                        SynergyType p8, SynergyType p9, SynergyType p10, SynergyType p11,
                                        SynergyType p12, SynergyType p13)
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[13];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        argArray[3] = p4;
        argArray[4] = p5;
        argArray[5] = p6;
        argArray[6] = p7;
        argArray[7] = p8;
        argArray[8] = p9;
        argArray[9] = p10;
        argArray[10] = p11;
        argArray[11] = p12;
        argArray[12] = p13;
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3,
                                        SynergyType p4, SynergyType p5, SynergyType p6, SynergyType p7, 
                                        SynergyType p8,SynergyType p9,SynergyType p10,SynergyType p11,
                                        SynergyType p12,SynergyType p13,SynergyType p14) 
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[14];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        argArray[3] = p4;
        argArray[4] = p5;
        argArray[5] = p6;
        argArray[6] = p7;
        argArray[7] = p8;
        argArray[8] = p9;
        argArray[9] = p10;
        argArray[10] = p11;
        argArray[11] = p12;
        argArray[12] = p13;
        argArray[13] = p14;
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3,
                                         SynergyType p4, SynergyType p5, SynergyType p6, SynergyType p7,
                                         SynergyType p8, SynergyType p9, SynergyType p10, SynergyType p11,
                                         SynergyType p12, SynergyType p13, SynergyType p14, SynergyType p15)
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[15];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        argArray[3] = p4;
        argArray[4] = p5;
        argArray[5] = p6;
        argArray[6] = p7;
        argArray[7] = p8;
        argArray[8] = p9;
        argArray[9] = p10;
        argArray[10] = p11;
        argArray[11] = p12;
        argArray[12] = p13;
        argArray[13] = p14;
        argArray[14] = p15;
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3,
                                        SynergyType p4, SynergyType p5, SynergyType p6, SynergyType p7,
                                        SynergyType p8, SynergyType p9, SynergyType p10, SynergyType p11,
                                        SynergyType p12, SynergyType p13, SynergyType p14, SynergyType p15,
                                        SynergyType p16)
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[16];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        argArray[3] = p4;
        argArray[4] = p5;
        argArray[5] = p6;
        argArray[6] = p7;
        argArray[7] = p8;
        argArray[8] = p9;
        argArray[9] = p10;
        argArray[10] = p11;
        argArray[11] = p12;
        argArray[12] = p13;
        argArray[13] = p14;
        argArray[14] = p15;
        argArray[15] = p16;
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3,
                                        SynergyType p4, SynergyType p5, SynergyType p6, SynergyType p7,
                                        SynergyType p8, SynergyType p9, SynergyType p10, SynergyType p11,
                                        SynergyType p12, SynergyType p13, SynergyType p14, SynergyType p15,
                                        SynergyType p16, SynergyType p17)
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[17];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        argArray[3] = p4;
        argArray[4] = p5;
        argArray[5] = p6;
        argArray[6] = p7;
        argArray[7] = p8;
        argArray[8] = p9;
        argArray[9] = p10;
        argArray[10] = p11;
        argArray[11] = p12;
        argArray[12] = p13;
        argArray[13] = p14;
        argArray[14] = p15;
        argArray[15] = p16;
        argArray[16] = p17;
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3,
                                        SynergyType p4, SynergyType p5, SynergyType p6, SynergyType p7,
                                        SynergyType p8, SynergyType p9, SynergyType p10, SynergyType p11,
                                        SynergyType p12, SynergyType p13, SynergyType p14, SynergyType p15,
                                        SynergyType p16, SynergyType p17, SynergyType p18 )
     throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[18];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        argArray[3] = p4;
        argArray[4] = p5;
        argArray[5] = p6;
        argArray[6] = p7;
        argArray[7] = p8;
        argArray[8] = p9;
        argArray[9] = p10;
        argArray[10] = p11;
        argArray[11] = p12;
        argArray[12] = p13;
        argArray[13] = p14;
        argArray[14] = p15;
        argArray[15] = p16;
        argArray[16] = p17;
        argArray[17] = p18;
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3,
                                        SynergyType p4, SynergyType p5, SynergyType p6, SynergyType p7,
                                        SynergyType p8, SynergyType p9, SynergyType p10, SynergyType p11,
                                        SynergyType p12, SynergyType p13, SynergyType p14, SynergyType p15,
                                        SynergyType p16, SynergyType p17, SynergyType p18, SynergyType p19) 
  throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[19];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        argArray[3] = p4;
        argArray[4] = p5;
        argArray[5] = p6;
        argArray[6] = p7;
        argArray[7] = p8;
        argArray[8] = p9;
        argArray[9] = p10;
        argArray[10] = p11;
        argArray[11] = p12;
        argArray[12] = p13;
        argArray[13] = p14;
        argArray[14] = p15;
        argArray[15] = p16;
        argArray[16] = p17;
        argArray[17] = p18;
        argArray[18] = p19;
        makeCall(callName);
        return returnVal;
  }

  /** xcall
    * @param String the routine to call on the remote host
    * @param SynergyType A Synergy data type
    * @param SynergyType Another Synergy data type
    * @param SynergyType Another Synergy data type
    * @return SynergyType Returned from remote host
    */
  public synchronized SynergyType xcall(String callName, SynergyType p1, SynergyType p2, SynergyType p3,
                                        SynergyType p4, SynergyType p5, SynergyType p6, SynergyType p7,
                                        SynergyType p8, SynergyType p9, SynergyType p10, SynergyType p11,
                                        SynergyType p12, SynergyType p13, SynergyType p14, SynergyType p15,
                                        SynergyType p16, SynergyType p17, SynergyType p18, SynergyType p19,
                                        SynergyType p20)
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        argArray = new SynergyType[20];
        argArray[0] = p1;
        argArray[1] = p2;
        argArray[2] = p3;
        argArray[3] = p4;
        argArray[4] = p5;
        argArray[5] = p6;
        argArray[6] = p7;
        argArray[7] = p8;
        argArray[8] = p9;
        argArray[9] = p10;
        argArray[10] = p11;
        argArray[11] = p12;
        argArray[12] = p13;
        argArray[13] = p14;
        argArray[14] = p15;
        argArray[15] = p16;
        argArray[16] = p17;
        argArray[17] = p18;
        argArray[18] = p19;
        argArray[19] = p20;
        makeCall(callName);
        return returnVal;
  }

  public int resetRemoteCallTimeout(int timeout)
  {
    // The new value is stored in synTimeout even when the session cannot apply it.
    int oldtimeout = synTimeout.resetRemoteCallTimeout(timeout);
    
    //  if the LauncherSession is already instantiated, tell it to use the new
    //  values.  It is possible to have a proxy connection happen before this
    //  is called the first time.  This handles the dynamic changes.  
    
    if(null != comm)
    {
        try
       {
	       comm.resetTimeouts(synTimeout);         
       }
       catch(SocketException se)
       {
       }
    }  
    return oldtimeout;
  }
  
  public int getRemoteCallTimeout()
  {
    // Integer division, so 2500 gives 2 and anything under 1000 gives 0.
    return synTimeout.getCommunicateTimeout() / 1000;
  }
  
/** xcall
   * @param String the routine to call on the remote host   * @param SynergyType [] the Synergy data types to pass
   * @return SynergyType Returned from remote host
   */
  public synchronized SynergyType xcall(String callName, SynergyType [] p)
    throws IOException, SynProxyException, xfRemoteExecException, xfLaunchFatalException
  {
        // Copies the references into a new array, so the caller's array is not kept but its
        // elements still receive returned values.
        argArray = new SynergyType[p.length];
        for (int i = 0; i < p.length; ++i)
          {
            argArray[i] = p[i];
          }
        makeCall(callName);
        return returnVal;
  }

  /**
   * Marks only the next request as encrypted for level 1 sessions. It is cleared after that
   * request completes.
   */
  public void setEncryptMethod(boolean isEncryptAlg)
    {
      m_isEncryptMethod = isEncryptAlg;
    }

}
