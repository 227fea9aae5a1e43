package Quarovik.synTypes;

/**
 * FieldDescriptor.java
 *
 * Base class for all classes that are used to define the various
 * types of Synergy fields
 */

public abstract class FieldDescriptor {

    /** This is the type of field defined */
    synType      m_type;
    /** This is the size in bytes of the field as defined */
    int     m_size;
    /** The name of the field */
    String  m_name;
    /** This is the precision (if any) used for implied decimals */
    int     m_idprecision;

	/**
	 * Class Constructor: Do not use.  Never creates FieldDescriptor
	 * objects.
	 *
	 * @param e_type  the type of the field (ST_...) to be described
	 * @param n_size  the size in bytes of the field to be described
	 *
	 */
    public FieldDescriptor( synType e_type, int n_size) 
	{
		this(null, e_type, n_size);
	}
	
	/**
	 * Class Constructor: Do not use.  Never creates FieldDescriptor
	 * objects.
	 *
	 * @param s_name  the name of the field
	 * @param e_type  the type of the field (ST_...) to be described
	 * @param n_size  the size in bytes of the field to be described
	 *
	 */
    public FieldDescriptor( String s_name, synType e_type, int n_size)
	{
		m_type = null;
		m_size = 0;
		m_name = null;
		// Precision stays 0 unless a subclass such as ImpDecDescriptor sets it.
		m_idprecision = 0;
		
		// Zero or negative sizes are rejected with an unchecked exception; subclasses run this
		// check before their own.
		if (n_size <= 0) {
			throw new IllegalArgumentException("Field size (" + n_size + ") must be greater than zero.");
		}
	
		m_type = e_type;
		m_size = n_size;
		m_name = s_name;
	}


	/**
	 * Return a string that describes this field
	 */
	public String toString()
	{
        // A null name prints as "null" inside the quotes, since StringBuffer.append does that.
        StringBuffer s = new StringBuffer("");
				
        s.append("Name: \"");
        s.append(m_name);
        s.append("\" Type: ");
		s.append(m_type);
		s.append(" Size: ");
		s.append(m_size);
				
        return s.toString();
	}
}
