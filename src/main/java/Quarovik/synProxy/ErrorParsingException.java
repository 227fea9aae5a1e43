/*
 * Checked exception the parsers throw to abandon parsing; its message names the header type, the
 * problem and the whole input.
 */
package Quarovik.synProxy;

public class ErrorParsingException extends Exception 
{
	private static final long serialVersionUID = 1L;
	private String problem;
	private String input;
	private char type;
	
	private String message;

	private ErrorParsingException(String msg)
	{
	}
	
	public ErrorParsingException(char msgType, String probMsg, String input)
	{
		super();
		message	= new String("");
		
		type = msgType;
		problem = probMsg;
		this.input = input;
		
		String typeString = new String("Unknown type");
		
		switch (type) {
		
		case DTLHeader.ERROR : 
			typeString = "Error parsing exception";
			break;
		case DTLHeader.FATAL_ERROR : 
			typeString = "Exception in fatal error parsing";
			break;
		default :
			
		}
				
		// For example, 'E', "x" and "y" give "Error parsing exception:  x" then a newline and
		// "while parsing input:  y". Types other than 'E' and 'F' use "Unknown type".
		message = typeString + ":  " + probMsg + "\n" + "while parsing input:  " + input;
		
		return;
	}
	
	public String getMessage() {
		return message;
	}
}
