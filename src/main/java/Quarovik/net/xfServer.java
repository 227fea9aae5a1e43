package Quarovik.net;

import Quarovik.util.convert;
import Quarovik.util.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;

/*
 * 	class xfServer:  contains the following classes:
 *		xfPacket, xfHeader, xfRecvHeader, xfSendHeader,
 *		xfRecvPacket, xfLauncherPacket
 *								    
 *
 *	Contains the Functions:
 *		xfSocket		    Socket class for this connection with xfServer
 *		launcherStart()		Startup function
 *		send()				Sends a packet
 *		receive()			Receives a packet
 */

class xfServer{

	private static final boolean DEBUGGING = false;

	public static final int XF_MY_LAUNCHER_COMPAT_LEVEL = 4;

	public final static int XF_FN_LAUNCH		= 38;	
	
	private final static int XF_DEFAULT_PORT	= 2330;	// xfServer default port

	private final int XF_TIMEOUT		= 60;	// Socket timeout
	private xfSocket	 xfSock 		= null;
	private int 		 OS_type		= util.XF_OS_ANY;
	
	private boolean      m_pooling = false;

/*	Constructor 
		
*/

	xfServer(String server, int port, xfTimeout to) throws IOException{
		// Any failure to open the socket, whatever its type, is rethrown as ConnectException that
		// keeps only the message.
		try {
			xfSock = new xfSocket(server,port);
		}
		catch(Exception ex) {
			throw new ConnectException(ex.getMessage());
		}
		xfSock.setSoTimeout(to.getRequestTimeout());
	} 
		
	/**
	* Constructs a TCP/IP socket with the specified server, server port,
	* and local port.
	**/
	xfServer(String server, int port, int localPort, xfTimeout to) throws IOException {
		try {
			xfSock = new xfSocket(server,port, localPort);
		}
		catch(Exception ex) {
			throw new ConnectException(ex.getMessage());
		}
		xfSock.setSoTimeout(to.getRequestTimeout());
	} 

		

	/**
	* Constructs a TCP/IP socket with the specified server and
	* the default xfplus port.
	**/
	xfServer(String server, xfTimeout to) throws IOException {
		this(server,XF_DEFAULT_PORT, to);
	}

	/**
	* Constructs a TCP/IP socket with the specified server
	* and default xfplus port. The server is specified by
	* an InetAddress object.
	**/
	xfServer(InetAddress addr, xfTimeout to) throws IOException {
		this(addr.getHostName(), XF_DEFAULT_PORT, to);
	}

	/**
	* Constructs a TCP/IP socket with the specified InetAddress
	* server and server port.
	**/
	xfServer(InetAddress addr, int port, xfTimeout to) throws IOException {
		this(addr.getHostName(), port, to);
	}
	
/*---------------------------
	Public Functions
----------------------------*/



	public xfSocket getxfSocket(){
		return xfSock;
	}
	
	/**
	 * 
	 * send
	 *  
	 *	The following are wrappers that call the corresponding send function
	 *	in xfSocket
	 * 
	 */

	void send(xfPacket ptr) 
		throws IOException {
		// contents() is the buf built by fillBuffer, so the packet must be filled before it is
		// sent.
		if (ptr!=null)
			xfSock.send(ptr.contents());   
	}

	void send(byte[] ptr) 
		throws IOException {
		// Null or empty arrays are dropped silently and nothing is written.
		if (ptr!=null && ptr.length!=0)
			xfSock.send(ptr);
	}

	/**
	 * 
	 * receive
	 *  
	 *   The xfRecvPacket created by receive() can then be loaded with the data
	 *      returned 
	 * 
	 * @return xfRecvPacket
	 * 
	 * @throws IOException
	 */

