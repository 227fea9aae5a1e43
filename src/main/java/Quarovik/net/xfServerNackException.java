/*
 * Carries a server refusal: the system error code, OS type and xfServer status given to the
 * four-argument constructor, plus the caller's plain message. The shorter constructors pass -1 for
 * all three numbers. getMessage rebuilds the text from these fields at call time, using
 * getxfStatusAsString to turn a status into wording that depends on the OS type. The constructor
 * calls setInvalidLogin once to fix the login flag from the same status and OS values.
 */
package Quarovik.net;

import Quarovik.synProxy.SynProxyException;
import Quarovik.util.util;

public class xfServerNackException extends SynProxyException
{
	private static final long serialVersionUID = 1L;
	private int	system_err, OS_type, xfStatus;
	private boolean invalidLogin =false;
	/**
	 * Holds only the caller's text, without the prefixes given to super, so getMessage can start
	 * from it.
	 */
	private StringBuffer initMessage = new StringBuffer("");
	
	private static final int UNKNOWN = -1;
	private static final int UNIX = 1;
	private static final int VMS = 2;
	private static final int WN_NT = 3;
	private static final int AS400 = 4;
	private static final int OS_UNKNOWN = 32;
	private static final int OS_INVALID = -1;
	private static final int DBLDIR_NOT_SET = 6;
	private static final int INCOMPAT_PROTOCOL = 8;
	
	//	UNIX status
	private static final int UNIX_BAD_USER_PASS = 1;
	private static final int UNIX_BAD_USER = 2;
	private static final int UNIX_BAD_FORK = 3;

	//	WNT status
	private static final int WNT_BAD_USER = 1;
	private static final int WNT_BAD_ULOGIN = 2;
	private static final int WNT_BAD_IMPERSONATOR = 3;
	private static final int WNT_BAD_SPAWN = 4;
	private static final int WNT_LIC_MANAGER = 9;
	
	//	VMS status
	private static final int VMS_NO_LICENSE = 1;
	private static final int VMS_LIC_CT_EXCEEDED = 2;
	private static final int VMS_LIC_EXPIRED = 7;
	/**
	* Creates the exception with a message, system error, OS type and xfServer status
	*/
	public xfServerNackException(String str, int errcode, int os, int status){
		// This text goes to the superclass, but getMessage is overridden below, so callers of
		// getMessage get the rebuilt form instead.
		super("; System Error:  " + str +
			" OS:  " + String.valueOf(os)	+
			" Error:  " + String.valueOf(errcode)+
			" xfServer Status:  " + String.valueOf(status));
		system_err = errcode;
		OS_type = os;
		xfStatus = status;
		initMessage.append(str);
		// Runs after the fields are stored; the flag is fixed here because no setter changes
		// status or OS later.
		setInvalidLogin(xfStatus, os);
	}
	
	public xfServerNackException(){
		this("xfServer Could Not Start Up xfServerPlus session", OS_INVALID, OS_INVALID, OS_INVALID);
	}

	public xfServerNackException(String message){
		this(message, OS_INVALID, OS_INVALID, OS_INVALID);
	}

	public String getMessage(){
		StringBuffer buf = new StringBuffer(initMessage.toString());
		buf.append(": OS [" + util.osString(OS_type)+ "], System error [");
		// -1, which the short constructors pass as OS_INVALID, prints as "Unknown" instead of a
		// number.
		if (system_err != -1) {
			buf.append(system_err);
			buf.append("], ");
		}else
			buf.append("Unknown]");
		// Passes status first and OS second, matching addxfStatusMessage's parameter order.
		buf.append(addxfStatusMessage(xfStatus, OS_type));
		return buf.toString();
	}

	public int getSystemErr(){
		return system_err;
	}
	public String getSystemTypeAsString(){
		return util.osString(OS_type);
	}
	public int getSystemType(){
		return OS_type;
	}

	public int getxfStatus(){
		return xfStatus;
	}

	public String getxfStatusAsString(int currentOS, int xfServerStatus){
		StringBuffer buf = new StringBuffer("");
		// Status 8 is checked before the OS: OS 2 with status 8 gives "Incompatible client
		// version." rather than a VMS message.
		if (xfServerStatus == INCOMPAT_PROTOCOL) {
			buf.append("Incompatible client version.");
			return buf.toString();
		}
		// Status codes overlap across OS types: status 2 reads "Login Denied" on WN_NT (3) but
		// "Bad User Id" on UNIX (1).
		switch (currentOS) {
			case UNIX:
				switch (xfServerStatus) {
					case UNIX_BAD_USER_PASS :
						buf.append("Bad Password");
						break;
					case UNIX_BAD_USER :
						buf.append("Bad User Id");
						break;
					case UNIX_BAD_FORK :
						buf.append("Could not create new process.");
						break;
					case DBLDIR_NOT_SET :
						buf.append("DBLDIR not set.");
						break;
					default :
						buf.append("Unknown (" + xfServerStatus + ").");
						break;
				}
				break;
			case VMS:
				switch (xfServerStatus) {
					case VMS_NO_LICENSE :
						buf.append("xfServerPlus not licensed.");
						break;
					case VMS_LIC_CT_EXCEEDED :
						buf.append("xfServerPlus license count exceeded.");
						break;
					case VMS_LIC_EXPIRED:
						buf.append("xfServerPlus license expired.");
						break;
					case DBLDIR_NOT_SET :
						buf.append("DBLDIR not set.");
						break;
					default :
						buf.append("Unknown (" + xfServerStatus + ").");
						break;
				}
				break;
			case WN_NT:
				switch (xfServerStatus) {
					case WNT_BAD_USER :
						buf.append("Invalid User Id");
						break;
					case WNT_BAD_ULOGIN :
						buf.append("Login Denied");
						break;
					case WNT_BAD_IMPERSONATOR :
						buf.append("May not assume specified persona");
						break;
					case WNT_BAD_SPAWN :
						buf.append("Could not create new process.");
						break;
					case WNT_LIC_MANAGER :
						buf.append("Problems with Synergy License Manager.");
						break;
					case DBLDIR_NOT_SET :
						buf.append("DBLDIR not set.");
						break;
					default :
						buf.append("Unknown (" + xfServerStatus + ").");
						break;
				}
				break;
			// Covers AS400, OS_UNKNOWN and the -1 from the short constructors; none of these get a
			// status-specific text.
			default:
				buf.append("Unknown.");
				break;
		}
		return buf.toString();
	}
	
	public boolean invalidLogin() {
		return invalidLogin;
	}

	
	
// A Private Functions/////////////////////////////////////	
	private String addxfStatusMessage(int xfServerStatus, int currentOS ){
		StringBuffer buf = new StringBuffer("xfServer Status: ");
		buf.append(getxfStatusAsString(currentOS, xfServerStatus));
		return buf.toString();
	}
	
	private void setInvalidLogin(int xfServerStatus, int currentOS) {
		
		// Only UNIX statuses 1 and 2 and WN_NT statuses 1 to 3 set the flag; for example UNIX
		// status 3 and every VMS status leave it false.
		switch (currentOS) {
			case UNIX:
				switch (xfServerStatus) {
					case UNIX_BAD_USER_PASS:
					case UNIX_BAD_USER:
						invalidLogin = true;
						break;
					default:
						break;
				}
				break;
			case WN_NT:
				switch (xfServerStatus) {
					case WNT_BAD_USER:
					case WNT_BAD_ULOGIN:
					case WNT_BAD_IMPERSONATOR:
						invalidLogin = true;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}	
	}
}
