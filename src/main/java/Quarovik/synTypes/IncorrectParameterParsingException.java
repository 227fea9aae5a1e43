package Quarovik.synTypes;

/**
 * An exception used to indicate that a parameter was not correctly parsed.
 */

public class IncorrectParameterParsingException extends Exception
{
	/**
	 * No constructors are declared, so only the implicit no-argument one exists.
	 */
	private static final long serialVersionUID = 1L;
}