	xfRecvPacket receive() 
		throws IOException,xfServerNackException,SynProxyNetException {	
		xfRecvPacket recv_pkg = null;
		byte[]	recv_buf = null;
		
		try{
			recv_buf = xfSock.receive();
		}catch(IOException e1){
			throw e1;
		}

		// The xfRecvPacket constructor checks the reply status and throws SynProxyNetException or
		// xfServerNackException. A refused reply therefore never returns from here.
		recv_pkg = new xfRecvPacket(recv_buf);
		return recv_pkg;
	}

	/**
	 * 
	 * launcherStart
	 *  
	 *  Initial Transaction with xfServerPlus, Sends launcher packet to
	 *	  xfServerPlus 
	 * 
	 * @param compatLevel
	 * @param sessionType
	 * @param logicals
	 * @param options
	 * @param launchingip
	 * @throws IOException
	 * @throws SynProxyNetException
	 * @throws xfServerNackException
	 */
	
	void launcherStart(
		int					compatLevel,
		int					sessionType,
		int					logicals,
		int					options,
		InetAddress			launchingip
		)
		throws IOException, SynProxyNetException, xfServerNackException {

	    xfPacket		outgoing = null;
	    /*
	     * Create the proper launcher packet and send it across.
	     */
	    
		outgoing = new xfLauncherPacket(compatLevel,sessionType, logicals, options, launchingip, m_pooling);
		send(outgoing);

	    /* 
	     * Wait for response and use xfRecvPacket objects constructor to create the
	     * appropriate packet.
	     */
	    
	    try{
			// The reply is read only for the checks in its constructor. A refused launch raises
			// from here, and an accepted reply is not kept.
			receive();
	    } catch(IOException e3) {
			throw e3;
	    }
	return;
	}


	/**
	 * 
	 * launcherStart
	 *  
	 *  Initial Transaction with xfServerPlus, Sends launcher packet to
	 *	  xfServerPlus 
	 * 
	 * @param options - Socket options 
	 * @throws IOException
	 * @throws SynProxyNetException
	 * @throws xfServerNackException
	 */
	void launcherStart(int options) throws IOException,
	SynProxyNetException, xfServerNackException {
		launcherStart(options, 3);
	}

	/**
	 * Options come first here, then compat level, which is the reverse of the five-argument
	 * launcherStart.
	 */
	void launcherStart(int options,int compatLevel) throws IOException,
	SynProxyNetException, xfServerNackException {
		InetAddress launchingip = InetAddress.getLocalHost();
		// The session type is filled from getOSFlags, 3100, and no logicals are sent.
		launcherStart(compatLevel, getOSFlags(), 0, options, launchingip);
	}

	/**
	* getOSFlags
	* 
	* @return protocol number plus version times 100 plus patch level
	*/

	public static int getOSFlags() {
		// 3 * 1000 + 1 * 100 + 0 = 3100, for protocol 3, version 1, patch 0.
		return 3000 + 100 + 0;
	}


	int getOStype() {
		return OS_type;
	}
	
	public void setPooling(boolean pooling) {
		m_pooling = pooling;
	}

	public static final int getCompatLevel() {
		return XF_MY_LAUNCHER_COMPAT_LEVEL;
	}

	public void cleanup() {
		// Close errors are swallowed so that cleanup, and therefore finalize, never throws.
		try {
			xfSock.close();
		} catch (Exception e) {}
	}

	@Override
	public void finalize() {
		cleanup();
	}

	//---------------------------
	//		Nested Classes
	//----------------------------	

	



	/**
	 * 
	 * xfServer.xfHeader contains the header information for the xfPacket 
	 * 	
	 * It is the base class for xfRecvHeader and xfSendHeader
	 * 
	 * Internal relatives:
	 * 
	 * xfServer
	 * 		xfPacket
	 * 			xfHeader
	 * 			xfRecvHeader
	 * 			xfSendHeader
	 * 
	 */

	public class xfHeader {

		//	Keep all variables in sync with the following constants
		//  POSITIONS and LENGTHS

