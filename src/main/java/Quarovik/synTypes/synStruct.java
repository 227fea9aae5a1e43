/*
 * Holds a structure value as an array of SynergyType fields, addressed by 1-based position or by
 * the names in its StructDescriptor. It is built either from a ready descriptor, with every field
 * empty, or from an IStructManager that supplies each field's type, size and value in order. For
 * sending, headerStream and bodyStream lazily build sValue as a '^'-separated run of field prefix,
 * contents and ';'. Setting a field clears sValue so the next stream call rebuilds it. setValue
 * does the reverse: it parses sValue into the field objects already in m_fields, so those must be
 * non-null.
 */
package Quarovik.synTypes;

import java.nio.charset.StandardCharsets;
import Quarovik.util.util;

public class synStruct extends SynergyType
{
    /**
     * Declared byte size of the whole structure, taken from the descriptor or manager. It is
     * written into the header and is the base of build_sValue's buffer estimate.
     */
    protected int m_total_size;
    /**
     * Loops index m_fields and m_sd.m_fields up to this count, so both need at least this many
     * entries. Every 1-based position check is bounded by it.
     */
    protected int m_field_count;
    protected StructDescriptor m_sd;
    /**
     * Field values in position order at index position-1. A slot may stay null until set, and
     * build_sValue and toString treat a null slot as synNull.
     */
    protected SynergyType[] m_fields;

    private String m_compatlevel="1.2";

    /**
     * Wire markers: '^' opens each field and closes the struct, ';' ends a field's contents, '%'
     * ends a field prefix, '!' introduces an implied-decimal precision, and '@' starts an array
     * prefix.
     */
    static final char STRUCT_FIELD_DELIMITER   = '^';
    static final char STRUCT_FIELD_TERMINATOR  = ';';
    static final char PREFIX_TERMINATOR        = '%';
    static final char PRECISION_DELIMITER      = '!';
    static final char ARRAY_PREFIX             = '@';

    public synStruct(final StructDescriptor structDesc)
    {
        m_total_size  = 0;
        m_field_count = 0;
        m_sd = null;
        m_fields = null;
        sValue = null;
        m_sd=structDesc;
        m_field_count=structDesc.m_field_count;
        m_total_size=structDesc.m_size;
        // m_fields was set to null just above, so a new array of m_field_count empty slots is made
        // here.
        if(m_fields == null)
            m_fields=new SynergyType[m_field_count];
    }

    public synStruct(final IStructManager sm) throws InvalidStructException
    {
        m_total_size = 0;
        m_field_count = 0;
        m_sd = null;
        m_fields = null;
        sValue = null;

        m_field_count=sm.getFieldCount();
        m_total_size=sm.getStructureSize();

        FieldDescriptor[] fields = new FieldDescriptor[m_field_count];

        m_fields=new SynergyType[m_field_count];

        // The manager numbers fields from 1 while the arrays start at 0. The descriptor is
        // assembled after the loop from the collected field descriptors.
        for(int i=1;i<=m_field_count;i++)
        {
            fields[i-1]=makeDescriptor(sm,i);
            m_fields[i-1]=sm.getFieldValue(i);

        }
        m_sd=new StructDescriptor(sm.getStructureName(),
                                  sm.getStructureSize(),
                                  fields);
    }

