package Quarovik.synTypes;

/** ImpDecDescriptor.java
 *
 * Inherits from ScalarDescriptor and is used to describe
 * fields that are of a mode implied decimal
 */

public class ImpDecDescriptor extends ScalarDescriptor 
{
	int m_precision;

	/**
	 * Create a ScalarDescriptor for an implied decimal field of size 
	 * "n_size" and implied precision of "n_precision" (precision is 
	 * assumed to be part of "n_size")
	 */
    public ImpDecDescriptor(int n_size, int n_precision)
	{
		this(null, n_size, n_precision);
	}

	/**
	 * Create a ScalarDescriptor for an implied decimal field of size 
	 * "n_size" and implied precision of "n_precision" (precision is 
	 * assumed to be part of "n_size").  Associate the name "s_name" 
	 * with the field
	 */
    public ImpDecDescriptor(String s_name, int n_size, int n_precision)
	{
		// ScalarDescriptor's implied-decimal check passes because this object is an
		// ImpDecDescriptor.
		super(s_name, synType.ST_IMPDEC, n_size);
		m_precision = 0;
			
		// Precision may range from 0 to the full size inclusive; size 5 allows precision 5 but
		// rejects 6.
		if (n_precision < 0 || n_precision > n_size) {
			throw new IllegalArgumentException("Precision (" + n_precision + ") must be from 0 to width (" + n_size + ")");
		}
	
		m_precision = n_precision;
		// Also stored in the base field, where ArrayDescriptor reads it for implied-decimal
		// elements.
		m_idprecision = n_precision;
	}
	
	/** 
	 * Returns a string describing this field
	 */
	public String toString()
	{
        StringBuffer buf = new StringBuffer(super.toString());
        buf.append(" Precision: ");
        buf.append(m_precision);
        return buf.toString();
	}
}