		protected	final int 	PH_PACKET_SIZE_POS		= 0;
		/**
		 * Wire layout: bytes 0-3 hold the packet size, 4 the function, 5 the pad and 6-7 the flag.
		 * length() must equal the sum of these lengths, 8, so change positions and length()
		 * together.
		 */
		protected	final int 	PH_PACKET_SIZE_LEN		= 4;
		protected	final int 	PH_FUNCTION_POS			= (PH_PACKET_SIZE_POS  + PH_PACKET_SIZE_LEN);	
		protected	final int	PH_FUNCTION_LEN			= 1;
		protected	final int 	PH_PAD_POS				= (PH_FUNCTION_POS + PH_FUNCTION_LEN);
		protected	final int	PH_PAD_LEN				= 1;
		protected	final int	PH_FLAG_POS				= (PH_PAD_POS + PH_PAD_LEN);
		protected	final int	PH_FLAG_LEN				= 2;

		protected	int 	 	packet_len 				= 0;
		protected	byte 	 	function 				= 0;
		protected	byte 	 	padding  				= 0;
		protected	short 	 	flag 					= 0;

		protected	int 	 DEFAULT_SYS_ERROR		= -1;


	// ---------------------------
	//		Functions
    //----------------------------

	byte[] contents(){	
		//	copy header data to byte[] ptr and return.
		
		byte[]	tmp = new byte[length()];
		// fillBuffer sets packet_len before it calls contents(), so the size field counts header
		// plus data.
		byte[]  len = convert.j2le(packet_len);
		byte[]	fl = convert.j2le(flag);
			
		System.arraycopy(len,0,tmp,PH_PACKET_SIZE_POS,len.length);
		
		tmp[PH_FUNCTION_POS] = function;
		tmp[PH_PAD_POS]	     = padding;
			
		System.arraycopy(fl,0,tmp,PH_FLAG_POS,fl.length);
		return tmp;
	}
	
	void setPacketLen(int len){
		packet_len = len;			
	}
	
	int getPacketLen(){
		return packet_len;
	}

	byte getFunction(){
		return function;
	}
	
	short getFlag(){
		return flag;
	}

	int length(){
		return (PH_PACKET_SIZE_LEN + PH_FUNCTION_LEN + PH_PAD_LEN + PH_FLAG_LEN);
	}

	// ---------------------------
	//			Operators
	// -----------------------------

	public String toString(){
		return "Length: " + getPacketLen() 
				+ ", Function: " + getFunction() 
				+ ", Flag: " + getFlag();
	}
	}

	/**
	 * 
	 * xfServer.xfSendHeader contains the header information for the xfPacket
	 *  
	 * Internal relatives:
	 * 
	 * xfServer
	 * 		xfPacket
	 * 			xfHeader
	 * 			xfRecvHeader
	 * 			xfSendHeader
	 * 
	 */
	public class xfSendHeader extends xfHeader{	
		public xfSendHeader(){
			super();
		}
	    void setFunction(byte XFvalue){
	    	function = XFvalue;
	    }
	    
	    void setFlag(short transport){
	    	flag = transport;
	    }
	}
	/**
	 * 
	 * xfServer.xfRecvHeader contains the header information for the xfPacket
	 *  
	 * Internal relatives:
	 * 
	 * xfServer
	 * 		xfPacket
	 * 			xfHeader
	 * 			xfRecvHeader
	 * 			xfSendHeader
	 * 
	 */
	
	public class xfRecvHeader extends xfHeader{
		//	Remember to keep all constants in sync with inheritance!
		private final int 	OPH_REMOTE_ERR_POS		= (xfRecvHeader.super.PH_FLAG_POS + 
														xfRecvHeader.super.PH_FLAG_LEN);
		/**
		 * The receive header extends the 8 base bytes with the error offset at 8-11 and the status
		 * at 12-15, 16 bytes in all.
		 */
		private final int 	OPH_REMOTE_ERR_LEN		= 4;
		private final int 	OPH_REMOTE_STATUS_POS		= (OPH_REMOTE_ERR_POS + 
														OPH_REMOTE_ERR_LEN);
		private final int 	OPH_REMOTE_STATUS_LEN		= 4;
		
