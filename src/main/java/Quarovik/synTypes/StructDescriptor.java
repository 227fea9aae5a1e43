package Quarovik.synTypes;

/**
 * StructDescriptor.java
 *
 * Used to define Synergy structures
 *
 */

public class StructDescriptor extends FieldDescriptor
{

	int m_field_count;
	int m_current_size;
	FieldDescriptor[] m_fields;

	// these values help us set fields when we create them one by one
	private int m_current_count;
	private boolean m_count_fixed;
	private static final int INITIAL_SIZE = 10;
	private static final int GROWTH_SIZE  = 5;

	/**
	 * Create a StructDescriptor of size "n_size" with the field descriptors
	 * "o_fields" defining its fields.
	 * @throws InvalidStructException 
	 */
    public StructDescriptor(int n_size, FieldDescriptor[] o_fields) throws InvalidStructException
	{
		// Names the structure "" rather than null, unlike the shorter constructors of the other
		// descriptors.
		this("", n_size, o_fields);
	}

	/**
	 * Create a StructDescriptor of size "n_size" with the field descriptors
	 * "o_fields" defining its fields and associate the name "s_name" with the
	 * StructDescriptor.
	 * @throws InvalidStructException 
	 */
    public StructDescriptor(String s_name, int n_size, FieldDescriptor[] o_fields) throws InvalidStructException
	{
		super(s_name, synType.ST_STRUCT, n_size);
				
		int total_size = 0;
		// A null array or element throws NullPointerException.
		for (int i = 0; i < o_fields.length; i++) {
			total_size += o_fields[i].m_size;
		}
	
		// Fields may leave padding but not overflow: fields of 4 and 6 fit a size of 12 and fail a
		// size of 8.
		if (total_size > n_size) {
			
			throw new InvalidStructException("Sum of field sizes (" + total_size + ")" +
												" is greater than structure size (" + n_size + ")");
		}

		m_name = s_name;
		// The caller's array is kept as given, and getFields returns that same array.
		m_fields= o_fields;
		m_field_count = o_fields.length;

		m_count_fixed = true;
		m_current_count = m_field_count;
	}

	/** 
	 * Used when fields are not known in advance to Pump up the fields array
	 */
    private void growFieldArray(int increment)
	{
		// New slots are null, and m_field_count is left unchanged.
		FieldDescriptor[] newfields = new FieldDescriptor[m_fields.length + increment];
		for (int i = 0; i<m_fields.length; i++) {
			newfields[i] = m_fields[i];
		}
		m_fields = newfields;
	
	}
	
	/**
	 * Return a string describing this structure
	 */
	public String toString()
	{
                StringBuffer buf = new StringBuffer(super.toString());
		buf.append(" Fields: ");
                buf.append(m_field_count);
		for (int i = 0; i < m_field_count; i++) {
                        buf.append("\n  Field ");
                        buf.append(i+1);
                        buf.append(" - ");
                        buf.append(m_fields[i].toString());
		}
		return buf.toString();
	}
	
	/**
	 * Return the number of fields in the structure
	 */
	public int getFieldCount()
	{
		return m_field_count;
	}

	/**
	 * Return the field information for the structure
	 */
	public FieldDescriptor[] getFields()
	{
		return m_fields;
	}

	}