    public void setFieldValue(final int position, final SynergyType val)
    {
        if((position <= 0) || (position>m_field_count))
           throw new IllegalArgumentException("Field position must be 1 through "+m_field_count);
        m_fields[position-1]=val;
        // Clearing the cached wire text makes the next headerStream or bodyStream rebuild it with
        // the new value.
        sValue=null;
    }
    public void setFieldValue(final String name, final SynergyType val)
    {
        int position;
        position=findField(name);
        if(position < 0)
           throw new IllegalArgumentException("Field "+name+" was not found in this structure.");
        setFieldValue(position,val);
    }
    public SynergyType getFieldValue(final int position)
    {
        if((position <= 0) || (position>m_field_count))
            throw new IllegalArgumentException("Field position must be 1 through "+m_field_count);
        return m_fields[position-1];
    }
    public SynergyType getFieldValue(final String name)
    {
        int i;
        i=findField(name);
        if(i<0)
            throw new IllegalArgumentException("Field "+name+" was not found in this structure.");
        return getFieldValue(i);
    }
    /**
     * Linear, case-sensitive search of the descriptor's field names. It returns the 1-based
     * position of the first match, or -1, which the name-based accessors turn into an
     * IllegalArgumentException.
     */
    protected int findField(final String fieldName)
    {
        int i=-1;
        for (int x=0;x<m_field_count;x++)
        {
            if(fieldName.equals(m_sd.m_fields[x].m_name))
            {
                i=x+1;
                break;
            }
        }
        return i;
    }

    /**
     * Builds a named descriptor for one field. getFieldTypeInfo writes the type string into
     * sbField and returns a count. A count of 0 means a plain field; any other value is taken as
     * the array's element count, with the element described by the unnamed overload below. Struct
     * fields throw, and other type codes such as HANDLE or SYSSTRING leave the result null.
     */
    FieldDescriptor makeDescriptor(final IStructManager sm, final int position)
    {
        int i=0;
        FieldDescriptor fd=null;
        StringBuffer sbField=null;
        sbField = new StringBuffer();
        i=sm.getFieldTypeInfo(position,sbField);
        synType st=synType.getType(sbField.toString());
        if (i == 0) //vanila field
        {
            switch(st.typeCode())
            {
                case synType.NULL:
                case synType.ALPHA:
                case synType.DECIMAL:
                case synType.INT:
                    fd=new ScalarDescriptor(sm.getFieldName(position),
                                            st,
                                            sm.getFieldSize(position));
                    break;
                case synType.IMPDEC:
                    fd=new ImpDecDescriptor(sm.getFieldName(position),
                                            sm.getFieldSize(position),
                                            sm.getFieldPrecision(position));
                    break;
                case synType.STRUCT:
                    //make noise...
                    throw new RuntimeException("Tried to make a descriptor for a struct 1.");
                default:
                    break;
            }
        }
        else //make an array descriptor
        {
            fd=new ArrayDescriptor(sm.getFieldName(position),
                                   i, //uint used to indicate array size...
                                   makeDescriptor(sm,position,st));
        }
        return fd;
    }

    /**
     * Uses the same type switch as above but builds unnamed descriptors, which serve as array
     * element descriptors.
     */
    FieldDescriptor makeDescriptor(final IStructManager sm, final int position, final synType st)
    {
        FieldDescriptor fd=null;
        switch(st.typeCode())
        {
            case synType.NULL:
            case synType.ALPHA:
            case synType.DECIMAL:
            case synType.INT:
                fd=new ScalarDescriptor(st,sm.getFieldSize(position));
                break;
            case synType.IMPDEC:
                fd=new ImpDecDescriptor(sm.getFieldSize(position),
                                        sm.getFieldPrecision(position));
                break;
            case synType.STRUCT:
                //make noise...
                throw new RuntimeException("Tried to make a descriptor for a struct 2.");
            default:
                break;
        }
        return fd;

    }

    /**
     * The header is the type, field count, total size and body length. For example, 3 fields, size
     * 20 and a 45-character sValue give "ST[3]20%45". sValue is built first because its length is
     * part of the header. getBytes uses the platform default charset.
     */
    protected byte[] headerStream() throws BadSynParamException, SynProxyMixedTypeArrayException
    {
        if(null==sValue)
            build_sValue();
        StringBuffer sb=null;
        sb=new StringBuffer(20);
        sb.append(type());
        sb.append('[');
        sb.append(m_field_count);
        sb.append(']');
        sb.append(m_total_size);
        sb.append('%');
        sb.append(sValue.length());
        return sb.toString().getBytes();
    }