		private int 		remote_error_offset 	= 0;
		private int 		status 		= 0;

		xfRecvHeader(byte[] contents){
			// contents must hold at least the 16 header bytes. Every field is read at a fixed
			// position from its start.
			super();
			//	Unpack the packet using offsets and lengths, convert to
			//  appropriate format.
			packet_len   		= convert.le2j(contents);
			function     		= contents[PH_FUNCTION_POS];
			flag         		= (short) convert.bytes2j(contents, PH_FLAG_POS, PH_FLAG_LEN);
			remote_error_offset = (int) convert.bytes2j(contents, OPH_REMOTE_ERR_POS, 
				OPH_REMOTE_ERR_LEN);
			status              = (int)convert.bytes2j(contents, OPH_REMOTE_STATUS_POS, 
					OPH_REMOTE_STATUS_LEN);
		}
	// ---------------------------
	//		Functions
    //----------------------------
		
		byte[] contents(){	
			//	copy header data to byte[] ptr and send.  If we want to change header, update
			//  source here.
			byte[] tmp;
			// Only size, function, pad, flag and error offset are written back. The status bytes
			// 12-15 stay zero.
			tmp = super.contents();
			byte[] h = new byte[length()];

			byte[] e64 = convert.j2le(remote_error_offset);

			System.arraycopy(tmp,PH_PACKET_SIZE_POS,h,PH_PACKET_SIZE_POS,super.length());
			System.arraycopy(e64,0,h,OPH_REMOTE_ERR_POS,e64.length);
			return h;
		}

		/**
		 * The offset counts from the start of the whole packet, header included. getErrorValue and
		 * getSysErr read buf at it.
		 */
		int getErrorOffset(){
			return remote_error_offset;
		}
			
		int length(){
			return xfRecvHeader.super.length() + OPH_REMOTE_ERR_LEN + OPH_REMOTE_STATUS_LEN;
		}
		
		int getStatus(){
			return status;
		}

	// ---------------------------
	//			Operators
	// -----------------------------

		public String toString(){
			return super.toString()
					+ ", Remote Error Offset: " + getErrorOffset();
		}
	}


	/**
	 * 
	 * xfPacket is the parent class for all combinations of packet-type (such
	 *	as launcher, exec file etc.)
	 * 
	 * Internal relatives:
	 * 
	 * xfServer
	 * 		xfPacket
	 * 			xfHeader
	 * 			xfRecvHeader
	 * 			xfSendHeader
	 * 
	 */

	public class xfPacket {

	/**
	 * Subclasses set hdr and data. buf exists only after fillBuffer.
	 */
	protected 	xfHeader 		hdr = null;
	protected 	byte[]			data = null;
	protected 	byte[]			buf = null;

//	---------------------------
//		Public Functions
//	----------------------------
	/** 
	 * 
	 *  Constructor 
	 * 
	 */
	xfPacket(){}

	/** 
	 *  
	 *  Constructor 
	 * 
	*/

	xfPacket(byte[] contents){}

	/** 
	 * 
	 * returns: Contents of xfPacket 
	 * 
	*/
	byte[] contents(){
		return buf;
	}

	
// ---------------------------
//			Operators
// -----------------------------

	public String toString(){
		return hdr.toString();	
	}

	/**
	 * 
	 * fillBuffer()  copy header data and paramlist to byte[] ptr
	 * 
	*/

	public void fillBuffer(){
		// The header length plus the data length is stored in the header before it is serialized.
		// Example: launcher 8 + 48 = 56.
		int header_length = hdr.length();
		int data_length = data.length;
		int total_len = header_length + data_length;
		buf = new byte[total_len];
		hdr.setPacketLen(total_len);
		System.arraycopy(hdr.contents(),0,buf,0,header_length);
		//	Copy data out to buf and send
		System.arraycopy(data,0,buf,header_length,data_length);
		return;
	}

