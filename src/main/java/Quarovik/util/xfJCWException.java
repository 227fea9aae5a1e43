package Quarovik.util;

/** Thrown to indicate an encountered exception from the JCW */
public class xfJCWException extends Exception
{
  private static final long serialVersionUID = 1L;

  /** This constructor is private and is never called.
   */
  private xfJCWException()
  {
    // Private, so an xfJCWException can only be built through the message constructor.
    super();
  }

  /**
   * Construct an Exception
   * @param mess the exception message.
   */
  public xfJCWException(String mess) 
  { 
    super(mess); 
  }
}
