/*
 * Encodes an outgoing call as a 'J' header, then ';' before each argument's encoded parameter,
 * then a trailing ';'. The constructor's steps must stay in order: header, parameter conversion,
 * length, then byte assembly. This is because the byte array is sized from the length, which comes
 * from the converted parameters.
 */
package Quarovik.synProxy;

import Quarovik.synTypes.Parameter;
import Quarovik.synTypes.SynProxyMixedTypeArrayException;
import Quarovik.synTypes.SynergyType;

class Java2SynergyMessage extends Message
{
	static final char msgType = DTLHeader.SYN_CALL_FROM_JAVA;	
	private static final boolean DEBUGGING = false;
	
	public Java2SynergyMessage(String methodName,SynergyType[] parms)
		throws BadSynPacketException, SynProxyMixedTypeArrayException
	{
		super();
		
		// An empty method name or more than 253 arguments fails here, before any argument is
		// converted.
		this.dataHeader = new DTLHeader(msgType,methodName,parms.length);
		this.parameters = new Parameter[parms.length];
		fillParameters(parms);
		setLength();
		constructMessageByteArray();
	}


	protected void constructMessageByteArray()
		throws BadSynPacketException
	{
		this.contents = new byte[this.length];

		System.arraycopy(this.dataHeader.contents(),
						 0,
						 this.contents,
						 0,
						 this.dataHeader.headerLength());

		int msgPos = this.dataHeader.headerLength();
		copyParameterinfo(msgPos);
	}


	protected void copyParameterinfo(int pos)
		throws BadSynPacketException
	{
		int msgPos = pos;
		// Parameters must begin right after the header bytes, which is where
		// constructMessageByteArray places them.
		if (msgPos!=this.dataHeader.headerLength())
			throw new BadSynPacketException("Parameter info must start at position after header");

		for (int i=0;i<this.parameters.length;i++){
			this.contents[msgPos] = (byte)delimiter;
			msgPos++; //delimiter
			try{
				System.arraycopy(this.parameters[i].contents(),
								 0,
							 this.contents,
							 msgPos,
							 this.parameters[i].length());
			}catch (ArrayIndexOutOfBoundsException aioobe) {
				String tmp = new String("Error copying param ["+i+"] to message stream");
				throw new BadSynPacketException(tmp+" ["+aioobe.getMessage()+"]");
			}
			msgPos+=this.parameters[i].length();
		}
		// With zero parameters, this writes the only ';' straight after the header.
		this.contents[msgPos] = delimiter; //trailing delimiter
	}

	protected void fillParameters(SynergyType[] parms)
		throws BadSynPacketException, SynProxyMixedTypeArrayException
	{
		for (int i=0;i<parms.length;i++){
			if (parms[i] == null)
			{
				// A null argument aborts the whole message and is reported by its 1-based
				// position.
				throw new BadSynPacketException("One or more arguments beginning with argument " + (i+1) + " have not been initialized.");
			}
			this.parameters[i] = parms[i].CreateParameter();
		}
	}

	protected void setLength()
	{
		int parmlen=0;
		for (int i=0;i<this.parameters.length;i++)
		{

			parmlen += this.parameters[i].length();
		}

		// Adds one ';' per parameter plus the trailing one. For example, header "JADD;2" (6 bytes)
		// and parameters of 3 and 5 bytes give 3+5+6+2+1 = 17.
		this.length = parmlen + this.dataHeader.headerLength() + this.parameters.length + 1;
	}
}
