/*
 * Keeps one shared manager of named connection pools, each built from a group of properties whose
 * keys start with the pool's name. Building the manager loads the properties from a file or from
 * the classpath resource, sets up logging in init, creates every pool in createPools and fills it
 * to its minimum, and then Setup keeps only the pools that have idle connections. Callers borrow a
 * connection with getConnection(name) and must give it back with freeConnection under the same
 * name. On return, the configured hook methods decide whether the connection goes back to the idle
 * list or is closed. The pools share the manager's log writer and level, and resetPoolProperties
 * rereads the settings of one pool and rebuilds its idle connections.
 */
package Quarovik.util;

import Quarovik.synProxy.SynergyWebProxy;
import Quarovik.synTypes.synAlpha;
import Quarovik.synTypes.synDec;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class SWPManager 
{
     
    /**
     * Set by the first getInstance call, and cleared by shutdown() and by a failed Setup so that
     * the next getInstance builds a new manager.
     */
    private static SWPManager instance;
    private PrintWriter logfl;
    /**
     * 0 writes nothing, 1 writes error messages only, 2 writes every message; a message is written
     * when this value is at least the message's level.
     */
    private int logLevel = 0;
    private final int error = 1;
    private final int informational = 2;
    /**
     * Keyed by the prefix before ".pool" in the property keys; a shut-down pool stays in the map.
     */
    private Hashtable<String, SWPPool> pools = new Hashtable<String, SWPPool>();
    
    /**
     * All three overloads lock on the class, so only one manager is built; once it exists, the
     * arguments of later calls are ignored.
     */
    public static synchronized SWPManager getInstance() throws xfPoolException
    {
        if (null == instance)
	{
            instance = new SWPManager();
        }
        return instance;
    }

     
    /**
     * An empty fileName falls back to the classpath resource, the same as the no-argument
     * overload.
     */
    public static synchronized SWPManager getInstance(String fileName) throws xfPoolException 
    {
        if (null == instance) 
	{
            instance = new SWPManager(fileName);
        }
        return instance;
    }
 
    public static synchronized SWPManager getInstance(Properties props) throws xfPoolException 
    {
        if (null == instance) 
	{
            instance = new SWPManager(props);
        }
        return instance;
    }
 
    private SWPManager() throws xfPoolException 
    {
        init(CreatePropertyFile(""));
	Setup();
    }
     
    private SWPManager(String fileName) throws xfPoolException 
    {
        init(CreatePropertyFile(fileName));
	Setup();
    }
 
    private SWPManager(Properties props) throws xfPoolException 
    {
        init(props);
	Setup();
    }

    // Shuts down pools without connections and fails if no pool has any.
    private void Setup() throws xfPoolException 
    {
        int validConnections=0;
        String bnmessage;
        int available=0;

        Enumeration eb = pools.elements();
        while (eb.hasMoreElements()) 
        {
            SWPPool pool1 = (SWPPool)eb.nextElement();
            // Only idle connections count; for example, pool A with 3 idle and pool B with 0 gives
            // a total of 3, B is shut down but left in the map, and setup succeeds.
            if (((available = pool1.availableConnections()) > 0))
            {
                validConnections = validConnections + available;
            }
            else
            {
                pool1.shutdown();
            }
        }
              
        if (validConnections <= 0)
        {
            // getInstance assigns instance only after the constructor returns, so a throw here
            // leaves no manager behind and the next call tries a full build again.
            instance=null;
            bnmessage = "Error creating Pools: no valid connections";
            log(bnmessage,error);
            throw new xfPoolException(bnmessage);
        }
    }
     
    /**
     * An unknown name drops the call silently; the name must be the pool that handed out the
     * connection, because each pool keeps its own checked-out count.
     */
    public void freeConnection(String name, SWPConnect con) throws xfJCWException 
    {
        SWPPool pool = pools.get(name);

        if (pool != null) 
	{
            pool.freeConnection(con);
        }
    }
 
    /**
     * Returns null for an unknown name, when the pool is at its maximum, or when a timed wait runs
     * out; a positive connectWaitTimeout, in seconds, selects the waiting path.
     */
    public SWPConnect getConnection(String name) throws xfPoolException 
    {
        int waitTime =0;

        SWPPool pool = pools.get(name);

        if (pool != null) 
	{
            if ((waitTime = pool.getconWaitTime()) > 0)
            {
               return pool.getConnection(waitTime);
            }
            else
            {
               return pool.getConnection();
            }
        }

        return null;
    }


    /**
     * Closes only the idle connections of each pool; connections still checked out are left open.
     */
    public synchronized void shutdown() 
    {
        log("Shutdown All Pools", informational);

        Enumeration eb = pools.elements();
        while (eb.hasMoreElements()) 
        {
            SWPPool pool = (SWPPool)eb.nextElement();
            pool.shutdown();
        }
        if (logfl != null)
        {
            logfl.flush();
            logfl.close();
            logfl=null;
            // Connections still checked out may be freed later; they are no longer logged.
            logLevel = 0;
        }
        instance = null;
    }

    /**
     * The pool stays registered, so later getConnection calls on it open new connections on
     * demand.
     */
    public synchronized void shutdown(String name) 
    {
        log("Shutdown Pool: " + name, informational);

        SWPPool pool = pools.get(name);

        if (pool != null) 
        {
            pool.shutdown();
        }

    }

    /**
     * Closes idle connections beyond the pool's minPool; see SWPPool.returnToMinimum.
     */
    public void returnToMinimum(String name) throws xfJCWException 
    {
        SWPPool pool = pools.get(name);

        if (pool != null) 
        {
            pool.returnToMinimum();
        }

    }

    /**
     * Always rereads the classpath resource, even if the manager was built from a file or a
     * Properties object; a missing resource makes load throw, so the method returns with nothing
     * changed.
     */
    public void resetPoolProperties(String name) throws xfPoolException 
    {
        boolean updateOnly = true;
        InputStream is = null;
        
        is = this.getClass().getResourceAsStream("/xfPool.properties");
        Properties props = new Properties();

        try (InputStream in = is)
        {
          props.load(in);
        }
        catch (Exception ex) 
        {
            System.err.println("Can't read the properties file. " +
                        "Make sure xfPool.properties is in the CLASSPATH");
            return;
        }
    
        // Settings are changed first, so the new poolDate is already stamped when the idle
        // connections are closed and the pool is refilled under the new settings.
        createPools(props,updateOnly,name);

        // Connections checked out before the reset are older than the new poolDate, so
        // freeConnection closes them instead of keeping them.
        shutdown(name);
        SWPPool pool = pools.get(name);
        if (pool != null)
        {
            pool.addToMinimum();
        }
    }

    // With updateOnly set, only updates the settings of the existing pool named poolName.
    private void createPools(Properties props, boolean updateOnly, String poolName) throws xfPoolException 
    {
        // propertyNames also lists default entries, so keys from a Properties object's defaults
        // take part too.
        Enumeration ep = props.propertyNames();
        int cntr = 0;
        String zpropertiesFile=null;
	String zpool,zminPool,zmaxPool,zpoolReturn,zconnectWaitTimeout,zinitializeTimeout = null;
        String zpoolableMethodID,zinitializationMethodID,zactivationMethodID,zdeactivationMethodID,zcleanupMethodID;
        String pn=null;
        int minPool,maxPool,connectWaitTimeout=0,initializeTimeout=0;
        boolean poolReturn;
        String bnmessage = null;
         
         while (ep.hasMoreElements()) 
         {
             String zkey = (String)ep.nextElement();
             // For example "orders.pool" gives the prefix "orders", and the settings are then read
             // from "orders.minPool", "orders.maxPool" and so on.
             if (zkey.endsWith(".pool")) {
                 // Counted before the update filter, so during an update any pool key in the file
                 // keeps the final check from throwing, even if poolName has no entry.
                 cntr=cntr +1;
                 pn=zkey.substring(0,zkey.lastIndexOf("."));
                 if (updateOnly && !pn.equals(poolName))
                 {
                     continue;
                 }

                 zpool  = props.getProperty(pn+".pool");
                 if (zpool == null) 
                 {
		    bnmessage = "" + pn + ": No pool description specified for "; 
                    log(bnmessage,error);
                    throw new xfPoolException(bnmessage);
                 }

     		zminPool  = props.getProperty(pn+".minPool");
     		zmaxPool  = props.getProperty(pn+".maxPool");
     		zpoolReturn  = props.getProperty(pn+".poolReturn");
     		zconnectWaitTimeout  = props.getProperty(pn+".connectWaitTimeout");
     		zpropertiesFile  = props.getProperty(pn+".propertiesFile");
     		zinitializeTimeout  = props.getProperty(pn+".initializationTimeout");
     		zinitializationMethodID  = props.getProperty(pn+".initializationMethodID");
     		zactivationMethodID  = props.getProperty(pn+".activationMethodID");
     		zdeactivationMethodID  = props.getProperty(pn+".deactivationMethodID");
     		zcleanupMethodID  = props.getProperty(pn+".cleanupMethodID");
     		zpoolableMethodID  = props.getProperty(pn+".poolableMethodID");

                 // minPool, maxPool and propertiesFile are required; the other settings may be
                 // missing.
                 if (zminPool == null) 
                 {
		    bnmessage = "" + pn + ": Missing required property setting for the minPool connections"; 
                    log(bnmessage,error);
                    throw new xfPoolException(bnmessage);
                 }

                 if (zmaxPool == null) 
                 {
		    bnmessage = "" + pn + ": Missing required property setting for the maxPool connections"; 
                    log(bnmessage,error);
                    throw new xfPoolException(bnmessage);
                 }

                 try 
                 {
                     // Integer.valueOf accepts only an optional sign and digits, so values such as
                     // "2.0" or "" end in xfPoolException.
                     minPool = Integer.valueOf(zminPool).intValue();
                 }
                 catch (NumberFormatException nfe) 
                 {
		    bnmessage = "" + pn + ": Invalid minPool property setting for " + pn; 
                    log(nfe,bnmessage,error);
                    throw new xfPoolException(bnmessage);
                 }

                 try 
                 {
                     maxPool = Integer.valueOf(zmaxPool).intValue();
                 }
                 catch (NumberFormatException nfe) 
                 {
		    bnmessage = "" + pn + ": Invalid maxPool property setting for " + pn; 
                    log(nfe,bnmessage,error);
                    throw new xfPoolException(bnmessage);
                 }

                 try 
                 {
                     // Boolean.valueOf gives true only for "true" in any letter case; any other
                     // text or a missing key gives false.
                     poolReturn = Boolean.valueOf(zpoolReturn).booleanValue();
                 }
                 catch (NumberFormatException nfe) 
                 {
		    bnmessage = "" + pn + ": Invalid poolReturn property setting for " + pn; 
                    log(nfe,bnmessage,error);
                    throw new xfPoolException(bnmessage);
                 }



                 try 
                 {
		     // A missing value becomes 0, which makes getConnection use the path that does not
		     // wait.
		     if (zconnectWaitTimeout == null)
                     {
		        connectWaitTimeout = 0;
                     }
                     else
                     {
		        connectWaitTimeout = Integer.valueOf(zconnectWaitTimeout).intValue();
                     }
                 }
                 catch (NumberFormatException nfe) 
                 {
		    bnmessage = "" + pn + ": Invalid connectWaitTimeout property setting for " + pn; 
                    log(nfe,bnmessage,error);
                    throw new xfPoolException(bnmessage);
                 }

                 try 
                 {
	 	     // 0 leaves the connection's own remote call timeout in effect while the initialize
	 	     // method runs.
	 	     if (zinitializeTimeout == null)
                     {
		       initializeTimeout  = 0;
                     }
                     else
                     {
	 	        initializeTimeout  = Integer.valueOf(zinitializeTimeout).intValue();
                     }
                 }
                 catch (NumberFormatException nfe) 
                 {
		    bnmessage = "" + pn + ": Invalid initializeTimeout property setting for " + pn; 
                    log(nfe,bnmessage,error);
                    throw new xfPoolException(bnmessage);
                 }

		 // Logged before the checks below, so at level "all" a pool that is then rejected still
		 // shows up in the log.
		 log(pn + ": ************************",informational);
		 log(pn + ": pool = "+pn,informational);
		 log(pn + ": minPool = "+minPool,informational);
		 log(pn + ": maxPool = "+maxPool,informational);
		 log(pn + ": poolReturn = "+zpoolReturn,informational);
		 log(pn + ": propertiesFile = "+zpropertiesFile,informational);
		 log(pn + ": connectWaitTimeout = "+connectWaitTimeout,informational);
		 log(pn + ": initializationTimeout = "+initializeTimeout,informational);
		 log(pn + ": initializationMethodID = "+zinitializationMethodID,informational);
		 log(pn + ": activationMethodID = "+zactivationMethodID,informational);
		 log(pn + ": deactivationMethodID = "+zdeactivationMethodID,informational);
		 log(pn + ": cleanupMethodID = "+zcleanupMethodID,informational);
		 log(pn + ": poolableMethodID = "+zpoolableMethodID,informational);
		 log(pn + ": ************************",informational);

                 if (pn == null) 
                 {
		    bnmessage = "" + pn + ": Missing required property setting for the pool ID"; 
                    log(bnmessage,error);
                    throw new xfPoolException(bnmessage);
                 }
                 // This file name is passed to every SWPConnect the pool creates.
                 if (zpropertiesFile == null) 
                 {
		    bnmessage = "" + pn + ": Missing required property setting for the xfNetLink Java properties file"; 
                    log(bnmessage,error);
                    throw new xfPoolException(bnmessage);
                 }

                 // For example min 2 and max 5 pass, min 0 fails, and min 6 with max 5 fails.
                 if (minPool < 1) 
                 {
                     bnmessage =  "" + pn + ": The minPool cannot be less than one!";
                     log(bnmessage,error);
                     throw new xfPoolException(bnmessage);
                 } 

                 if (minPool > maxPool) 
                 {
		     bnmessage = "" + pn + ": The minPool is greater than maxPool setting"; 
                     log(bnmessage,error);
                     throw new xfPoolException(bnmessage);
                 }

		 SWPPool pool=null;

                 // An update only changes a pool that already exists; a name that is not in the
                 // map creates nothing.
                 if (updateOnly)
		 {
                     pool = pools.get(pn);
                     if (pool  != null )
                     {
     		        pool.setProperties(minPool, 
                                        maxPool,
                                        poolReturn,
                                        connectWaitTimeout,
                                        zpropertiesFile,
 				        initializeTimeout,
                                        zinitializationMethodID,
                                        zactivationMethodID,
                                        zdeactivationMethodID,
                                        zcleanupMethodID,
                                        zpoolableMethodID);
                     }
                     
                 } 
                 else
		   {
		     log(pn + ": Initialized pool ",informational);

                     // The constructor opens minPool connections at once; failed opens are only
                     // logged, so a pool can start with fewer, and Setup then drops pools that
                     // have none.
                     pool =new SWPPool(this,
                                 pn,
                                 minPool, 
                                 maxPool,
                                 poolReturn,
                                 connectWaitTimeout,
                                 zpropertiesFile,
 				 initializeTimeout,
				 zinitializationMethodID,
				 zactivationMethodID,
				 zdeactivationMethodID,
				 zcleanupMethodID,
                                 zpoolableMethodID);

		     log(pn + ": After Initialized pool ",informational);

                     pools.put(pn,pool);

                  }
             }
         }

         // A file with no key ending in ".pool" is rejected, with the counter text as the message.
         if (cntr <= 0)
         {
             bnmessage = "Missing required property setting for the pool ID";
	     zpropertiesFile = "cntr = " +cntr;
             log(zpropertiesFile,error);
             throw new xfPoolException(zpropertiesFile);
         }

    }
             

    /**
     * An empty name means the classpath resource /xfPool.properties. Anything else is a file path.
     * On a read failure, this prints to stderr and throws xfPoolException.
     */
    private Properties CreatePropertyFile(String propFileName) throws xfPoolException 
    {
        Properties properties = new Properties();

	if (propFileName.length() > 0)
        {
           try (FileInputStream in = new FileInputStream(propFileName))
           {
               properties.load(in);

           } 
           catch (Exception ex) 
           {
              System.err.println("Can't read the properties file. " +
             "Make sure the properties file is a valid file name and loacation.");
              throw new xfPoolException("Can't read the properties file " + propFileName);
           }

        } 	
	else
        {
           // getResourceAsStream returns null when the resource is missing; try-with-resources
           // accepts null, and load(null) throws NullPointerException, which is turned into
           // xfPoolException here.
           InputStream is = this.getClass().getResourceAsStream("/xfPool.properties");

           try (InputStream in = is)
           {
              properties.load(in);

           } 
           catch (Exception ex) 
           {
              System.err.println("Can't read the properties file. " +
               "Make sure xfPool.properties is in the CLASSPATH or a valid file name and loacation.");
              throw new xfPoolException("Can't read the properties file xfPool.properties from the CLASSPATH");
           }
        }
        return properties;

    }

    /**
     * Loads the properties as CreatePropertyFile does and hands them to init. A read failure only
     * prints to stderr and returns before any pool is created.
     */
    private void initHold(String propFileName) throws xfPoolException 
    {
        Properties properties = new Properties();

        if (propFileName.length() > 0)
        {
            try 
            {
                properties.load(new FileInputStream(propFileName)); 
            } 
            catch (Exception ex) 
            {
                System.err.println("Can't read the properties file. " +
                        "Make sure the properties file is a valid file name and loacation.");
                return;
            }

        } 
	else
        {
            InputStream is = this.getClass().getResourceAsStream("/xfPool.properties");

            try 
            {
              properties.load(is);
            } 
            catch (Exception ex) 
            {
               System.err.println("Can't read the properties file. " +
                        "Make sure xfPool.properties is in the CLASSPATH or a valid file name and loacation.");
               return;
            }
        }

	  init(properties);
    }

    private void init(Properties properties) throws xfPoolException 
    {
        String zlogLevel;
        String zlogFile=null;
        boolean updateOnly = false;
        String pn = null;

          try
          {
             zlogFile = properties.getProperty("poolLogFile"); 
             zlogLevel = properties.getProperty("poolLogLevel"); 
             // "error" maps to 1, "all" to 2, any other text to 0, and a missing setting to 1.
             if (zlogLevel != null)
             {
                if (zlogLevel.equalsIgnoreCase("error") )
                { 
                    logLevel = error; 
		}
                else if (zlogLevel.equalsIgnoreCase("all") )
                {
		  logLevel = informational; 
		}
                else
                {
                    logLevel = 0; 
		}
             }
             else
             {
                 logLevel = error; 
             }
             // The file is opened in append mode with auto-flush; a missing poolLogFile makes the
             // FileWriter constructor throw, which lands in the catch below.
             if (logLevel >= error)
             {
                logfl = new PrintWriter(new FileWriter(zlogFile,true),true); 
             }
          }
          catch (Exception ex)
          {
               // Any logging setup failure turns logging off, and pool creation still goes ahead.
               System.err.println("*** No logging in use ***");
               logLevel = 0; 
          }

	  // updateOnly is false and the name null, so every pool in the properties is built and put in
	  // the map.
	  createPools(properties,updateOnly,pn);
    }

    /**
     * logfl is non-null whenever logLevel is at least 1, because init raises the level only after
     * opening the file and shutdown sets it to 0 when closing.
     */
    private void log(String message, int clevel)
    {
        if (logLevel >= clevel)
        {
           logfl.println(new Date() + ": " + message);
        }
    }
    
    /**
     * The message is written at error level, followed by the stack trace, but only when the level
     * allows clevel.
     */
    private void log(Throwable e, String message, int clevel)
    {
        if (logLevel >= clevel)
        {
           log(message,error);
           e.printStackTrace(logfl);
         }
    }



    /**
     * An inner class, so its log calls go to the enclosing manager's writer and level.
     */
    class SWPPool 
    {
         private SWPManager  swpMgr = null;
         /**
          * Connections handed out and not yet given back; together with the idle list it is
          * checked against maxConn and minConn.
          */
         private int checkedOut;
         /**
          * Idle connections, handed out from the front and returned to the end.
          */
         private Vector freeConnections = new Vector();
         private int minConn;
         private int maxConn;
         private int conWaitTime;
         private boolean rtnPool;
         private String plname,xfnjFile;
         private int initTimeout;
         private String initializeMethod;
         private String activateMethod;
         private String deactivateMethod;
         private String cleanupMethod;
         private String canbepooledMethod;
         /**
          * Time of creation or of the last setProperties; freeConnection closes connections made
          * before it.
          */
         private Date poolDate;

         
         public SWPPool(SWPManager  imgr,
			  String poolName,
                          int minconn,
                          int maxconn,
                          boolean rtnpool,
			  int conwaittime,
                          String propertiesFile,
                          int inittimeout,
                          String initializemeth,
                          String activemeth,
                          String deactivemeth,
                          String cleanupmeth,
                          String pooledmeth)
        {
           swpMgr = imgr;
           plname = poolName;  
 	   xfnjFile = propertiesFile;  
           minConn = minconn;
           maxConn = maxconn;
           rtnPool = rtnpool;
           conWaitTime = conwaittime;
           initTimeout = inittimeout;
           initializeMethod = initializemeth;
           activateMethod = activemeth;
           deactivateMethod = deactivemeth;
           cleanupMethod = cleanupmeth;
           canbepooledMethod = pooledmeth;

           poolDate = new Date();

           addToMinimum();

        }
 
	/**
	 * Existing connections are not touched here; only the new poolDate marks them so they are
	 * closed when given back.
	 */
	public void setProperties(int minconn,
 				  int maxconn,
				  boolean rtnpool, 
				  int conwaittime,
				  String propertiesFile, 
				  int inittimeout,
				  String initializemeth,
				  String activemeth,
				  String deactivemeth,
				  String cleanupmeth,
				  String pooledmeth)
         {

 	   xfnjFile = propertiesFile;  
	   minConn = minconn;
	   maxConn = maxconn;
 	   rtnPool = rtnpool;
	   conWaitTime = conwaittime;
           initTimeout = inittimeout;
	   initializeMethod = initializemeth;
	   activateMethod = activemeth;
	   deactivateMethod = deactivemeth;
	   cleanupMethod = cleanupmeth;
	   canbepooledMethod = pooledmeth;

           poolDate = new Date();

         }

        /**
         * Tries minConn creations, each only while idle plus checked-out stays below maxConn,
         * without counting the idle connections already there: with min 2, max 5, 1 idle and 0
         * out, it adds 2, leaving 3 idle.
         */
        public void addToMinimum()
        {
             SWPConnect connect = null;
             for (int i = 0; i<minConn; i++) 
             {
                 try 
                 {
                     if ((freeConnections.size() + checkedOut) < maxConn) 
		     {
                         connect = newConnection();
                         freeConnections.addElement(connect);
                         connect = null;
                     }
                 }
                 catch(xfPoolException e)
                 {
                       // A failed open is logged and the loop goes on with the next attempt.
                       log(e, plname + ": Createing Pool to minimum connection level failed ",error);
                 }
             }
         } 
         
         /**
          * The keep-or-close decision starts from poolReturn; a deactivate failure clears it, the
          * canBePooled result then overrides it fully, an error flag on the connection clears it,
          * and a connection older than poolDate is always closed.
          */
         public synchronized void freeConnection(SWPConnect connect) throws xfJCWException 
         {
             SynergyWebProxy jSwp = null;
             boolean rtnflg = rtnPool;

             jSwp = connect.getM_swp();

             log(plname + ": SWPPool freeConnection checkedOut = " + checkedOut,informational);

             if ((deactivateMethod != null))
             {
                try 
                {
                    log(plname + ": deactivate method = " + deactivateMethod ,informational);
                    jSwp.xcall(deactivateMethod);
                } 
                catch(Exception e)
                {
                      log(e, plname +  ": Deactivate method failed ", error);
                      rtnflg = false;
                }
             }

             if ((canbepooledMethod != null))
             {
                try 
                {
                    log(plname + ": CanBePooled method = " + canbepooledMethod,informational);
                    // A result that is not a synDec throws ClassCastException, which the catch
                    // turns into closing the connection.
                    synDec xrt = (synDec)jSwp.xcall(canbepooledMethod);
                    log(plname + ": CanBePooled return  = " + xrt.value(),informational);
                    // For example poolReturn false with a canBePooled result of 1 keeps the
                    // connection; a result of 0 closes it even if poolReturn is true.
                    if (xrt.value() == 0)
                    {
                        rtnflg = false;
                    }
                    else
                    {
                        rtnflg = true;
                    }
                } 
                catch(Exception e)
                {
                      log(e,plname +  ": Canbepooled method failed ",error);
                      rtnflg = false;
                }
              }

               if (connect.getError())
               {
                  rtnflg = false;
                  connect.setError(false);
               }

               // connections made before the last property reset are not reused
               if (rtnflg)
               {
                 Date fdt = connect.getConnectDate();
                 // A positive result means poolDate is later than the connection's creation date.
                 if (poolDate.compareTo(fdt) > 0)
                 {
                  rtnflg = false;
                 } 
               }


              if (rtnflg)
              {
                 freeConnections.addElement(connect);
                 checkedOut--;
                 notifyAll();
              }
              else
              {
                 try 
                 {
                     // If the total falls below minConn a replacement is opened: with min 2, 0
                     // idle and 1 out after this decrement, 0 plus 1 is less than 2, so one new
                     // idle connection is added.
                     checkedOut--;

  		    if (cleanupMethod != null) 
					cleanup(connect);

                     connect.forceDisconnect();
                     log(plname + ": Donnot Return to pool disconnect ", informational);
                     if ((freeConnections.size() + checkedOut) < minConn) 
		     {
                         connect = newConnection();
                         freeConnections.addElement(connect);
                         connect = null;
                     }
                 }
                 catch(Exception e)
                 {
                    log(e,plname + ": Exception in rtnPool disconnect ", error);
                    // Any failure in cleanup, disconnect or the replacement is logged and raised
                    // as xfJCWException after checkedOut has already been lowered.
                    throw new xfJCWException("Exception in disconnect: " + e.getMessage());
                 }
                 finally
                 {
                    // A slot is free now, so threads blocked in the timed getConnection can take
                    // the replacement or open a connection of their own.
                    notifyAll();
                 }
            }

        }

        public int getconWaitTime()
	{
            return conWaitTime;
	}
         
         /**
          * Counts idle connections only, not ones checked out; Setup relies on this count.
          */
         public int availableConnections()
         {
             return freeConnections.size();             
         }

 
         /**
          * Takes the oldest idle connection, or opens a new one while checkedOut is below maxConn
          * (zero means no cap), or returns null.
          */
         public synchronized SWPConnect getConnection() throws xfPoolException 
         {

            log(plname + ": SWPPool getConnection checkedOut = " + checkedOut,informational);

            SWPConnect con = null;
            if (freeConnections.size() > 0) 
            {
                con = (SWPConnect)freeConnections.firstElement();
                freeConnections.removeElementAt(0);
            } 
            else 
            {
                if (maxConn == 0 || checkedOut < maxConn) 
		{
                   con = newConnection();
                }           
            }
            // checkedOut rises only for a connection actually handed out; an exception from
            // newConnection leaves it unchanged.
            if (con != null) 
            {
                checkedOut++;
                if ((activateMethod != null))
                {
                   try 
                   {
                      log(plname + ": activate method = " + activateMethod,informational);
                      con.getM_swp().xcall(activateMethod);
                   } 
                   catch(Exception e)
                   {
                      // A failed activate method is only logged, and the connection is still
                      // handed out.
                      log(e,plname +  ": Activate method failed ", error);
                   }
                 }
             }
            return con;
         }

         // timeout is in seconds
         public synchronized SWPConnect getConnection(long timeout)
                                                    throws xfPoolException
         {
             // For example timeout 5 gives 5000 ms; if 3000 ms have passed, the next wait lasts at
             // most 2000 ms.
             long startTime = (new Date()).getTime();
             long timeoutMillis = timeout * 1000;
             SWPConnect conn;

             while ((conn=getConnection()) == null) 
             {             
                   // Math.max keeps the argument at least 1, because wait(0) would wait with no
                   // time limit.
                   try 
                   {
                      // wait releases the pool's monitor, so freeConnection can run and call
                      // notifyAll. An interrupt is swallowed and the loop retries. Each wait takes
                      // only what is left of the timeout.
                      wait(Math.max(1, timeoutMillis - ((new Date()).getTime() - startTime)));
                   } 
                   catch (InterruptedException e) {}
                   // Checked after every wake-up, so a caller whose free slot was taken by another
                   // thread waits again until the time runs out.
                   if ((new Date()).getTime() - startTime >= timeoutMillis) 
		   {
                      return null;
                   }

             }
             return conn;
         }
         
//        Make the pool close all its open connections.

         public synchronized void shutdown() 
         {
             log(plname + ": SWPPool shutdown checkedOut = " + checkedOut,informational);
             // Only the idle list is closed; checkedOut is unchanged, and connections still out
             // come back later through freeConnection.
             Enumeration cons = freeConnections.elements();
             SWPConnect connect = null;

             while (cons.hasMoreElements()) 
             {
               connect = (SWPConnect)cons.nextElement();

               if (cleanupMethod != null) 
					cleanup(connect);

                try 
                {
                    connect.forceDisconnect();
                    log(plname + ": Closed connection for pool ", informational);
                } 
                catch (Exception ex) 
                {
                      // A failed disconnect is logged and the loop moves on; the idle list is
                      // emptied afterwards in either case.
                      log(ex, plname + ": Can't close connection for pool ", error);
                }
             }
             freeConnections.removeAllElements();
         }

 
//     Make the pool close its free connections down to the minimum.

         public synchronized void returnToMinimum() throws xfJCWException
         {

             SWPConnect connect=null;

             try
             {
               log(plname + ": returnToMinimum count = "+freeConnections.size(),informational);

 	       // Removes from the front until the size equals minConn; for example 5 idle with min 2
 	       // closes 3.
 	       while (freeConnections.size() > minConn)
               {
                 connect = null;
                 connect = (SWPConnect)freeConnections.firstElement();
                 freeConnections.removeElementAt(0);
                 if (connect != null)
                 {
                   // Raised before the disconnect and lowered after, so a successful pass leaves
                   // the count unchanged.
                   checkedOut++;
                 }

 		   if (cleanupMethod != null) 
					cleanup(connect);

                 connect.forceDisconnect();
                 checkedOut--;
                 log(plname + ": returnToMinimum loop = "+freeConnections.size(),informational);
               }
             }
             catch (Exception e)
             {
                log(e,plname + ": returnToMinimum method failed ", error);
                throw new xfJCWException("returnToMinimum method failed: " + e.getMessage());
             }

         }

         /**
          * Failures are logged only, so shutdown and the closing paths go on to disconnect.
          */
         private void cleanup(SWPConnect conn)
         {

		 if (cleanupMethod != null) 
		 {
                    try 
                    {
                        log(plname + ": Cleanup method = " + cleanupMethod, informational);
                        conn.getM_swp().xcall(cleanupMethod);
                    }
                    catch(Exception e)
                    {
                          log(e,plname + ": Cleanup method failed ",error);
                    }
                 }


         }

        /**
         * Opens an SWPConnect from the pool's properties file, runs the initialize method, then
         * registers the cleanup method under "XFPL_REGCLEANUP"; failures in either step are only
         * logged and the connection is still returned.
         */
        private SWPConnect newConnection() throws xfPoolException
        {

           SynergyWebProxy jSwp = null;
           SWPConnect conn=null;
           int otime = 0;
           String bnmessage;

           try 
           {
                conn=new SWPConnect(xfnjFile, plname, swpMgr);
                log(plname + ": Created a new connection in pool ", informational);
                jSwp = conn.getM_swp();
                if ((initializeMethod != null))
		{
                   try 
                   {
                     log(plname + ": Initialize method = " + initializeMethod, informational);
                     // The connection's timeout is swapped only when initTimeout is set and
                     // differs, and the finally block restores the saved value.
                     if (initTimeout > 0)
                     {
                       otime = jSwp.getRemoteCallTimeout();
                       if (initTimeout != otime)
		       {
                          jSwp.resetRemoteCallTimeout(initTimeout);
                       }
		     }

                     synDec xrt = (synDec)jSwp.xcall(initializeMethod);
                     
                     // A result above zero is logged as a failure, but the connection is kept.
                     if (xrt.value() > 0)
                     {
                         log(plname + ": Initialize method failed with return " + xrt, error);
                     }
                   } 
                   catch(Exception e)
                   {
                         log(e,plname + ": Initialization method failed ",error);
                   }
                   finally
                   {
                         // The connection's own timeout comes back whatever the initialize
                         // method returned.
                         if (initTimeout > 0) 
			 {
			    if (initTimeout != otime)
                            {
                              jSwp.resetRemoteCallTimeout(otime);
			    }
			 }
                   }
                 }

 		 if (cleanupMethod != null) 
		 {
                    try 
                    {
                        log(plname + ": Register Cleanup method = " + cleanupMethod, informational);
                        jSwp.xcall("XFPL_REGCLEANUP", new synAlpha(cleanupMethod));
                    }
                    catch(Exception e)
                    {
                          log(e,plname + ": Registration of Cleanup method failed ",error);
                    }
                 }
           }
           catch (Exception ex) 
           {
               // Only a failure outside the initialize and registration steps, such as in the
               // SWPConnect constructor, turns into xfPoolException.
               log(ex,plname + ": Can't create a new connection: " + ex.getMessage(),error);
	       bnmessage = plname + ": Can't create a new connection: " + ex.getMessage();
               throw new xfPoolException(bnmessage);
           }

           return conn;
        } 
    }

}
