package Quarovik.synTypes;

/**
StructInfo is an interface for classes that can build a StructDescriptor object.
*/
public interface StructInfo
{
	/**
	 * Returns the StructDescriptor built by the implementing class.
	 */
	public StructDescriptor  fetchDescriptor();
}
