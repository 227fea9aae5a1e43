package Quarovik.synTypes;

/**
 * ArrayDescriptor.java
 *
 * This class is used to define a synergy array. 
 *
 */

public class ArrayDescriptor extends FieldDescriptor {

    int m_elements;
    int m_element_size;
    synType m_element_type;
    StructDescriptor m_sd;
    FieldDescriptor m_fd;
    int m_element_precision;
		
	/**
	 * Create an ArrayDescriptor object with "n_array_elements" array
	 * elements, each as defined by "e_field_descriptor".
	 */
    public ArrayDescriptor( int n_array_elements, FieldDescriptor e_field_descriptor)
	{
		this(null, n_array_elements, e_field_descriptor);
	}

	/**
	 * Create an ArrayDescriptor object with "n_array_elements" array 
	 * elements, each as defined by "e_field_descriptor". Associate 
	 * the name "s_name" with the array.
	 */
    public ArrayDescriptor(String s_name, int n_array_elements, FieldDescriptor e_field_descriptor )
	{
		// The base constructor checks only the element size; m_size is then replaced by the whole
		// array size, e.g. 10 elements of 4 bytes give 40.
		super(s_name, synType.ST_ARRAY, e_field_descriptor.m_size);

        m_fd = e_field_descriptor;
		m_elements = n_array_elements;
		m_element_size = e_field_descriptor.m_size;
		m_size = m_elements * m_element_size;
		
		m_element_type = e_field_descriptor.m_type;		
		// Only implied-decimal elements carry a precision; for others it stays 0, which keeps
		// toString from adding the "%" part.
		if ( e_field_descriptor.m_type == synType.ST_IMPDEC) {
			m_element_precision = e_field_descriptor.m_idprecision;
		}

	}

    public synType elementType()
    {
        return this.m_element_type;
    }
    
    /**
     * Null when the array was built from an element type or a StructDescriptor.
     */
    public FieldDescriptor getElementDescriptor()
    {
        return this.m_fd;
    }
    
	/**
	 * Return a String describing this array.
	 */
    public String toString()
	{
        StringBuffer buf = new StringBuffer(super.toString());
	
        buf.append(" (");
        // Count, element type and element size are appended with no separator between them.
        buf.append(m_elements);
        buf.append(m_element_type);
        buf.append(m_element_size);
		if ( m_element_precision > 0) {
            buf.append("%");
            buf.append(m_element_precision);
		}
        buf.append(")");
	
        return buf.toString();
    }

	/**
	 * Create an ArrayDescriptor object with "n_array_elements" array
	 * elements, each of type "e_element_type" of size "e_element_size"
	 * without implied decimals
	 */
    public ArrayDescriptor( int n_array_elements, synType e_element_type, int e_element_size)
	{
		this(null, n_array_elements, e_element_type, e_element_size);
	}

	/**
	 * Create an ArrayDescriptor object with "n_array_elements" array
	 * elements, each of type "e_element_type" of size "e_element_size"
	 * without implied decimals.  Associate the name "s_name" with the
	 * array.
	 */
    public ArrayDescriptor(String s_name, int n_array_elements, synType e_element_type, int e_element_size)
	{
		// This form sets no element descriptor and no precision.
		super(s_name, synType.ST_ARRAY, e_element_size);
		
		m_elements = n_array_elements;
		m_element_size = e_element_size;
		m_size = m_elements * m_element_size;
		
		m_element_type = e_element_type;		
	}

	/**
	 * Create an ArrayDescriptor for "n_array_elements" of Structures, 
	 * based on the StructDescriptor "sd".
	 */
	public ArrayDescriptor ( int n_array_elements, StructDescriptor sd )
	{
		this(null, n_array_elements, sd);
	}
	
    /**
	 * Create an ArrayDescriptor for "n_array_elements" of Structures, 
	 * based on the StructDescriptor "sd".  Associate the name "s_name" 
	 * with the array
	 */
   public ArrayDescriptor(String s_name, int n_array_elements, StructDescriptor sd)
	{
		// The element size is the structure's declared size, not the sum of its fields.
		super(s_name, synType.ST_ARRAY, sd.m_size);

		m_elements = n_array_elements;
		m_element_size = sd.m_size;
		m_size = m_elements * m_element_size;
       	
		m_element_type = synType.ST_STRUCT;
		m_sd = sd;
	}
}
