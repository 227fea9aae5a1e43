/*
 * Base for the messages: holds the header, the parameters and the encoded bytes with their length,
 * which the subclasses fill in and callers read through contents() and length().
 */
package Quarovik.synProxy;

import Quarovik.synTypes.Parameter;
import Quarovik.synTypes.Utils;

import java.io.FileWriter;
import java.io.IOException;

public class Message
{
	DTLHeader dataHeader=null;
	Parameter[] parameters = new Parameter[0];
	byte[] contents = new byte[0];
	int length=0;

    static final char delimiter = ';'; //matches DTLHeader.delimiter
    protected char msgType;

	public byte[] contents()
	{
	  return contents;
	}

	public int length()
	{
	  return this.length;
	}

	/**
	 * Allocates an array sized for both arrays, then replaces contents with it and resets length
	 * to its size.
	 */
	protected void add(byte[] newByteArray)
	{
		byte[] temp = new byte[newByteArray.length + this.contents.length];

		Utils.arraycopy(temp,
				   0,
				   newByteArray,
				   0,
				   newByteArray.length);

		Utils.arraycopy(temp,
				   newByteArray.length,
				   this.contents,
				   0,
				   this.contents.length);

		this.contents = temp;
		this.length = contents.length;
	}

	/**
	 * Writes each byte as a signed decimal, so bytes above 127 print as negative numbers.
	 */
	public void Sysprint(FileWriter fp)
		throws IOException
	{
		fp.write("Message= "+'\n');
		for (int i=0;i<this.contents.length;i++) {
			fp.write("contents[" + i + "]= " + this.contents[i] + "   ");
		}
		fp.write("" + '\n');
	}
}