	/** 
	 *	Extracts system error value from packet at the
	 *		at what the Multi Plus Function is defined as.
	 * 
	 * returns: system error code
 	*/

	private int getSysErr(){	
	
		int		err_num;
		byte[] tmp_err_buf = new byte[4];
		xfRecvHeader hdr_ptr=null;

		// Returns -1 when the header is not an xfRecvHeader, or when fewer than 4 bytes follow the
		// error offset.
		err_num = -1;
	//	First check for currently proper xfPacket type.  This function
	//		is defined for all packet types to simplify error handling.
		try{
			hdr_ptr = (xfRecvHeader)hdr;
		}
		catch(Exception e){
			System.err.println("Bad cast in getSysError");
			return err_num;
		}

	//	Check for 4 bytes in payload
		if(contents().length >= 
			(hdr_ptr.getErrorOffset()+4)){
			System.arraycopy(contents(),hdr_ptr.getErrorOffset(),tmp_err_buf,0,4);	
			err_num = convert.le2j(tmp_err_buf);
		}
		return err_num;	
	}
	
	}
	
	
	
	/**
	 * 
	 * 
	 * xfPacket is the parent class for all combinations of packet-type (such
	 *	as launcher, exec file etc.)
	 * 
	 * Internal relatives:
	 * 
	 * xfServer
	 * 		xfPacket
	 * 			xfHeader
	 * 			xfRecvHeader
	 * 			xfSendHeader
	 * 
	 */

	 // This is the received data.
	 public class xfRecvPacket extends xfPacket {

		private int time_stamp          = 0;
		private byte os_type            = 0;
		private byte os_endian          = 0;
		private byte os_intsize         = 0;
		private int  filler1            = 0;
		private int  filler2            = 0;
		private int  filler3            = 0;
		private int  filler4            = 0;
		private int errno_value        = 0;
		private int sdms_error_value   = 0;
		
	/** 
	 * 
	 *  Constructor 
	 * 
	*/
	xfRecvPacket(
			byte[] contents) throws IOException, SynProxyNetException, xfServerNackException{
		super();
		int    tmp_status;
		
		//	HEADER PARSING
		//	Instantiate new header and adjust data
		hdr = new xfRecvHeader(contents);
	
		//	Save the remaining contents and store them in data
		data =    new byte[contents.length - hdr.length()];
		// data takes every byte after the 16-byte receive header.
		System.arraycopy(contents, hdr.length(),data,0,contents.length - hdr.length());
		//	Fill this xfPacket's buf.  Remember this should be called
		//		_AFTER_ hdr and data initialization. For xfRecvPacket,
		//		this will copy the header and data from the original
		//		contents.
		fillBuffer();

		//	Handle status based on error from parsed xfRecvHeader
		tmp_status = ((xfRecvHeader)hdr).getStatus();
		// Status 0 means success. XF_FN_LAUNCH means the server cannot run xfServerPlus. Any other
		// value is a refusal and is reported with its OS type.
		switch( tmp_status ) {
			case 0:
				parseRemainingPacket();
				break;
			case XF_FN_LAUNCH:
				errno_value = getErrorValue();
				sdms_error_value = getSdmsError();
				throw new SynProxyNetException(": xfServerPlus not supported by this xfServer. " +
										  "Last system error number:  " + Integer.toString(errno_value) +
										  "SDMS error number: " + Integer.toString(sdms_error_value));
			default:
				errno_value = getErrorValue();
				parseRemainingPacket();		//	Make sure we have valid OS type before exception is thrown
				throw new xfServerNackException("xfServer denied access to remote execution",
										errno_value,
										os_type,
										((xfRecvHeader)hdr).getStatus());
	     }
	}

	//	Function to parse contents of packets

	int getErrorValue(){
		// Reads 4 bytes at the error offset in buf. getSdmsError reads the 4 bytes that follow.
		return (int)convert.bytes2j(buf,((xfRecvHeader)hdr).getErrorOffset(),4);
	}

