/*
 * Holds one wire parameter: a ParmHeader parsed from header bytes, a body whose size must equal
 * the header's declared length, and a trailer. The public constructor parses and checks in that
 * order, then computes length and builds contents as header, '#' delimiter, body, trailer.
 * Subclasses fill header, body and trailer themselves and must call setLength before
 * setContentsByteArray, since contents is sized from length.
 */
package Quarovik.synTypes;

import java.io.FileWriter;
import java.io.IOException;

/**  Parameter.java
 * 
 *    Base class for parameters
 *  
 */
public class Parameter 
{
	/**
	 * header
	 */
	protected ParmHeader header;

	/**
	 * body
	 */
	protected byte[] body;
	
	/**
	 * trailer
	 */
	protected byte[] trailer;
	
	/**
     * contents
     */
    protected byte[] contents;
	/**
	 * Total bytes in contents; zero until setLength runs.
	 */
	private int length;
	
	/**
	 * Separates header from body in contents, and key from content in ArrayElement.
	 */
	public static final char delimiter = '#';

	/** Parameter(pHeader, body, trailer)
	 * 
	 * @param pHeader
	 * @param body
	 * @param trailer
	 */
	public Parameter(byte[] pHeader, byte[] body, byte[] trailer) throws 
    BadSynParamException, SynProxyMixedTypeArrayException
	{
		// The header must be parsed first, because body() checks against its declared length.
		this.header(pHeader);
		this.body(body);
		this.trailer(trailer);
		
		// Length must be set before contents, which is sized from it.
		setLength();
		setContentsByteArray();
	}
	
	public Parameter()
	{
	    //empty constructor used by subclasses
	}
	
	public int length()
	{
	    return length;
	}
	
	public byte[]contents()
	{
	    return contents;
	}
	
	private void header(byte[] header) throws BadSynParamException
	{
		this.header = new ParmHeader(header);
		
	}
	
    protected byte[] header()
    {
        return this.header.getContents();
    }

	private void body(byte[] body) throws BadSynParamException
	{
		this.body = body;			
		// A header declaring 5 with a 4-byte body throws here, after the body field is already
		// assigned.
		if( body.length != this.header.getBodyLength() )
		{
					
			throw new BadSynParamException("Bad packet. Declared body length [" +
					this.header.getBodyLength() + "] in conflict with real length [" + 
					body.length + "].");
		}	
	}
	
    protected byte[] body() 
    {
        return body;
    }


	private void trailer(byte[] trailer)
	{
		this.trailer = trailer;
	}
	
	protected byte[] trailer()
	{
	    return this.trailer;
	}
	
	public static char delimiter()
	{
		return delimiter;
	}

	
	public String paramType()
    {
	    return this.header.getParamType();        
    }
	
	public String dataType()
	{
		return this.header.getBridgeType();        
	}
	
	public void Sysprint(FileWriter sysprint) throws IOException
	{
		sysprint.write("header:");
		
		sysprint.write("\n");
		
		sysprint.write("body:");
		
		for(int ii=0; ii<this.body.length;ii=ii+1)
		{	
			// Each body byte is written as a signed decimal value, such as b[0]35 for '#'.
			sysprint.write("b["+ii+"]"+this.body[ii]+"   ");
		}
		sysprint.write("\n");
		
		sysprint.write("trailer:");
		
		for(int ii=0; ii<this.trailer.length;ii=ii+1)
		{	
			sysprint.write("t["+ii+"]"+this.trailer[ii]+"   ");
		}
		sysprint.write("\n");
	}
	
	protected void setLength()
	{
	    // The extra 1 counts the delimiter; a 4-byte header, 5-byte body and empty trailer give
	    // 10.
	    this.length = this.header().length + this.body.length + this.trailer.length + 1;
	}

	/** setContentsByteArray
	 * 
	 * this method sets the contents byte[] which is a concatenation of
	 *  header, delimiter, body, and trailer.
	 * 
	 */
	protected void setContentsByteArray()
	{
	    this.contents = new byte[this.length];
	    
	    byte[]pHeader = this.header();
	    
	    //copy the header
        for(int ii=0; ii<pHeader.length; ii++)
        {
            this.contents[ii] = pHeader[ii];
        }
        
        //put in the # character
        this.contents[pHeader.length] = (byte) delimiter;
        
        //copy the body
        for(int ii=0; ii<this.body.length; ii++)
        {
            // The body starts one past the header, leaving room for the delimiter.
            this.contents[pHeader.length + ii + 1] = this.body[ii];
        }
        
        //copy the trailer (if there is one)
        for(int ii=0; ii<this.trailer.length; ii++)
        {
            // The trailer follows the body, again shifted by one for the delimiter.
            this.contents[pHeader.length + this.body.length + ii + 1] = this.trailer[ii];
        }
	}

	/**
	 * Special constructor for nested arrays.
	 * @throws BadSynParamException 
	 * 
	 */
	protected Parameter(byte[] body) throws BadSynParamException
	{
		if( body.length != this.header.getBodyLength() )
		{	
			throw new BadSynParamException();
		}
		
		this.body = body;
		
        setLength();
        setContentsByteArray();

	}
}
