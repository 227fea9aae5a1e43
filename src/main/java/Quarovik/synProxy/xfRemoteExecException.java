/*
 * Exception for a failed remote routine. It carries the method id, error number, description,
 * subdescription and a type char saying where the error was detected.
 */
package Quarovik.synProxy;

public class xfRemoteExecException extends SynProxyException
{
	private static final long serialVersionUID = 1L;
	private char errType;
	private String methodId;
	private String errorNumber;
	private String errorMessage;
	private String supplementalErrorText;


	public xfRemoteExecException(char type, String method,String errNo,String msg, String sup)
	{
		// Type 'L' is labelled "detected by xfServerPlus"; any other type, including '?', is
		// labelled as an error in ELB.
		super("Failure occurred in execution of remote Synergy routine. [MethodId: "
			+ method + ", Error Number: " + errNo + (type==ErrorMessage.ERR_TYPE_LAUNCH?  
			" (Error detected by xfServerPlus) ":" (Error in ELB) ") + msg + " " + sup + "]");
		this.errType = type;
		this.methodId = new String(method);
		this.errorNumber = new String(errNo);
		this.errorMessage = new String(msg);
		this.supplementalErrorText = new String(sup);
	}
	private xfRemoteExecException()
	{
	}

	private xfRemoteExecException(String msg)
	{
	}


	public String getMethodId()
	{
		return this.methodId;
	}

	public String getErrorNumber()
	{
		return this.errorNumber;
	}

	/**
	 * Joins the description and the subdescription with a single space.
	 */
	public String getErrorMessage()
	{
		return this.errorMessage + " " + this.supplementalErrorText;
	}

	/**
	 * The '?' type, left when ErrorMessage could not read the type, makes both this check and
	 * errorIsInSynergyMethod false.
	 */
	public boolean errorDetectedByxfServerPlus(){
		return this.errType == ErrorMessage.ERR_TYPE_LAUNCH? true:false;
	}

	public boolean errorIsInSynergyMethod(){
		return this.errType == ErrorMessage.ERR_TYPE_METHOD? true:false;
	}

	public char getErrorType(){
		return errType;
	}

}
