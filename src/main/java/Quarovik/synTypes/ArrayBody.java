package Quarovik.synTypes;

import java.util.Vector;

/** ArrayBody.java
 * 
 * Class used to build a body for mixed type arrays
 *
 */
public class ArrayBody 
{
    /**
     * Vector to hold the array elements of this body
     */
    Vector<ArrayElement> elements = new Vector<ArrayElement>();
    
    /**
     * The array data type
     */
    String sType;
    
    /**
     * The character used to delimit array elements
     */
    char arraydelimiter;
    
    /**
     * Construct an ArrayBody object
     * @param c
     */
    public ArrayBody(char c)
    {
        arraydelimiter = c;
    }
    /**
     * Add an element to this array body
     * @param a
     */
    public void addElement(ArrayElement a)
    {
        elements.addElement(a);
    }
    
    /**
     * Set the data type for this array body
     * @param s
     */
    public void setType(String s)
    {
        // A null type throws NullPointerException from the String copy.
        sType = new String(s);
    }
    
    /**
     * Returns a byte array containing the delimited elements of this body
     * @return
     */
    public byte[] getBody()
    {
        // Each element takes its bytes plus one leading delimiter, and one closing delimiter
        // follows; lengths 3 and 5 give 3+1+5+1+1 = 11 bytes.
        int bodySize = 0;
        for (int i = 0; i < elements.size(); i++)
        {
            // count up the size of this many bytes
            bodySize += elements.elementAt(i).length();
            // add the delimiter
            bodySize ++;
        }
        // add the delimiter, which is needed at the end
        bodySize ++;
        
        byte[] body = new byte[bodySize];
        int offset = 0;
        for (int i = 0; i < elements.size(); i++)
        {
            // build this element
            int eleLen = elements.elementAt(i).length();
            // The delimiter char is cast to a byte, so only its low eight bits are written.
            body[offset] = (byte) arraydelimiter;
            offset++;
            Utils.arraycopy(body, offset, elements.elementAt(i).contents(), 0, eleLen);
            offset += eleLen;
        }
        // put in the last delimiter
        body[offset] = (byte) arraydelimiter;
        // With no elements the body is the single delimiter byte.
        return body;
    }    

}
