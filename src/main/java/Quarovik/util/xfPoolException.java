package Quarovik.util;

/** Thrown to indicate an encountered exception while working with a pool. */
public class xfPoolException extends Exception 
{
  private static final long serialVersionUID = 1L;

  /**
   * This constructor is private and is never called.
   */
  private xfPoolException() 
  { 
    // Private, so callers must always supply a message; no no-argument form is reachable from
    // outside.
    super(); 
  }

  /**
   * Construct an Exception
   * @param mess the exception message.
   */
  public xfPoolException(String mess) 
  { 
    super(mess); 
  }
}
