package Quarovik.net;

import Quarovik.util.convert;

/**
 * Run-length coder for spaces and zeros. In both directions the first PREFIX bytes are a header.
 * Input bytes there are skipped, and the output's are replaced by the output's own total length.
 */
public final class SynCompress {
	public static final byte SPACE = ' ';
	public static final byte ZERO  = '0';
	public static final byte CP_SPC = (byte)0xFD;	/* compressed space */
	public static final byte CP_ZRO = (byte)0xFE;	/* compressed zero */
	public static final byte CP_ESC = (byte)0xFF;
	public static final int MAXDUPLEN = 253;
	
	public static final int MAXALLOC = 1000;
	public static final int PREFIX = 4;

	public static byte[] compress(byte[] input) throws Exception{
		byte[] result = new byte[0];
		int in_len = input.length;
		try{
			result=xfplCompress(input,in_len);
			// This overwrites the four ZERO placeholders from xfplCompress. The length includes
			// those four bytes, e.g. a 4-byte prefix plus 6 coded bytes gives 10.
			byte[] tmp=convert.j2le(result.length);
			System.arraycopy(tmp,0,result,0,PREFIX);
		}catch(Exception e){
			throw e;
		}
		return result;
	}
	
	/**
	 * The input must carry the same PREFIX-byte header as compress output. The result's prefix
	 * likewise receives the expanded length.
	 */
	public static byte[] uncompress(byte[] input) throws Exception{
		byte[] result = new byte[0];
		int in_len = input.length;
		try{
			result=xfplUnCompress(input,in_len);
			byte[] tmp=convert.j2le(result.length);
			System.arraycopy(tmp,0,result,0,PREFIX);
		}catch(Exception e){
			throw e;
		}
		return result;
	}
	
	private static byte[] xfplCompress(
		byte[] 			source,
		int			 	slen) {

	int				 	sptr, dptr, limit;
	int 				ix;
	// A literal marker byte takes two output bytes, so all-marker input doubles in size.
	byte[] dbuffer	= new byte[2*slen+MAXALLOC];
	byte[]				dstring = new byte[0];
	   
	    /*
	     * Initialize pointers
	     */
	    sptr = PREFIX;
	    dptr = PREFIX;
	      
	    /*
	     * Fill the prefix bytes with-the copy_id.  Which isn't used here
	     */
	    for (ix = 0; ix < PREFIX; ix++)
	       	dbuffer[ix] = ZERO;
	   
	    /*
	     * Loop until we hit end of the source
	     */
	    while (sptr < slen) {
		byte	    current;
		    
		current = source[sptr]; 
		if (current == SPACE || current == ZERO || current == CP_SPC || current == CP_ZRO) {
			/* the marker bytes CP_SPC and CP_ZRO are written followed by an escape */
			if (current == CP_SPC || current == CP_ZRO) {
	       		// A literal marker is written as the pair marker, CP_ESC, so uncompress takes it
	       		// as data, not as a run marker.
	       		dbuffer[dptr++] = current;
	       		dbuffer[dptr++] = CP_ESC;
	       		sptr++;
	       		continue;
			}
		    
		    byte	    ntest = current;
		    int	    count = 0;
		    
		    for(limit=sptr+1;
			((limit < slen) &&
			 (ntest == source[limit]));
			 limit++) {
				
				// Stopping at MAXDUPLEN caps a run at 254 bytes, so the length byte is at most
				// 0xFE and never equals CP_ESC.
				if (++count >= MAXDUPLEN) {
					break;
				}
			}
		    
		    // Runs of one or two are copied as they are, since a marker pair would save nothing.
		    if (count < 2) {
				if (ntest == SPACE)
					dbuffer[dptr++] = SPACE; 
				else
					dbuffer[dptr++] = ZERO;
	
				sptr++;
			} else {
				if (ntest == SPACE)
					dbuffer[dptr++] = CP_SPC; 
		    	else
					dbuffer[dptr++] = CP_ZRO;
		
		    	// Example: five spaces give count 4 and are coded as CP_SPC followed by 5.
		    	sptr += count+1;
		    	dbuffer[dptr++] = (byte)(count+1);
			}
	
		} else {
			dbuffer[dptr++] = current;
			sptr++;
	    }
	}
	
	dstring    = new byte[dptr];    /* prevent overflow */
	System.arraycopy(dbuffer, 0, dstring, 0, dptr);
	return dstring;
	}
	
	private static byte[] xfplUnCompress(
		byte[]				source,
		int					slen) {
			
		byte[] buffer = source;
		byte[] obuffer = new byte[0];
		int 			  	ix;
		int				    sptr, dptr;
		int				    alen;
	
		    
		    /*
		     * Compute how much-storage we'll need for the uncompressed field.
		     * Then allocate it.
		     */
		    
		    for (ix = PREFIX, alen = PREFIX; ix < slen; ix++) {
		    	byte	    current;
		        
		        current = buffer[ix];
		    	// A marker in the last position has no byte after it, so it is counted as one
		    	// literal byte.
		    	if ((current == CP_SPC || current == CP_ZRO) && ix + 1 < slen) {
			    	int			count;
			    
					if (buffer[ix+1] == CP_ESC) {
						alen++;
						ix++;
						continue;
					}	   
				    
				    if ((count = buffer[ix+1]) < 0 ) 
				    	/* Get unsigned value */
				    	count += 256;
				    if (count == 0)
						count = 2;
				    
				    alen += count;
				    ix++;
			    } else 
			    	alen++;
			}
		    
		    obuffer = new byte[alen];
		   
		    /*
		     * Copy data out of the source field, and pick up the rest from the
		     * in-record-definition.  Expand the fields along the way.
		     */
		    
		    for (ix = 0; ix < PREFIX; ix++)
		    	obuffer[ix] = ZERO;
		    
		    sptr = PREFIX;
		    dptr = PREFIX;
		    
		    while(sptr < slen) {
		    	byte	    current;
		    
		    	current = buffer[sptr]; 
		    	// This matches the sizing pass. A marker followed by CP_ESC is one literal byte;
		    	// otherwise the next byte is the run length, e.g. CP_ZRO, 5 expands to five '0'
		    	// bytes.
		    	if ((current == CP_SPC || current == CP_ZRO) && sptr + 1 < slen) {
			    	int		cnt = 0;
			    	byte ch;
			    
			    	ch     = buffer[++sptr];
		    
			    	if (ch == CP_ESC) {
						obuffer[dptr++] = current;
					} else {
					    if ((cnt = ch) < 0 ) 
					    /* Get unsigned value */
					    	cnt += 256;
							    
						for (int ix1 = 0; ix1 < cnt; ix1++)
							if (current == CP_SPC)
			    				obuffer[dptr++] = SPACE;
			    			else 
			    				obuffer[dptr++] = ZERO;
						
					}
				} else 
			    	obuffer[dptr++] = current;
		    
				sptr++;
		    }
		    
		
		return obuffer;
	}
	

}