	int getSdmsError(){
		return (int)convert.bytes2j(buf,
										((xfRecvHeader)hdr).getErrorOffset()+4,
											4);
	}

	void parseRemainingPacket(){
		// data must hold at least 7 bytes: timestamp, OS type, endian and int size.
		int pos = 0;
		time_stamp = (int)convert.bytes2j(data,pos,4);				// Byte [0-3]
		pos = pos + 4;
		os_type    = (byte)convert.bytes2j(data,pos,1);				// Byte [4]
		pos = pos + 1;
		os_endian    = (byte)convert.bytes2j(data,pos,1);			// Byte [5]
		pos = pos + 1;
		os_intsize   = (byte)convert.bytes2j(data,pos,1);			// Byte [6] byte boundary
		pos = pos + 1;
		errno_value = getErrorValue();
		sdms_error_value   = getSdmsError();
	}
}

	
	
	/**
	 * 
	 *  xfServer.xfLauncherPacket is used to initiate the xfPlus session.
	 * 
	 *  This packet is a unique format from all others defined in this class.  
	 *		It is used to initialize the xfPlus session only.
	 * 
	 * Internal relatives:
	 * 
	 * xfServer
	 * 		xfPacket
	 * 			xfHeader
	 * 			xfRecvHeader
	 * 			xfSendHeader
	 * 		xfLauncherPacket
	 * 
	 */	
	public class xfLauncherPacket extends xfPacket{
		//	Payload size; the fields written below occupy the first 28 bytes
		//	(compat level, session type, logicals, options, client address,
		//	pad, pooling), the rest stays zero.
		private final int LPKT_SIZE 	= 48;


/** 
 * 
 *  Constructor 
 * 
*/

	xfLauncherPacket(
		int 			lCompatLevel,
		int 			lSessionType,
		int 			lLogicals,
		int 			lOptions,
		InetAddress		lClientIpAddr,
		boolean m_pooling){
		
		super();
		// Pooling is sent as an int, 1 or 0.
		int lPooling = (m_pooling==true)?1:0;
		//	Keep in mind that Intel PCs need swap2 calls to make sure data formats
		//		are interpreted correctly
	    byte[] b_lCompatLevel  = convert.j2le(lCompatLevel);
		byte[] b_lSessionType  = convert.j2le(lSessionType);
		byte[] b_lLogicals     = convert.j2le(lLogicals);
		byte[] b_lOptions      = convert.j2le(lOptions);

		// The slot at offset 16 holds four bytes, enough for an IPv4 address. The bytes pass
		// through convert.swap first.
		byte[] b_lClientIpAddr = lClientIpAddr.getAddress();
		b_lClientIpAddr = convert.swap(b_lClientIpAddr);

		byte[] b_lFiller2      = convert.j2le(0);
		byte[] b_lPooling    = convert.j2le(lPooling);

		//	Create xfPacket Header
		hdr = new xfSendHeader();
		((xfSendHeader)hdr).setFunction((byte)XF_FN_LAUNCH);
	
		//	Initialize launcher packet
	    data = new byte[LPKT_SIZE];
		
		//	Fill buffer order IMPORTANT!!
		System.arraycopy(b_lCompatLevel, 0, data, (0), b_lCompatLevel.length);
		System.arraycopy(b_lSessionType, 0, data, (4), b_lSessionType.length);
		System.arraycopy(b_lLogicals, 0, data, (8), b_lLogicals.length);
		System.arraycopy(b_lOptions, 0, data, (12), b_lOptions.length);
		System.arraycopy(b_lClientIpAddr, 0, data, (16), b_lClientIpAddr.length);
		System.arraycopy(b_lFiller2, 0, data, (20), b_lFiller2.length);
		System.arraycopy(b_lPooling, 0, data, (24), b_lPooling.length);

	
		// This must run after hdr and data are set. It fixes the packet length at 56 and builds
		// the buf that send() writes.
		fillBuffer();
	}
}	
	
}
