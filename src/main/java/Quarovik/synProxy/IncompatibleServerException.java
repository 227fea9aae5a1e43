/*
 * Exception for a version mismatch with the server. The five-argument constructor builds its
 * message from the versions, subroutine name and parameter number, and keeps them for the getters.
 */
package Quarovik.synProxy;

public class IncompatibleServerException extends SynProxyException
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * -1 and null mean not supplied, because only the five-argument constructor sets these fields.
	 */
	int m_server_version	=	-1;
	int m_required_version	=	-1;
	int m_param_num			=	-1;
	String m_method_name	=	null;
        
	public IncompatibleServerException()
	{
		this("");
	}
	
	public IncompatibleServerException(String msg)
	{
		super(msg);
	}
	
	public IncompatibleServerException(int server_version, int required_version, String method_name, int param_num, String msg)
	{
		super("Server version " + server_version + 
			  " is incompatible with a required version of " + required_version + ": " +
			  "Subroutine " + method_name + ", Parameter number " + param_num + ": " + msg);
		this.m_server_version = server_version;	
		this.m_required_version = required_version;	
		this.m_method_name = method_name;	
		this.m_param_num = param_num;	
	}
	
	public int getServerVersion()
	{
		return this.m_server_version;
	}
	
	public int getRequiredVersion() {
		return this.m_required_version;
	}
	
	public String getSubroutineName()
	{
		return this.m_method_name;
	}
	
	public int getParamNumber()
	{
		return this.m_param_num;
	}
}
