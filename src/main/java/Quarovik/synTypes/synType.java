/*
 * Defines the fixed set of wire types as shared constants, each pairing an int code, a two-letter
 * wire string and a long name. The constructor is private, so the static constants are the only
 * instances and can be compared by reference. getType maps a wire string or an int code back to
 * its constant, returning null when nothing matches. equals treats two types as equal by code, and
 * a non-synType as equal by its toString text.
 */
package Quarovik.synTypes;

public final class synType
{
    //
    //All the wire types handed around
    //
    public static final int NULL       =   0;
    public static final int ALPHA      =   1;
    public static final int DECIMAL    =   2;
    public static final int IMPDEC     =   3;
    public static final int INT        =   4;
    public static final int STRUCT     =   5;
    public static final int HANDLE     =   6;
    public static final int SYSSTRING  =   7;
    /**
     * Array is the high bit alone; getType(int) matches it only as that exact value.
     */
    public static final int ARRAY      =   0x80000000;
    private static final int ARRAY_MASK=   0x7FFFFFFF;
    public static final int SYSENUM    =   9;

    public static final synType ST_NULL=new synType(NULL,
                                                    "NU",
                                                    "Null");

    public static final synType ST_ALPHA=new synType(ALPHA,
                                                     "AL",
                                                     "Alpha");

    public static final synType ST_DECIMAL=new synType(DECIMAL,
                                                       "DE",
                                                       "Decimal");

    public static final synType ST_IMPDEC=new synType(IMPDEC,
                                                      "ID",
                                                      "Implied Decimal");

    public static final synType ST_INT=new synType(INT,
                                                   "IN",
                                                   "Integer");

    public static final synType ST_STRUCT=new synType(STRUCT,
                                                      "ST",
                                                      "Structure");

    public static final synType ST_ARRAY=new synType(ARRAY,
                                                     "AR",
                                                     "Array");

    public static final synType ST_HANDLE=new synType(HANDLE,
                                                      "HA",
                                                      "Handle");

    public static final synType ST_SYSSTRING=new synType(SYSSTRING,
                                                         "SS",
                                                         "System String");

    public static final synType ST_SYSENUM=new synType(SYSENUM,
                                                       "EN",
                                                       "Enumeration");

    private int m_typecode = NULL;
    private String m_typestring = null;
    private String m_longname = null;

    private synType(final int typecode,
                    final String c,
                    final String s) {
        m_typecode = typecode;
        m_typestring = c;
        m_longname = s;
    }

    /**
     * Interning both sides makes == compare content, so "AL" from any source maps to ST_ALPHA. Any
     * other string, including lowercase forms, returns null, and a null argument throws
     * NullPointerException from intern().
     */
    public static synType getType(final String vstype) {
        synType st = null;
        if (vstype.intern() ==("NU").intern()) {
            st = ST_NULL;
        }
        else if (vstype.intern() ==("AL").intern()) {
            st = ST_ALPHA; }
        else if (vstype.intern() ==("HA").intern()) {
            st = ST_HANDLE; }
        else if (vstype.intern() ==("DE").intern()) {
            st = ST_DECIMAL; }
        else if (vstype.intern() ==("ID").intern()) {
            st = ST_IMPDEC; }
        else if (vstype.intern() ==("IN").intern()) {
            st = ST_INT; }
        else if (vstype.intern() ==("ST").intern()) {
            st = ST_STRUCT; }
        else if (vstype.intern() ==("AR").intern()) {
            st = ST_ARRAY; }
        else if (vstype.intern() ==("SS").intern()) {
            st = ST_SYSSTRING; }
        else if (vstype.intern() ==("EN").intern()) {
            st = ST_SYSENUM; }
        return st;
    }

    /**
     * Unlisted codes, such as 8 or ARRAY combined with an element code like 0x80000001, fall
     * through the switch and return null.
     */
    public static synType getType(final int synType)
    {
        synType st=null;
        switch(synType)
        {
            case NULL:
                st=ST_NULL;
                break;
            case ALPHA:
                st=ST_ALPHA;
                break;
            case DECIMAL:
                st=ST_DECIMAL;
                break;
            case IMPDEC:
                st=ST_IMPDEC;
                break;
            case INT:
                st=ST_INT;
                break;
            case STRUCT:
                st=ST_STRUCT;
                break;
            case HANDLE:
                st=ST_HANDLE;
                break;
            case SYSSTRING:
                st=ST_SYSSTRING;
                break;
            case SYSENUM:
                st=ST_SYSENUM;
                break;
            case ARRAY:
                st=ST_ARRAY;
                break;
        }
        return st;
    }

    public int typeCode() {
        return m_typecode;
    }

    /**
     * Gives the two-letter code that the type() methods in synString and synStruct return and that
     * synStruct writes into field prefixes.
     */
    public String getTypeString() {
        return m_typestring;
    }

    public String getTypeName() {
        return m_longname;
    }

    /**
     * Returns the two-letter wire string, which equals relies on for non-synType arguments.
     */
    public String toString() {
        return m_typestring;
    }

    /**
     * ST_ALPHA.equals(ST_ALPHA) matches by code and ST_ALPHA.equals("AL") matches by text. null or
     * "Alpha" give false.
     */
    public boolean equals(final Object o) {
        boolean b = false;
        if (o != null) {
            if (o instanceof synType) {
                if (((synType) o).m_typecode == this.m_typecode) {
                    b = true; }
            }
            else if (o.toString().intern() == this.m_typestring.intern()) {
                b = true;
            }
        }
        return b;
    }
}
