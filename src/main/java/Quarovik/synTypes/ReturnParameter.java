/*
 * Parameter built from an already parsed ReturnHeader and a body, with an empty trailer, exposing
 * the header's return sequence ID.
 */
package Quarovik.synTypes;

public class ReturnParameter extends Parameter
{
    
    public ReturnParameter(byte[] body, ReturnHeader header) throws BadSynParamException 
    {
        this.header = header;
        
        if( body.length != this.header.getBodyLength() )
        {   
            throw new BadSynParamException("Parameter body length ["
                    + body.length + "] not = " +
                    "length declared in header [" + this.header.getBodyLength() + "].");
        }
        
        this.body = body;
        // An empty trailer keeps setLength and setContentsByteArray from reading null.
        this.trailer = new byte[0];
        
        this.setLength();
        this.setContentsByteArray();
        

    }

    public int returnId() 
    {
        // The cast holds since the constructor stores a ReturnHeader in header.
        return ((ReturnHeader)header).returnId();
    }

    public byte[] header() 
    {
        return this.header.getContents();
    }

}
