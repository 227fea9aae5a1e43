/*
 * Decodes the parameters of a result message into ReturnParameter objects, which returnParm and
 * returned look up by return id. Reading starts at index 1, skipping the first byte. Each
 * parameter is a return header, a delimiter, a body whose length the header gives, and a ';'. The
 * header's count sets how many are read.
 */
package Quarovik.synProxy;

import java.nio.charset.StandardCharsets;
import Quarovik.synTypes.BadSynParamException;
import Quarovik.synTypes.Parameter;
import Quarovik.synTypes.ReturnHeader;
import Quarovik.synTypes.ReturnParameter;

public class SynergyReturnMessage extends Message
{
	int    numParms;

	public SynergyReturnMessage(DTLHeader header, byte[] contents, int distrib)
		throws BadSynPacketException
	{
		super();
		this.dataHeader = header;
		this.numParms = this.dataHeader.numParameters();
		this.contents = contents;

		this.parameters = new ReturnParameter[this.numParms];
		this.CreateReturnParameters(distrib);
	}

	public ReturnParameter returnParm(int id)
	{
		int ii = 0;
		for (ii=0;ii<this.numParms;ii++) {
			if (((ReturnParameter)this.parameters[ii]).returnId() == id) break;
		}
		return (ReturnParameter)this.parameters[ii];
	}

	/**
	 * Checks every parameter and answers true if any has the given return id.
	 */
	public boolean returned(int id)
	{
		boolean returned = false;
		for (int ii=0;ii<this.numParms;ii++) {
			if (((ReturnParameter)this.parameters[ii]).returnId() == id) { returned = true; }
		}
		return returned;
	}

	private void CreateReturnParameters(int distrib)
		throws BadSynPacketException
	{
		// One char per byte, so character and byte positions agree for every byte value.
		String result = new String(this.contents, StandardCharsets.ISO_8859_1);
		int ii = 1;
		ReturnHeader returnHeader1 = null;
		int bodylen = 0;
		String parmstring;
		char delim = Parameter.delimiter(); //get the local delimiter

		for (int i=0; i<this.numParms; i++) {
			// Each return header runs from ii to the next delimiter. If none is found, fewer
			// parameters arrived than the count promised.
			int ndx = result.indexOf(delim,ii);
			if (ndx == -1) {
				throw new BadSynPacketException("Mismatch in returned parameters reported versus number returned");
			}
			try {
				// When distrib is 1, the two-argument ReturnHeader constructor is used with 2; any
				// other value uses the one-argument form.
				if(distrib == 1){
					returnHeader1 = new ReturnHeader(result.substring(ii,ndx),2);
				}
				else {
					returnHeader1 = new ReturnHeader(result.substring(ii,ndx));
				}
				bodylen = returnHeader1.getBodyLength();
				// The body is bodylen chars right after the delimiter. A length past the end
				// throws StringIndexOutOfBoundsException.
				parmstring = result.substring(ndx+1,ndx+1+bodylen);

				// binary parameters are copied byte by byte from contents instead of through the String
				if (returnHeader1.getParamType().equals("BI")) {
						// Reads contents at the same indices as result, which line up because
						// ISO-8859-1 maps one byte to one char.
						byte[] tmpb = new byte[bodylen];
						int tmpjstctr = 0;
						int mess_i = (ndx+1);
						while (tmpjstctr < bodylen) {
							tmpb[tmpjstctr] = this.contents[mess_i];
							tmpjstctr++;
							mess_i++;
						}
					this.parameters[i] = new ReturnParameter(tmpb,returnHeader1);
				} else {
					this.parameters[i] = new ReturnParameter(parmstring.getBytes(StandardCharsets.ISO_8859_1),returnHeader1);
				}

				// Moves past the body, which must be followed by ';'.
				ii = ndx + bodylen + 1;
				// For example, a header ending at ndx 5 with bodylen 3 puts ii at 9, which must be
				// ';'. The next header then starts at 10.
				if (result.getBytes(StandardCharsets.ISO_8859_1)[ii] != ';') {
					throw new BadSynPacketException("Parameter "+ i+ ": no delimiter after its body");
				} else {
					ii +=1 ;
				}
			} catch (BadSynParamException e) {
				// Parameter errors are rethrown tagged with the zero-based parameter index.
				throw new BadSynPacketException( "Parameter "+ i+ ": " +e.getMessage() );
			}
		}
	}
}