    protected byte[] bodyStream() throws BadSynParamException, SynProxyMixedTypeArrayException
    {
        // Makes sure sValue exists before the inherited body encoding uses it.
        if(null==sValue)
            build_sValue();
        return super.bodyStream();
    }

    protected void build_sValue() throws BadSynParamException
    {
        SynergyType type=null;
        FieldDescriptor fDesc=null;
        String contents=null;
        StringBuffer sbValue=null;

        // Capacity guess: the data size plus 14 characters per field for delimiters and prefixes.
        sbValue=new StringBuffer(m_total_size + (m_field_count *14));
        //for xrefs and prefix chars;

        for (int i=0; i < m_field_count; i++)
        {
            sbValue.append(STRUCT_FIELD_DELIMITER);
            fDesc=m_sd.m_fields[i];
            type=m_fields[i];

            if (type == null)                                      //not sure that setValue() was ever called
                type = new synNull();

            sbValue.append(FieldPrefix(fDesc, type));

            try
            {
                Parameter parm;
                parm = type.CreateParameter();
                // ISO-8859-1 maps each byte to one char, so the parameter bytes pass into the
                // string unchanged and the string length counts bytes.
                contents=new String(parm.contents(), StandardCharsets.ISO_8859_1);
                sbValue.append(contents);
            }
            catch (Exception e)
            {
                // Any failure is rethrown with the 1-based field number so the failing field can
                // be located.
                throw new BadSynParamException("Field " + (i+1) + ": " + e.getMessage());
            }
            sbValue.append(STRUCT_FIELD_TERMINATOR);
        }
        // The closing '^' ends the struct, so two fields give "^p1c1;^p2c2;^".
        sbValue.append(STRUCT_FIELD_DELIMITER);
        sValue = sbValue.toString();
    }

    /**
     * Builds the text placed before a field's contents. It ends in '%', except for struct fields,
     * which get an empty prefix. An implied-decimal field of size 8 and precision 2 gives
     * "ID8!2%". An alpha field of size 10 gives "10%" when the value's type() is "AL", and "AL10%"
     * when it is "SS".
     */
    private String FieldPrefix(final FieldDescriptor fDesc, final SynergyType value)
    {
        synType fieldType=null;
        ImpDecDescriptor impfd=null;
        StringBuffer sb=null;
        sb = new StringBuffer(10);
        synType structType=fDesc.m_type;
        fieldType=synType.getType(value.type());


        switch (structType.typeCode())
        {
            case synType.STRUCT:
                return "";
            // The array prefix is '@', the element count, the element type string and the element
            // size, plus '!' and the precision when elements are implied decimals. For example, 5
            // ID elements of size 6 and precision 2 give "@5ID6!2%".
            case synType.ARRAY:
                sb.append(ARRAY_PREFIX);
                sb.append(((ArrayDescriptor)fDesc).m_elements);
                sb.append(((ArrayDescriptor)fDesc).m_element_type.getTypeString());
                sb.append(((ArrayDescriptor)fDesc).m_element_size);
                FieldDescriptor elemdesc=((ArrayDescriptor)fDesc).getElementDescriptor();
                if (elemdesc != null)
                {
                    // Reference comparison works because the private synType constructor makes the
                    // shared constants the only instances.
                    if (elemdesc.m_type==synType.ST_IMPDEC)
                    {
                        impfd=(ImpDecDescriptor)elemdesc;
                        sb.append(PRECISION_DELIMITER);
                        sb.append(impfd.m_precision);
                    }
                }
                else
                {
                   StringBuffer m=new StringBuffer();
                   m.append("\nThe ArrayDescriptor for array field \"");
                   m.append(fDesc.m_name);
                   m.append("\" does not contain");
                   m.append(" a descriptor for the element type.");
                   throw new IllegalStateException(m.toString());
                }
                break;
            case synType.IMPDEC:
                sb.append(structType.getTypeString());
                sb.append(fDesc.m_size);
                sb.append(PRECISION_DELIMITER);
                sb.append(((ImpDecDescriptor)fDesc).m_precision);
                break;
            default:
                //the type string is only written when the value's type differs from the field's
                if(fieldType != structType)
                    sb.append(structType.getTypeString());
                sb.append(fDesc.m_size);
                break;
        }
        sb.append(PREFIX_TERMINATOR);
        return sb.toString();
    }

