package Quarovik.synTypes;

/**
 * ScalarDescriptor.java
 *
 *    Defines a field other than array or struct
 *    Inherits from FieldDescriptor(public base class)
 *    
 */

public class ScalarDescriptor extends  FieldDescriptor 
{

	/**
	 * Create a non-implied-decimal ScalarDescriptor of type "n_type"
	 * and size "n_size"
	 */
    public ScalarDescriptor(synType n_type, int n_size)
	{
		this(null, n_type, n_size);
	}

	/**
	 * Create a non-implied-decimal ScalarDescriptor of type "n_type"
	 * and size "n_size".  Associate the name "s_name" with the 
	 * ScalarDescriptor
	 */
    public ScalarDescriptor(String s_name, synType n_type, int n_size)
	{
		// The base size check runs before these type checks.
		super(s_name, n_type, n_size);
	
		// Type codes not listed need no extra check and are accepted as they are.
		switch (n_type.typeCode())
		{
			case synType.ARRAY:
				throw new IllegalArgumentException("Arrays must use an ArrayDescriptor.");
			
			case synType.STRUCT:
				throw new IllegalArgumentException("Structures must use a StructDescriptor.");
			
			case synType.IMPDEC:
				// Implied decimals need a precision, which only ImpDecDescriptor provides.
				if (!(this instanceof ImpDecDescriptor)) {
					throw new IllegalArgumentException("Implied Decimals must use an ImpDecDescriptor.");
				}			
				break;
			
			case synType.INT:			
				// Integers must be 1, 2, 4 or 8 bytes in size.
				switch (n_size) {
					case 1 :
					case 2 :
					case 4 :
					case 8 : // 64 bit integer
						break;
					default :
						throw new IllegalArgumentException("Integers must be 1, 2, 4, or 8 bytes.");
					}
				break;
		}
    }
}
