package Quarovik.net;

import Quarovik.synTypes.synArrayList;
import Quarovik.util.SynergyTrace;
import Quarovik.util.convert;
import Quarovik.util.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class LauncherSession {

	private static final boolean DEBUGGING = false;
	private static final int XF_DEFAULT_PORT = 2330;

	public static final int LS_ACCEPT_TIMEOUT = 120;
	public static final int LS_TIMEOUT = 3600;
	public static final int LS_DEBUG_ACCEPT_TIMEOUT = 3600;

	public static final int XF_PACKET_LEN = 128;
	public static final int XF_STARTUP_ACK_LEN = 45;

	private static final int SUCCESS = 0;

	private int lsPort;
	private xfSocket lsSock = null;

	private xfTimeout timeouts = null;

	private int OS_type = util.XF_OS_ANY;
	private int xfpl_version = 2;
	private int xfnl_version = 3;

	private ServerSocket listener = null;
	private int minLocalPort = 0;
	private int maxLocalPort = 0;
	private int m_localPort = 0;

	private static int startPort = 0;

	private String listen_ip = "";
	private String listen_port = "";
	private xfServer xfs = null;

	private boolean useCompression = false;
	private int encryption = 0;;

	private boolean isEncryptMethod = false;

	/**
	 * Return a socket listening in the requested range
	 */
	public ServerSocket getListener(int min, int max) throws IOException {
		ServerSocket ret = null;

		// Save this for later if necessary
		minLocalPort = min;
		maxLocalPort = max;
		// startPort is static, so every session in the JVM shares one rotating start point; it is
		// seeded from the minimum whenever it lies outside the requested range, and then moves
		// forward past each port handed out.
		if (minLocalPort > 0 && (startPort < minLocalPort || startPort > maxLocalPort)) {
			startPort = minLocalPort;
		}

		// If no range, just grab an available port
		if (min == 0) {
			ret = new ServerSocket(0);
			return ret;
		}

		// Try a few times in case of congestion

		for (int tries = 1; tries <= 5 && ret == null; tries++) {
			// Each pass starts at the shared startPort and wraps to minLocalPort after
			// maxLocalPort. For example, with range 5000–5002 and startPort 5001, the order is
			// 5001, 5002, 5000.
			int port = startPort;
			boolean loop = true;
			while (ret == null && loop) {
				if (port > maxLocalPort) {
					port = minLocalPort;
					if (startPort == port) {
						loop = false;
						break;
					}
				}
				try {
					ret = new ServerSocket(port);
					// Moving startPort past the bound port makes the next caller try a different
					// port first instead of colliding on this one.
					startPort = port + 1;
					return ret;
				} catch (Exception e) {
					port++;
					// With a single-port range one failed bind ends the pass. Otherwise the pass
					// ends once the port walks back round to startPort.
					if (startPort == port || min == max) {
						loop = false;
					} else
						continue;
				}

			} // while

			// Up to five passes, one second apart, with no sleep after the last. If every pass
			// fails the method returns null, which callers turn into "No available ports in
			// range."
			if (tries < 5) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ee) {
				}
			}

		}

		return ret;
	}

	/**
	 * Constructor for Listener Session
	 * 
	 * Sends request to Synergy xfServer_plus to start a new xfServer_plus
	 * instance on the Synergy host.
	 * 
	 * @param hostname
	 *            Server Synergy Application is running on
	 * @param port
	 *            IP port to the Synergy Application Server
	 * @param locIP
	 *            Local IP to be used
	 * @param minLocalPort
	 *            Minimum ports localPort can use
	 * @param maxLocalPort
	 *            Maximum ports localPort can use
	 * @param t
	 *            Timeout to use for the startup request
	 * @param pooling
	 *            Passed to xfServer.setPooling
	 * @param keyStoreFile
	 *            Passed to setEncryptionLevel
	 * @param passPhrase
	 *            Passed to setEncryptionLevel
	 * @throws UnknownHostException
	 * @throws IOException
	 * @throws xfServerNackException
	 */
	public LauncherSession(String hostname, int port, InetAddress locIP, int minLocalPort, int maxLocalPort,
			xfTimeout t, boolean pooling, String keyStoreFile, String passPhrase)
			throws UnknownHostException, IOException, xfServerNackException, SynProxyNetException,
			xfServerPlusUnavailableException {
		this.timeouts = t;
		boolean retry;

		retry = false;

		int xfnl_major = -1;
		int xfnl_try = -1;

		// retry is never set to true, so the body runs once; success leaves through the break
		// after launcherStart.
		do {

			try {
				// A zero at either end of the range means no local port binding, and lsPort stays
				// 0 for launcherStart.
				if (minLocalPort == 0 || maxLocalPort == 0)
					xfs = new xfServer(hostname, port, this.timeouts);
				else
					xfs = bindAndConnect(hostname, port, minLocalPort, maxLocalPort, this.timeouts);

				// xfnl_try is -1, so this asks for one level below the compat level. For example,
				// a compat level of 3 requests 2, and a level of 1 or less gives 0 or below and is
				// rejected.
				xfnl_major = xfServer.getCompatLevel() + xfnl_try;
				if (xfnl_major <= 0) {
					throw new ConnectException("Failed to negotiate protocol level.");
				}
			} catch (ConnectException e) {
				throw new ConnectException(e.getMessage() + ". No listening socket. xfServer not running or IP/port are wrong.");
			} catch (Exception e) {
				throw new ConnectException(e.getMessage());
			}

			try {
				xfs.setPooling(pooling);
				// lsPort is the local port chosen by bindAndConnect, or 0 when no range was given.
				xfs.launcherStart(lsPort, xfnl_major);
				this.OS_type = xfs.getOStype();
				this.xfnl_version = xfServer.getCompatLevel();
				break;
			} catch (SynProxyNetException spe) {
				throw spe; // Re-throw
			} catch (xfServerNackException e) {
				throw e;
			} catch (IOException ioe) {
				String errMsg = "";
				if (xfs != null) {
					this.OS_type = xfs.getOStype();
					errMsg = "IO Exception starting xfServerPlus." + "OS Type:" + getOSstring()
							+ (ioe != null ? " " + ioe.getMessage() : "");
				} else {
					errMsg = "IOException calling xfServer to request session.";
				}
				IOException ex = new IOException(errMsg);
				ioe.printStackTrace();
				throw ex;
			}
		} while (retry);

		try {

			String challenge = null;
			String auth_code = null;
			char[] c;
			boolean use_write_compression = false;
			useCompression = false;

			lsSock = xfs.getxfSocket();
			lsSock.setSoTimeout(this.timeouts.getCommunicateTimeout());

			// The first packet after launcherStart must be the startup ack; lsStartUpAckPacket
			// throws if its status is not zero.
			byte[] buf = lsSock.receive();
			if (buf.length == 0)
				throw new SynProxyNetException("Zero length packet received, host terminated connection.");

			auth_code = "0              ";

			lsStartUpAckPacket sap = new lsStartUpAckPacket(buf);
			xfpl_version = sap.getXFPLVersion();
			challenge = sap.getChallenge();

			c = challenge.toCharArray();
			// The challenge must hold at least two characters. Character 0 selects write
			// compression and character 1 the encryption level ('1' or '2'; anything else leaves
			// encryption at 0).
			if (c[0] == '1') {
				use_write_compression = true;
			}

			if (use_write_compression) {
				auth_code = "1              ";
			} else {
				auth_code = "0              ";
			}

			// send() consults useCompression, so the flag is raised only after this call; the ack
			// itself always goes out uncompressed.
			send(new lsAckReplyPacket(locIP, auth_code));

			// Set write compression after sending ack.
			if (use_write_compression) {
				useCompression = true;
			}

			// Encryption is switched on only after the ack, so the startup exchange is in plain
			// form and later traffic is encrypted.
			if (c[1] == '1') {
				encryption = 1;
				lsSock.setEncryptionLevel(encryption, keyStoreFile, passPhrase);
			}
			if (c[1] == '2') {
				encryption = 2;
				lsSock.setEncryptionLevel(encryption, keyStoreFile, passPhrase);
			}

		} catch (InterruptedIOException ie) {
			throw new SynProxyNetException("xfServerPlus session did not connect. " + getOSstring() + ": "
					+ ie.getMessage());
		} catch (IOException ioe) {
			throw ioe;
		} catch (xfServerPlusUnavailableException ue) {
			throw ue; // the server refused the session in its startup ack
		} catch (Exception e) {
			throw new SynProxyNetException(e.getMessage());
		}
	}

	/**
	 * Constructor for Listener Session
	 * 
	 * Sends request to Synergy xfServer_plus to start a new xfServer_plus
	 * instance on the Synergy host.
	 * 
	 * @param hostname
	 *            Server Synergy Application is running on
	 * @param port
	 *            IP port to the Synergy Application Server
	 * @param locIP
	 *            Local IP to be used
	 * @param minLocalPort
	 *            Minimum ports localPort can use
	 * @param maxLocalPort
	 *            Maximum ports localPort can use
	 * @param t
	 *            Timeout to use for the startup request
	 * @param pooling
	 *            Passed to xfServer.setPooling
	 * @param keyStoreFile
	 *            Passed to setEncryptionLevel
	 * @param newCertFile
	 *            Certificate file for the session socket
	 * @param passPhrase
	 *            Passed to setEncryptionLevel
	 * @throws UnknownHostException
	 * @throws IOException
	 * @throws xfServerNackException
	 */
	public LauncherSession(String hostname, int port, InetAddress locIP, int minLocalPort, int maxLocalPort,
			xfTimeout t, boolean pooling, String keyStoreFile, String newCertFile,
			String passPhrase) throws UnknownHostException, IOException, xfServerNackException, SynProxyNetException,
			xfServerPlusUnavailableException {

		this.timeouts = t;

		boolean retry;

		retry = false;

		int xfnl_major = -1;
		int xfnl_try = -1;

		do {

			try {
				if (minLocalPort == 0 || maxLocalPort == 0)
					xfs = new xfServer(hostname, port, this.timeouts);
				else
					xfs = bindAndConnect(hostname, port, minLocalPort, maxLocalPort, this.timeouts);

				xfnl_major = xfServer.getCompatLevel() + xfnl_try;
				if (xfnl_major <= 0) {
					throw new ConnectException("Failed to negotiate protocol level.");
				}
			} catch (ConnectException e) {
				throw new ConnectException(e.getMessage() + ". No listening socket. xfServer not running or IP/port are wrong.");
			} catch (Exception e) {
				throw new ConnectException(e.getMessage());
			}

			try {
				xfs.setPooling(pooling);
				xfs.launcherStart(lsPort, xfnl_major);
				this.OS_type = xfs.getOStype();
				this.xfnl_version = xfServer.getCompatLevel();
				break;
			} catch (SynProxyNetException spe) {
				throw spe; // Re-throw
			} catch (xfServerNackException e) {
				throw e;
			} catch (IOException ioe) {
				String errMsg = "";
				if (xfs != null) {
					this.OS_type = xfs.getOStype();
					errMsg = "IO Exception starting xfServerPlus." + "OS Type:" + getOSstring()
							+ (ioe != null ? " " + ioe.getMessage() : "");
				} else {
					errMsg = "IOException calling xfServer to request session.";
				}
				IOException ex = new IOException(errMsg);
				ioe.printStackTrace();
				throw ex;
			}
		} while (retry);

		try {

			String challenge = null;
			String auth_code = null;
			char[] c;
			boolean use_write_compression = false;
			useCompression = false;

			lsSock = xfs.getxfSocket();
			lsSock.setSoTimeout(this.timeouts.getCommunicateTimeout());

			byte[] buf = lsSock.receive();
			if (buf.length == 0)
				throw new SynProxyNetException("Zero length packet received, host terminated connection.");

			auth_code = "0              ";

			lsStartUpAckPacket sap = new lsStartUpAckPacket(buf);
			xfpl_version = sap.getXFPLVersion();
			challenge = sap.getChallenge();

			c = challenge.toCharArray();
			if (c[0] == '1') {
				use_write_compression = true;
			}

			if (use_write_compression) {
				auth_code = "1              ";
			} else {
				auth_code = "0              ";
			}

			send(new lsAckReplyPacket(locIP, auth_code));

			// Set write compression after sending ack.
			if (use_write_compression) {
				useCompression = true;
			}

			// Add certificate file if provided
			lsSock.setNewCertFile(newCertFile);

			if (c[1] == '1') {
				encryption = 1;
				lsSock.setEncryptionLevel(encryption, keyStoreFile, passPhrase);
			}
			if (c[1] == '2') {
				encryption = 2;
				lsSock.setEncryptionLevel(encryption, keyStoreFile, passPhrase);
			}

		} catch (InterruptedIOException ie) {
			throw new SynProxyNetException("xfServerPlus session did not connect. " + getOSstring() + ": "
					+ ie.getMessage());
		} catch (IOException ioe) {
			throw ioe;
		} catch (xfServerPlusUnavailableException ue) {
			throw ue; // the server refused the session in its startup ack
		} catch (Exception e) {
			throw new SynProxyNetException(e.getMessage());
		}

		// This constructor requires a secure session. If the challenge asked for no encryption, it
		// closes the connection and fails here even though the connection and ack have already
		// succeeded.
		if (encryption == 0) {
			xfs.cleanup();
			throw new SynProxyNetException("xfServerPlus not running in secure mode on this port.");
		}

	}

	/**
	 * Constructor for Listener Session
	 * 
	 * Sends request to Synergy xfServer_plus to start a new xfServer_plus
	 * instance on the Synergy host.
	 * 
	 * @param hostAddress
	 *            Server Synergy Application is running on
	 * @param port
	 *            IP port to the Synergy Application Server
	 * @param locIP
	 *            Local IP to be used
	 * @param minLocalPort
	 *            Minimum ports localPort can use
	 * @param maxLocalPort
	 *            Maximum ports localPort can use
	 * @param t
	 *            Timeout to use for the startup request
	 * @param pooling
	 *            Passed to xfServer.setPooling
	 * @param keyStoreFile
	 *            Passed to setEncryptionLevel
	 * @param passPhrase
	 *            Passed to setEncryptionLevel
	 * @throws UnknownHostException
	 * @throws IOException
	 * @throws xfServerNackException
	 */
	public LauncherSession(InetAddress hostAddress, int port, InetAddress locIP, int minLocalPort, int maxLocalPort,
			xfTimeout t, boolean pooling, String keyStoreFile, String passPhrase)
			throws UnknownHostException, IOException, xfServerNackException, SynProxyNetException,
			xfServerPlusUnavailableException {
		// The address is reduced to a host name and handed to the string constructor, so
		// InetAddress.getHostName may do a reverse lookup here.
		this(hostAddress.getHostName(), port, locIP, minLocalPort, maxLocalPort, t, pooling,
				keyStoreFile, passPhrase);
	}

	/**
	 * Constructor for Listener Session
	 * 
	 * Listens for incoming requests from xfServer_plus on the Synergy host.
	 * 
	 * @param t
	 * @param loc
	 * @param minLocalPort
	 * @param maxLocalPort
	 * @param pooling
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public LauncherSession(InetAddress loc, int minLocalPort, int maxLocalPort,
			boolean pooling, xfTimeout t, boolean UseSystemjdkProperty)
			throws IOException, SynProxyNetException, xfServerPlusUnavailableException {

		this.timeouts = t;

		InetAddress hostIP = InetAddress.getLocalHost();

		// Find available port between minLocalPort and maxLocalPort
		this.listener = getListener(minLocalPort, maxLocalPort);
		if (listener == null)
			throw new ConnectException("No available ports in range.");
		this.lsPort = this.listener.getLocalPort();

		byte[] bytes = hostIP.getAddress();
		int ip = 0;
		ip |= bytes[0] << 24
				& ((~0) ^ ((1 << 24) - 1)); /* 0xff000000 */
		ip |= bytes[1] << 16 & 0x00ff0000;
		ip |= bytes[2] << 8 & 0x0000ff00;
		ip |= bytes[3] & 0x000000ff;

		System.out.println("Web server IP address:  " + hostIP.toString() + new String("\n") + "Hex:                    "
				+ Integer.toHexString(ip).toUpperCase() + new String("\n") + "Listening at port:      "
				+ Integer.toString(this.lsPort));

		try {
			listener.setSoTimeout(this.timeouts.getConnectTimeout());
			// Blocks until the host connects or the connect timeout expires; a timeout arrives as
			// an InterruptedIOException and is rethrown as SynProxyNetException.
			this.lsSock = new xfSocket(listener.accept());
			this.lsSock.setSoTimeout(this.timeouts.getCommunicateTimeout());

			byte[] buf = lsSock.receive();
			this.xfpl_version = (new lsStartUpAckPacket(buf)).getXFPLVersion();

			// In listening mode the reply text is fixed and no compression or encryption is
			// negotiated.
			this.send(new lsAckReplyPacket(loc, "Response String"));
		} catch (java.io.InterruptedIOException ie) {
			throw new SynProxyNetException("xfServerPlus session  did not connect. " + getOSstring() + ": "
					+ ie.getMessage());
		} catch (java.io.IOException ioe) {
			throw ioe;
		} // catch
	}

	/**
	 * Constructor for Listener Session
	 * 
	 * Listens for incoming requests from xfServer_plus on the Synergy host.
	 * 
	 * @param t
	 * @param loc
	 * @param minLocalPort
	 * @param maxLocalPort
	 * @param pooling
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public LauncherSession(InetAddress loc, int minLocalPort, int maxLocalPort,
			boolean pooling, xfTimeout t, String s)
			throws IOException, SynProxyNetException, xfServerPlusUnavailableException {

		// This constructor only binds the listener and records the address and port.
		// LSession_Start must be called afterwards to accept the connection.
		this.timeouts = t;

		InetAddress hostIP = InetAddress.getLocalHost();

		// Find available port between minLocalPort and maxLocalPort
		this.listener = getListener(minLocalPort, maxLocalPort);
		if (listener == null)
			throw new ConnectException("No available ports in range.");
		this.lsPort = this.listener.getLocalPort();

		byte[] bytes = hostIP.getAddress();
		int ip = 0;
		ip |= bytes[0] << 24
				& ((~0) ^ ((1 << 24) - 1)); /* 0xff000000 */
		ip |= bytes[1] << 16 & 0x00ff0000;
		ip |= bytes[2] << 8 & 0x0000ff00;
		ip |= bytes[3] & 0x000000ff;

		System.out.println("Web server IP address:  " + hostIP.toString() + new String("\n") + "Hex:                    "
				+ Integer.toHexString(ip).toUpperCase() + new String("\n") + "Listening at port:      "
				+ Integer.toString(this.lsPort));

		// Store the hex values for getlisten_ip and getlisten_port.
		listen_ip = Integer.toHexString(ip).toUpperCase();
		listen_port = Integer.toString(this.lsPort);

	}

	public String getlisten_ip() {
		return listen_ip;
	}

	public String getlisten_port() {
		return listen_port;
	}

	/**
	 * Requires listener to be set, which only the listening constructors do. Always returns 0;
	 * failures are thrown instead.
	 */
	public int LSession_Start(InetAddress loc, boolean pooling, xfTimeout t)
			throws IOException, SynProxyNetException, xfServerPlusUnavailableException {

		this.timeouts = t;

		InetAddress hostIP = InetAddress.getLocalHost();

		try {
			listener.setSoTimeout(this.timeouts.getConnectTimeout());
			this.lsSock = new xfSocket(listener.accept());
			this.lsSock.setSoTimeout(this.timeouts.getCommunicateTimeout());

			byte[] buf = lsSock.receive();
			this.xfpl_version = (new lsStartUpAckPacket(buf)).getXFPLVersion();

			this.send(new lsAckReplyPacket(loc, "Response String"));
		} catch (java.io.InterruptedIOException ie) {
			throw new SynProxyNetException("xfServerPlus session  did not connect. " + getOSstring() + ": "
					+ ie.getMessage());
		} catch (java.io.IOException ioe) {
			throw ioe;
		} // catch

		return 0;
	}

	/**
	 * Tries each local port in the range in order, up to five rounds one second apart. Per-port
	 * failures are swallowed, and only exhausting every round throws. Also sets xfs, lsPort and
	 * m_localPort as side effects.
	 */
	private xfServer bindAndConnect(String svrAddr, int svrPort, int minLocalPort, int maxLocalPort, xfTimeout t)
			throws IOException, Exception {

		// Try a few times in case of congestion
		for (int tries = 1; tries <= 5; tries++) {

			m_localPort = 0;
			for (int i = minLocalPort; i <= maxLocalPort && m_localPort == 0; i++) {
				try {
					xfs = new xfServer(svrAddr, svrPort, i, t);
					lsPort = i;
					m_localPort = i;
					return xfs;
				} catch (Exception e) {
				}
			}

			if (tries < 5) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}

		}

		throw new Exception("No available ports in range.");
	}

	/**
	 * Close the session socket and the listener.
	 */
	public void cleanup() throws Throwable {
		try {
			// lsSock is null if construction failed before the socket was set; the resulting
			// exception is swallowed on purpose.
			lsSock.close();
		} catch (Exception e) {
		} // Ignore if no socket
		try {
			if (null != listener) {
				listener.close();
			}
		} catch (Exception e) {
		} // Ignore if no listener
	}

	/**
	 * Called by garbage collector on the JVM
	 */
	@Override
	public void finalize() throws Throwable {
		cleanup();
	}

	public int getOStype() {
		return this.OS_type;
	}

	public int getXFPLVersion() {
		return this.xfpl_version;
	}

	public int getProtocolVersion() {
		return this.xfnl_version;
	}

	public String getOSstring() {
		return util.osString(this.OS_type);
	}

	public void traceListeningInfo(SynergyTrace trace) {

		if (trace == null)
			return;

		// m_localPort is non-zero only when bindAndConnect bound a specific local port.
		if (m_localPort != 0) {
			trace.trace("Bound to local port " + m_localPort + " for connect.");
		}
		// Timeouts are held in milliseconds and shown in whole seconds. For example, 120000 shows
		// as 120.
		trace.trace("Request timeout = " + (timeouts.getRequestTimeout() / 1000) + " seconds");
		trace.trace("Connect timeout = " + (timeouts.getConnectTimeout() / 1000) + " seconds");
		trace.trace("Communicate timeout = " + (timeouts.getCommunicateTimeout() / 1000) + " seconds");
		if (lsSock != null) {
			String protocol = lsSock.getProtocolName();
			if (protocol != null) {
				trace.trace("SSL protocol = " + protocol);
			}
			String cipherSuite = lsSock.getCipherSuiteName();
			if (cipherSuite != null) {
				trace.trace("SSL cipher suite = " + cipherSuite);
			}
		}
		trace.trace("-------------------------------------------------------------------------");
	}

	/**
	 * General send method for writing encapsulated session packet
	 * 
	 * @param packet
	 * @throws IOException
	 */
	void send(lsPacket packet) throws IOException {
		// The socket timeout is reapplied on every send, so a timeouts object replaced by
		// resetTimeouts takes effect on the next packet.
		this.lsSock.setSoTimeout(this.timeouts.getCommunicateTimeout());
		send(packet.contents());
	}

	void send(byte[] packet) throws IOException {
		try {
			// Compression must match what was negotiated with the host. The receive side makes the
			// same choice from the same flag.
			if (this.useCompression) {
				lsSock.sendCompress(packet);
			} else {
				lsSock.send(packet);
			}
		} catch (IOException ioe) {
			throw ioe;
		}

	}

	/**
	 * General receive method for reading encapsulated session packet
	 * 
	 * @return packet
	 * @throws IOException
	 */
	lsPacket receive() throws IOException {
		lsPacket packet = null;
		byte[] buf = new byte[0];

		try {
			if (this.useCompression) {
				buf = lsSock.receiveUnCompress();
			} else {
				buf = lsSock.receive();
			}
		} catch (EOFException efe) {
			throw efe;
		} catch (IOException ioe) {
			throw ioe;
		}

		packet = new lsPacket(buf);
		return packet;
	}

	/**
	 * xcall request - Transmit the request packet, and listen for the reply
	 * packet.
	 */
	public byte[] request(byte[] packetData) throws IOException {
		lsPacket replyPacket = null;
		lsPacket requestPacket = new lsPacket();
		lsPacket packet = null;

		requestPacket.data = packetData;
		try {
			// First step in xcall processing
			// Extract and save the server request ID (strID) to compare with
			// server response ID
			// The ID is the routine name between the type letter and the first ';': a request
			// "JSUM_DE;2;..." yields "SUM_DE". Without a ';' at index 2 or later, the placeholder
			// "a" stays and cannot match "b".
			String s = new String(requestPacket.data);
			String incomingID = new String("a");
			String outgoingID = new String("b");
			String pkttyp = new String(" ");
			// strID in the format: J<strID>;<count>;...
			int pos1 = s.indexOf(';');
			if (pos1 >= 2) {
				incomingID = s.substring(1, pos1);
			}

			// Send xcall
			send(requestPacket);

			// Waiting on response from host....

			do {

				// Replies are read until one carries the request's routine name or is not of type
				// 'R'. For example, after "JSUM_DE;..." a stale "RJOIN_AL;..." is skipped, while
				// "RSUM_DE;..." or any "ESUM_DE;..." ends the loop. Packets without a parsable ID
				// keep the previous values.
				packet = receive();

				// Second step in xcall processing
				// Extract server response ID (strID) and packet type.
				// Keep reading while the IDs differ and the packet type is R.
				String t = new String(packet.data);

				// strID in the format: R|E|F<strID>;<count>;...
				pos1 = t.indexOf(';');
				if (pos1 >= 2) {
					outgoingID = t.substring(1, pos1);
					pkttyp = t.substring(0, 1);
				}
			} while (!incomingID.equals(outgoingID) && pkttyp.equals("R"));
			replyPacket = packet;
		}
		catch (InterruptedIOException ie) {
			String msg = new String("Timeout waiting for xcall to return - "
					+ ie.getMessage());

			throw new InterruptedIOException(msg);
		} catch (IOException ioe) {
			throw ioe;
		}

		return replyPacket.data;
	}

	/**
	 * Send Shutdown message to associated xfServerPlus.
	 * 
	 */
	public void sendShutdownMessage() throws IOException {

		lsPacket requestPacket;
		// The shutdown packet uses ID 0, so it goes through the same send path and compression as
		// requests.
		String shutdowndata = "S;0;;";
		requestPacket = new lsPacket();
		requestPacket.data = shutdowndata.getBytes();

		try {
			// Send shutdown
			send(requestPacket);
		} catch (IOException ioe) {
			throw ioe;
		}

		// Read the acknowledgement of the shutdown message.
		try {
			// The host may close the connection instead of sending the acknowledgement; that EOF
			// counts as a normal end.
			lsSock.receiveInt();
		} catch (java.io.EOFException ignore) {
		}
	}

	/**
	 * Reset timeouts.
	 * 
	 * @param t
	 *            The new timeouts structure to use.
	 * @throws SocketException
	 */
	public void resetTimeouts(xfTimeout t) throws SocketException {
		timeouts = t;

		// Only sockets that already exist are updated; later sockets read the new values when they
		// are created.
		if (null != listener) {
			listener.setSoTimeout(timeouts.getConnectTimeout());
		}
		if (null != lsSock) {
			int timeout = timeouts.getCommunicateTimeout();
			lsSock.setSoTimeout(timeout);
		}
	}

	public void setEncryptMethod(boolean newSSL) {

		this.isEncryptMethod = newSSL;
		// Requires an established session, because lsSock is null until one of the constructors
		// connects.
		this.lsSock.setEncryptMethod(isEncryptMethod);

	}

	public int getEncryptLevel() {
		return this.encryption;
	}

	// Launcher session packet header.
	class lsHeader {

		// Launcher session encapsulated packet header layout offsets and sizes
		private final int PH_PACKET_SIZE_OFFSET = 0;
		private final int PH_PACKET_SIZE_LEN = 4;

		private int packet_len = 0;

		/**
		 * The header is only the 4-byte little-endian total packet length, which includes these 4
		 * bytes.
		 */
		byte[] contents() {
			return convert.j2le(packet_len);
		}

		void setPacketLen(int len) {
			this.packet_len = len;

		}

		int getPacketLen() {
			return this.packet_len;
		}

		int length() {
			return PH_PACKET_SIZE_LEN;
		}

	} // end lsHeader

	class lsPacket {
		private lsHeader hdr;
		byte[] data;

		lsPacket() {
			this.hdr = new lsHeader();
		}

		lsPacket(byte[] buf) {
			this.hdr = new lsHeader();
			// The first four bytes are the length header and the rest is payload. A buffer shorter
			// than four bytes cannot be parsed.
			this.hdr.setPacketLen((int) convert.bytes2j(buf, 4));
			this.data = new byte[buf.length - this.hdr.length()];
			System.arraycopy(buf, this.hdr.length(), this.data, 0, buf.length - this.hdr.length());
		}

		byte[] contents() {
			byte[] packet = new byte[this.hdr.length() + this.data.length];
			// The length is recomputed on every call. For example, 10 data bytes give a header
			// value of 14.
			this.hdr.setPacketLen(this.hdr.length() + this.data.length);
			System.arraycopy(this.hdr.contents(), 0, packet, 0, this.hdr.length());
			System.arraycopy(this.data, 0, packet, this.hdr.length(), this.data.length);
			return packet;
		}

	} // end lsPacket

	class lsStartUpAckPacket extends lsPacket {

		// Launcher session encapsulated StartUpAckPacket packet structure
		int xfpl_status = 0;
		String timestamp = "";
		String challenge = "";

		// For V6.5 startup response
		int protocol_ver = 0;
		int os_type = 0;
		int os_endian = 0;
		int os_intsize = 0;

		int xfpl_version = 0;

		byte[] packetBuf;

		lsStartUpAckPacket(byte[] buf) throws xfServerPlusUnavailableException {
			this.packetBuf = buf;
			int index = 0;
			int breakpoint = 0;
			byte[] one = new byte[4];
			byte[] two = new byte[37];

			// Bytes 0–3 (the length) are skipped and bytes 4–7 hold the little-endian status, so
			// the payload proper starts at offset 8.
			System.arraycopy(this.packetBuf, index, one, 0, 4);
			index = index + 4;
			System.arraycopy(this.packetBuf, index, one, 0, 4);
			this.xfpl_status = convert.le2j(one);
			index += 4;
			breakpoint = index;

			if (this.xfpl_status == SUCCESS) {
				xfpl_version = this.determineVersion();
				switch (xfpl_version) {
				case util.XFPL_V631:
					processV631Packet(breakpoint, two);
					break;
				case util.XFPL_V65:
					processV65Packet(breakpoint, two);
					break;
				default:
					processV65Packet(breakpoint, two);
					break;
				}

				// This sets a static field, so the host's endianness applies to every synArrayList
				// in the JVM, not just this session.
				synArrayList.os_endian = this.os_endian;

			} else {
				// A non-zero status indicates that xfServer had a problem servicing the session
				// request from the application.
				StringBuffer sb = new StringBuffer("xfServerPlus Unavailable: ");
				// Only a status of zero continues. Any other value throws, so no challenge or
				// version is ever read from a failed ack.
				switch (this.xfpl_status) {
				case 1:
					sb.append("14 day demo period expired.");
					break;
				case 2:
					sb.append("Number of licensed concurrent connections exceeded.");
					break;
				case 4:
					sb.append("Extended demo period expired.");
					break;
				default:
					sb.append("Severe system error.");
					break;
				}
				throw new xfServerPlusUnavailableException(sb.toString());
			}

		} // StartUpAckPacket // ctor

		public String getTimeStamp() {
			return timestamp;
		}

		public String getChallenge() {
			return challenge;
		}

		public int getXFPLVersion() {
			return xfpl_version;
		}

		/**
		 * Determine the version of XFPL the remote xfServerPlus is using.
		 * 
		 */
		private int determineVersion() {
			int version = util.XFPL_V65;

			/* Test for < V6.5 */
			if ((char) packetBuf[28] == ';') {
				version = util.XFPL_V631;
			}

			return version;
		}

		/**
		 * Process the xfServerPlus V6.5 start up response packet.
		 * 
		 * @param startOffset
		 * @param tmp
		 */
		private void processV65Packet(int startOffset, byte[] tmp) {
			int index = 0;
			int os_len = 4;
			int os_shortlen = 1;

			index = startOffset;
			// Extract protocol version number
			protocol_ver = (int) convert.bytes2j(packetBuf, index, os_len);
			// for compatibility with common logic.
			this.xfpl_version = protocol_ver;
			index = index + os_len;
			// Extract os type
			os_type = (int) convert.bytes2j(packetBuf, index, os_shortlen);
			index = index + os_shortlen;
			// Extract endian
			os_endian = (int) convert.bytes2j(packetBuf, index, os_shortlen);
			index = index + os_shortlen;
			// Extract intsize
			os_intsize = (int) convert.bytes2j(packetBuf, index, os_shortlen);
			index = index + os_shortlen;
			// The OS type is copied to the enclosing session so getOSstring reports the host's
			// system.
			LauncherSession.this.OS_type = os_type;
			int len = tmp.length;
			System.arraycopy(packetBuf, index, tmp, 0, len);

			String tmpString = new String(tmp);
			// The 37-byte field must contain a ';'; without one the substring call throws.
			int pos1 = tmpString.indexOf(";");
			timestamp = tmpString.substring(0, pos1);
			challenge = tmpString.substring(pos1 + 1);
		}

		/**
		 * Process a V6.3.1/7.0 start up response packet.
		 * 
		 * @param startOffset
		 * @param tmp
		 */
		private void processV631Packet(int startOffset, byte[] tmp) {
			int len = tmp.length;
			// The older layout needs at least 45 bytes (8 + 37), which matches XF_STARTUP_ACK_LEN.
			System.arraycopy(packetBuf, startOffset, tmp, 0, len);
			String tmpString = new String(tmp);
			int pos1 = tmpString.indexOf(";");
			timestamp = tmpString.substring(0, pos1);
			challenge = tmpString.substring(pos1 + 1);
		}
	} // end StartUpAckPacket

	class lsAckReplyPacket extends lsPacket {

		lsAckReplyPacket(InetAddress loc, String s) {
			String ss = "J0000";
			byte[] b1 = new byte[4];
			byte[] b2 = new byte[4];
			byte[] b3;
			b1 = convert.j2le(4);
			b2 = convert.j2le(xfServer.getOSFlags());
			String hostName = loc.getHostAddress();
			// The payload is "J0000" + host address + ";" + s + ";", followed by the little-endian
			// int 4 and then the little-endian OS flags. For example, "J000010.0.0.5;0
			// ;" is followed by 8 binary bytes.
			b3 = (ss + hostName + ";" + s + ";").getBytes();
			this.data = new byte[b1.length + b2.length + b3.length];
			// Build data part of packet
			System.arraycopy(b3, 0, this.data, 0, b3.length);
			System.arraycopy(b1, 0, this.data, b3.length, b1.length);
			System.arraycopy(b2, 0, this.data, b3.length + b1.length, b2.length);
		}
	}// end lsAckReplyPacket

}
