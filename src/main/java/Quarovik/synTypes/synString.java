/*
 * Holds a string with its trailing spaces removed. The trimmed text is kept in both value and the
 * inherited sValue, so the two match after construction, value(String) or setValue.
 */
package Quarovik.synTypes;

public class synString extends SynergyType
{
    protected String value;

    public synString(final String str)
    {
        String sTmp = rTrim(str);
        this.value = sTmp;
        sValue = value;
    }

    public synString()
    {
        this("");
    }

    public String value()
    {
        return value;
    }

    public void value(final String val)
    {
        String sTmp   = rTrim(val);
        this.value    = sTmp;
        this.sValue   = value;
    }

    public String type()
    {
        return synType.ST_SYSSTRING.getTypeString();
    }

    /**
     * Trims sValue after other code has filled it, and writes the trimmed text back only when
     * trimming changed it.
     */
    protected void setValue()
    {
        String sTmp = rTrim(sValue);
        value = sTmp;
        if (!value.equals(sValue))
        {
            sValue=new String(value);
        }
    }

    /**
     * Only space characters at the right end are dropped. For "ab  ", last falls from 4 to 2 and
     * "ab" is returned. An empty or all-space string leaves last at 0 and gives "". Tabs and
     * leading spaces stay.
     */
    protected String rTrim(final String str)
    {
        int i = str.length();
        int last = i;
        int done=0;

        for (int x = --i; (x >= 0) && (done==0); x--)
        {
            if (str.charAt(x) == ' ')
                --last;
            else
                done=1;
        }
        if (last == 0)
            return "";
        else
            return str.substring(0, last);
    }

    public String toString() 
    {
        return value;
    }
}
