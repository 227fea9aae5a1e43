/*
 * Exception carrying the fields of a remote fatal error, and a combined message built from them.
 * The fields are program, subroutine, line, last system error number, OS type and supplemental
 * text.
 */
package Quarovik.synProxy;

public class xfLaunchFatalException extends SynProxyException
{
	private static final long serialVersionUID = 1L;
	private String programName;//withoutNLS- Not Language/country Specific
	private String subroutineName;//withoutNLS- Not Language/country Specific
	private int errorAtLineNumber;//withoutNLS- Not Language/country Specific
	private int systemErrorNumber;//withoutNLS- Not Language/country Specific
	private String supplementalErrorText;//withoutNLS- Not Language/country Specific
	private String osType;//withoutNLS- Not Language/country Specific

	public xfLaunchFatalException(//withoutNLS- Not Language/country Specific
		String program,
		String subroutine,
		int errLine,
		String os,
		int errno,
		String text)
	{
		// For example, ("P","S",120,"os",7,"text") gives "REMOTE SYNERGY EXECUTION ABORTED. [text:
		// Program: P, Subroutine: S, Error at line number: 120, Last System Error: 7 on os]".
		super("REMOTE SYNERGY EXECUTION ABORTED. ["+text+": Program: "+program+", Subroutine: "+subroutine+", Error at line number: "+errLine+", Last System Error: " + errno + " on " + os+"]");
		// new String(null) throws NullPointerException, so every string argument must be non-null.
		this.subroutineName = new String(subroutine);
		this.programName = new String(program);
		this.errorAtLineNumber = errLine;
		this.systemErrorNumber = errno;
		this.osType = new String(os);
		this.supplementalErrorText = new String(text);

	}

	/**
	 * The private constructors leave every field null or 0 and cannot be called from outside the
	 * class.
	 */
	private xfLaunchFatalException()
	{
	}

	private xfLaunchFatalException(String msg)
	{
	}


	public String getProgramName()
	{
		return this.programName;
	}

	public String getSubroutineName()
	{
		return this.subroutineName;
	}

	public int getErrorAtLineNumber()
	{
		return this.errorAtLineNumber;
	}

	public String getErrorAtLineNumberAsString()
	{
		return Integer.toString(errorAtLineNumber);
	}

	public int getLastRemoteSystemErrNo()
	{
		return this.systemErrorNumber;
	}
	
	public String getLastRemoteSystemErrNoAsString()
	{
		return Integer.toString(systemErrorNumber);
	}
	
	public String getSupplementalErrorText()
	{
		return this.supplementalErrorText;
	}

	public String getOsType()
	{
		return this.osType;
	}
}
