/*
 * Resolves three session timeouts in seconds (connect, request and communicate) from the given
 * Properties or, when null is passed, from the system properties, and returns them in
 * milliseconds. Each one falls back to its default when the property is missing, not an integer,
 * or not positive. Callers can later override the connect timeout directly or switch it to a debug
 * value, and can override the communicate timeout.
 */
package Quarovik.net;

import java.util.Properties;

public class xfTimeout
{
  private int requestTimeout;
  private int connectTimeout;
  private int communicateTimeout;
  private Properties properties;

  private static String REQUEST_TIMEOUT_PROPERTY = "xf_SessionRequestTimeout";
  private static String CONNECT_TIMEOUT_PROPERTY = "xf_SessionConnectTimeout";
  private static String DEBUGCONNECT_TIMEOUT_PROPERTY = "xf_DebugSessionConnectTimeout";
  private static String COMMUNICATE_TIMEOUT_PROPERTY  = "xf_SessionLingerTimeout";
  private static int DEFAULT_REQUEST_TIMEOUT = 120;
  private static int DEFAULT_CONNECT_TIMEOUT = 120;
  private static int DEFAULT_DEBUGCONNECT_TIMEOUT = 600;
  private static int DEFAULT_COMMUNICATE_TIMEOUT = 1800;
  
  public xfTimeout( java.util.Properties properties )
  {
    // A null argument falls back to the JVM system properties, so the lookups below always have a
    // map to read.
    if ( properties != null )
    {	
      this.properties = properties;
    }	
    else
    {
      this.properties = System.getProperties();
    }  	
   
    // Order does not matter here: each setter reads only its own property and writes only its own
    // field.
    setSessionConnectTimeout();
    setSessionRequestTimeout();
    setSessionCommunicateTimeout();
  }
  
  public void setConnectTimeout( int connectTimeout )
  {
    // Zero or a negative value restores the 120-second default, not the value from the properties.
    if ( connectTimeout > 0 )
    {
      this.connectTimeout = connectTimeout;
    }	
    else
    {
      this.connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    }
  }
  
  public int resetRemoteCallTimeout(int seconds)
  {
	// Returns 0 on success; a non-positive value returns -1 and keeps the previous timeout.
	if ( seconds > 0 )
	{
	  this.communicateTimeout = seconds;
	  return 0;
	}	
	else
	{
	  return -1;
	}  
  }

  public void useDebugTimeout()
  {
    // For example "300" gives 300 seconds; a missing, non-numeric or non-positive value gives 600.
    String timeout = properties.getProperty(DEBUGCONNECT_TIMEOUT_PROPERTY);
  
    if (timeout != null)
    {
      try
      {
        connectTimeout = Integer.parseInt(timeout.trim());
      }
      catch (Exception e)
      {
        connectTimeout = DEFAULT_DEBUGCONNECT_TIMEOUT;
      }
    }
    else
    {
      connectTimeout = DEFAULT_DEBUGCONNECT_TIMEOUT;
    }
  
    if (connectTimeout <= 0)
    {
      connectTimeout = DEFAULT_DEBUGCONNECT_TIMEOUT;
    }
  }
  
  public void useDebugTimeout( int connectTimeout )
  {
    // A non-positive argument falls back to the debug property or its 600-second default, not to
    // the normal connect default.
    if ( connectTimeout > 0 ) 
    {	
      this.connectTimeout = connectTimeout;
    }	
    else
    {
      useDebugTimeout();
    }  
  }
  
  public int getRequestTimeout()
  {
    // Converts seconds to milliseconds, so the default 120 becomes 120000.
    return requestTimeout * 1000;
  }

  public int getConnectTimeout()
  {
    return connectTimeout * 1000;
  }
  
  public int getCommunicateTimeout()
  {
	  return communicateTimeout * 1000;
  }
  
  private void setSessionRequestTimeout()
  {
    String timeout = properties.getProperty(REQUEST_TIMEOUT_PROPERTY);
  
    if (timeout != null)
    {
      try
      {
        // trim lets a value such as " 90 " parse; text like "90s" makes parseInt throw, and the
        // catch uses the default.
        requestTimeout = Integer.parseInt(timeout.trim());
      }
      catch (Exception e)
      {
        requestTimeout = DEFAULT_REQUEST_TIMEOUT;
      }
    }
    else
    {
      requestTimeout = DEFAULT_REQUEST_TIMEOUT;
    }
  
    if (requestTimeout <= 0)
    {
      requestTimeout = DEFAULT_REQUEST_TIMEOUT;
    }
  }
  
  private void setSessionConnectTimeout()
  {
    String timeout = properties.getProperty(CONNECT_TIMEOUT_PROPERTY);
  
    if (timeout != null)
    {
      try
      {
        connectTimeout = Integer.parseInt(timeout.trim());
      }
      catch (Exception e)
      {
        connectTimeout = DEFAULT_CONNECT_TIMEOUT;
      }
    }
    else
    {
      connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    }
  
    if (connectTimeout <= 0)
    {
      connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    }
  }
  
  private void setSessionCommunicateTimeout()
  {
	    String timeout = properties.getProperty( COMMUNICATE_TIMEOUT_PROPERTY );
	  
	    if (timeout != null)
	    {
	      try
	      {
	        communicateTimeout = Integer.parseInt(timeout.trim());
	      }
	      catch (Exception e)
	      {
	        communicateTimeout = DEFAULT_COMMUNICATE_TIMEOUT;
	      }
	    }
	    else
	    {
	      communicateTimeout = DEFAULT_COMMUNICATE_TIMEOUT;
	    }
	  
	    // A parsed value of zero or less, such as "-5", is replaced by the 1800-second default.
	    if (communicateTimeout <= 0)
	    {
	      communicateTimeout = DEFAULT_COMMUNICATE_TIMEOUT;
	    }
	  }
}