    public String type()
    {
        return synType.ST_STRUCT.getTypeString();
    }

    /**
     * Parses sValue field by field into the existing m_fields objects, in position order. Each
     * field is '^', then type text up to '#', then a body and one trailing character. The body
     * length comes from a ReturnHeader built from "001" plus the type text; unless that text
     * starts with 'S', everything up to '%' is dropped first. A missing '^' prints a message and
     * stops, leaving later fields unchanged.
     */
    protected void setValue() throws SynProxyBadTypeException
    {
        int pos=0;
        int subStart;
        int subLength;
        int contentLength;
        String field;

        String fieldType;
        for (int i=0;i<m_field_count;i++)
        {
            if(sValue.charAt(pos++) != STRUCT_FIELD_DELIMITER)
            {
                System.out.println("parsing exception?");
                break;
            }
            subStart=pos;
            // If no '#' follows, indexOf gives -1 and the substring call throws
            // StringIndexOutOfBoundsException, which the catch below does not handle.
            subLength=sValue.indexOf('#',subStart);
            fieldType=sValue.substring(pos,subLength);
            String sTmp=fieldType;
            if (fieldType.charAt(0) != 'S')
            {
                subLength=fieldType.indexOf(PREFIX_TERMINATOR);
                if (subLength != -1)
                    sTmp= fieldType.substring(subLength + 1);
            }
            StringBuffer sb=new StringBuffer("001");
            sb.append(sTmp);
            pos++; //skip over the STRUCT_FIELD_DELIMITER
            try
            {
                ReturnHeader mHeader;
                mHeader=new ReturnHeader(sb.toString());

                // pos is now one past subStart, so pos + contentLength is the index just after
                // '#', where the body starts. For "^AB#xyz;", subStart is 1, contentLength is 2
                // and the body begins at 4.
                contentLength=fieldType.length();
                subLength=mHeader.getBodyLength();
                field=sValue.substring(pos + contentLength, pos + contentLength+ subLength);
                ReturnParameter mParm = new ReturnParameter(field.getBytes(StandardCharsets.ISO_8859_1),mHeader);
                // Each slot must already hold a value object; a null slot throws
                // NullPointerException here.
                m_fields[i].ReadParameter(mParm);
                // Skips the body and the one character after it. In "^AB#xyz;" with a body length
                // of 3, pos becomes 2+2+3+1 = 8, where the next '^' would be.
                pos=pos+contentLength + subLength+1;

            }
            catch (BadSynParamException bspe)
            {
                throw new SynProxyBadTypeException("Field " + (i+1) + ": " + bspe.getMessage());
            }
        }
    }

    public int size()
    {
        return m_total_size;
    }

    public String toString()
    {
        return toString("");
    }

    /**
     * Walks positions from 1 until getFieldValue throws past m_field_count, putting each field on
     * its own line with pre in front. Nested structs are printed with a fixed two-space indent,
     * whatever pre is. An empty struct yields "".
     */
    protected String toString(final String pre)
    {
        String s1="";
        SynergyType type;
        for (int i=1;;i++)
        {
            try
            {
                type=getFieldValue(i);
                if (type == null)                                  //a field that was never set
                    type = new synNull();
                if(type instanceof synStruct)
                    s1=s1+((synStruct)type).toString("  ");
                else
                    s1=s1+pre+type.toString()+util.eol();
            }
            catch (IllegalArgumentException e)
            {
                break;
            }
        }
       return s1;
    }

    public String getCompatibility()
    {
        return m_compatlevel;
    }

    public void setCompatibility(final String val)
    {
        m_compatlevel=val;
    }
}
