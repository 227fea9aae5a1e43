package Quarovik.synTypes;

/**
 * IStructManager.java
 *
 * Access to the fields of a Synergy structure.
 */

public interface IStructManager 
{
	
	/**
	 * Return the structure name
	 */
	public String getStructureName();

	/**
	 * Return the size of the structure.  
	 */
	public int getStructureSize();
	
	/**
	 * Return the number of Fields in the structure
	 */
	public int getFieldCount();

	/** 
	 * Return the name of the numbered field
	 */
	public String getFieldName(int fld);
	
	/** 
	 * Returns the size in bytes of the field
	 */
	public int getFieldSize(int fld);

	/**
	 * Returns the precision (# digits after implied decimal) for an implied decimal field 
	 * @param fld
	 */
	public int getFieldPrecision(int fld);
	
	/**
	 * Return the type of the numbered field
	 * @param fld
	 */
	public int getFieldTypeInfo(int fld, StringBuffer buf);
		
	/** 
	 * Returns the object value for the numbered field
	 */
	public SynergyType getFieldValue(int fld);
	
	/**
	 * Sets the numbered field's value
	 */
	public void setFieldValue(int fld, SynergyType oValue);
	
		
}
