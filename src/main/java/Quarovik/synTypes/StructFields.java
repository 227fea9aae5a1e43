/*
 * Holds the description of one struct field: owning instance name, field name, type code, size,
 * precision, array description and a compatibility level. All of it is read and written through
 * plain getters and setters. The constructors differ only in whether they take precision and array
 * description, defaulting them to 0 and the empty string, and toString renders the record on one
 * line.
 */
package Quarovik.synTypes;

public class StructFields
{
	private String m_strInstName;
	private String m_name;
	private String m_type;
	private int    m_size;
	private int    m_precision;
	private String m_arraydesc;
	/**
	 * No constructor sets this, so every new object starts at "1.2" until setCompatibility changes
	 * it.
	 */
	private String m_compatlevel = "1.2";

	/**
	 * Sets every string to empty, so toString and its type comparison work on a freshly made
	 * object.
	 */
	public StructFields(){m_strInstName="";m_name="";m_type="";m_arraydesc="";m_size=0;m_precision=0;}

	public StructFields(String Instance, String name, String type, int size)
	{
		m_strInstName=Instance;
		m_name = name;
		m_type = type;
		m_size = size;
		m_precision = 0;
		m_arraydesc = "";
	}

	public StructFields(String Instance, String name, String type, int size, int precision)
	{
		m_strInstName=Instance;
		m_name = name;
		m_type = type;
		m_size = size;
		m_precision = precision;
		m_arraydesc = "";
	}

	public StructFields(String Instance, String name, String type, int size, int precision, String arraydesc)
	{
		m_strInstName=Instance;
		m_name = name;
		m_type = type;
		m_size = size;
		m_precision = precision;
		m_arraydesc = arraydesc;
	}

	public String getInstName(){return m_strInstName;}
	public void setInstName(String strName){m_strInstName=strName;}
	public String getName(){return m_name;}
	public void setName(String strName){m_name=strName;}
	public String getType(){return m_type;}
	public void setType(String strType){m_type=strType;}
	public int getSize(){return m_size;}
	public void setSize(int size){m_size=size;}
	public int getPrecision(){return m_precision;}
	public void setPrecision(int precision){m_precision=precision;}
	public String getArrayDesc(){return m_arraydesc;}
	public void setArrayDesc(String arraydesc){m_arraydesc=arraydesc;}

	public String toString()
	{
		StringBuffer strInfo = new StringBuffer("");

		strInfo.append("Instance: \"");
		strInfo.append(m_strInstName);
		strInfo.append("\" Name: \"");
		strInfo.append(m_name);
		strInfo.append("\" Type: ");
		strInfo.append(m_type);
		strInfo.append(" Size: ");
		strInfo.append(m_size);
		// Precision appears only when positive: for instance "a", name "b", type DE, size 5 and
		// precision 0, the text is Instance: "a" Name: "b" Type: DE Size: 5.
		if(m_precision>0)
		{
			strInfo.append(" Precision: ");
			strInfo.append(m_precision);
		}
		// Only the AR type code appends the array description, in parentheses.
		if(m_type.equals("AR"))
		{
			strInfo.append(" (");
			strInfo.append(m_arraydesc);
			strInfo.append(")");
		}

		return strInfo.toString();
	}

	public String getCompatibility()
	{
		return this.m_compatlevel;
	}

	public void setCompatibility( String strCompatibility )
	{
		this.m_compatlevel = strCompatibility;
	}
}
