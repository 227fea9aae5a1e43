/*
 * Decodes a server reply of fixed-length text records into instances of a Java class named by the
 * caller, one instance per record, appended to an ArrayList. setStructure runs first: it turns
 * each descriptor into a text line, and createStrflds parses those lines into an ordered list of
 * leaf StructFields carrying width, type code, precision, array description and the path through
 * nested structures. setValue then cuts the reply into records. parseStrLst slices every record
 * field by field, converts each slice by its type code and stores it through the setter or field
 * that findMethod and FindCoerceMethod resolve. headerStream builds the AA or CL length header.
 */
package Quarovik.synTypes;

import java.nio.charset.StandardCharsets;
import Quarovik.util.convert;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Two storage modes are chosen by m_isGenFields. In setter mode each leaf name gets a 'set' prefix
 * and a one-argument declared method receives the value. In field mode the declared field of that
 * name is assigned directly. The flag must be fixed before setStructure runs, because the prefix
 * is added while the descriptor text is parsed, not when values are stored.
 */
public class synArrayList extends SynergyType
{
    /**
     * Records decoded by setValue are appended here. A list passed to a constructor or to
     * value(...) is held as given, so the caller's list gains the decoded objects after any
     * entries it already had.
     */
    protected ArrayList<Object> m_AryLst; //ArrayList to store data
    /**
     * One record-sized slice of the reply per entry. setValue clears and refills it on each call,
     * and parseStrLst reads it by index up to m_Count.
     */
    protected ArrayList<String> m_StrLst; //ArrayList parse out data from server
    /**
     * Leaf fields in record order, filled by createStrflds. Nested structures add no entry of
     * their own, only their leaves with the nesting path, and the order must match the record
     * layout because parseStrLst cuts fields consecutively.
     */
    protected ArrayList<StructFields> m_FieldAL; //ArrayList to hold field information in JAVA structure (i.e byte,short)

    /**
     * Record length in characters, taken from synStruct.size(). setValue divides the reply length
     * by it, so a value of 0, as left by the default constructor, makes setValue throw and report
     * SynProxyBadTypeException.
     */
    private int m_StrucSize;
    /**
     * Number of records: the list size after construction or value(...), then the number of
     * records cut from the reply in setValue, which is what parseStrLst loops over.
     */
    private int m_Count;
    /**
     * setStructure uses it as the number of descriptors to read from getFields(); parseStrLst then
     * overwrites it with the number of leaf entries in m_FieldAL.
     */
    private int m_FieldCount; //Holds number of fields for the structure.
    /**
     * Supplies the record size and the compatibility string that createStrflds copies into every
     * StructFields, so each field is decoded under the 1.2 rules or the wider ones.
     */
    private synStruct m_SynStruct;
    /**
     * Fully qualified name passed to Class.forName in parseStrLst. It is private and set only by
     * the constructors, so an object made with the default constructor keeps the empty name.
     */
    private String m_StrucName;
    /**
     * Setter chosen by the most recent findMethod or FindCoerceMethod call. findMethod clears it
     * first, so it is null in field mode and for a type code with no lookup branch.
     */
    private Method m_Method;
    /**
     * Field chosen by the most recent findMethod call in field mode. Setter mode does not reset
     * it, so it is only meaningful while m_isGenFields is true.
     */
    private Field m_Field;
    /**
     * Object that receives the value: the record instance, or the nested object reached by
     * following the field's ';'-separated path of _str fields. parseStrLst passes it to every
     * invoke and set right after findMethod.
     */
    private Object m_createdInst;
    /**
     * Selects the AA prefix in headerStream instead of CL; changed only through setSystemAL.
     */
    private boolean isSystemAL = false;
    /**
     * true assigns declared fields by name, false calls 'set'+name methods. It is read both when
     * names are built in createStrflds and when each value is stored in parseStrLst.
     */
    private boolean m_isGenFields = false;

    /**
     * Byte-order flag passed to the convert routines for IN, EN and integer-array fields. It is
     * static, so one assignment changes binary decoding for every instance at once.
     */
    public static int os_endian = 0;

    /**
     *  Constructor: Create a new arrayList based on the structure passed to it. In the event a conversion to an invalid type occurs
     *  the underlying methods will be searched for a method that will allow conversion of he utility of the type.
     *  The field names will be obtained thru a deeper level of reflection. They will be supplied "set" preceding
     *  the name as this is a SET operation.
     *  These methods will be utilized to load up the arrayList.
     */
    public synArrayList(ArrayList<Object> al, String strucName, synStruct syn_struct, StructDescriptor descriptors)
    {
        // The list is kept by reference, so decoded records are added after the entries it already
        // holds. A null list throws NullPointerException at size() on the next line.
        m_AryLst = al;
        m_Count = al.size();
        m_FieldAL = new ArrayList<StructFields>();
        m_StrLst = new ArrayList<String>();
        m_StrucName = strucName;
        // Runs while m_isGenFields is still false, so every leaf name gets the 'set' prefix.
        // Calling setGenFields(true) afterwards does not rename them, and the later field lookups
        // would then search for 'set'-prefixed field names.
        setStructure(syn_struct,descriptors);
    }

    /**
     *  Constructor: Create a new arrayList based on the structure passed to it. In the event a conversion to an invalid type occurs
     *  the underlying methods will be searched for a method that will allow conversion of he utility of the type.
     *  The field names will be obtained thru a deeper level of reflection. They will be supplied "set" preceding
     *  the name as this is a SET operation.
     *  These methods/fields will be utilized to load up the arrayList.
     */
    public synArrayList(ArrayList<Object> al, String strucName, synStruct syn_struct, StructDescriptor descriptors,boolean isGenFields)
    {
        m_AryLst = al;
        m_Count = al.size();
        m_FieldAL = new ArrayList<StructFields>();
        m_StrLst = new ArrayList<String>();
        m_StrucName = strucName;
        // Set before setStructure so createStrflds leaves the names bare in field mode. Swapping
        // these two lines would build 'set'-prefixed names that getDeclaredField would then look
        // up as field names.
        m_isGenFields = isGenFields;
        setStructure(syn_struct,descriptors);
    }

    /**
     * Starts empty with no structure and an empty class name. setStructure must run before
     * setValue, because m_StrucSize 0 makes setValue fail, and the class name cannot be set
     * afterwards by any method of this class.
     */
    public synArrayList()
    {
        m_AryLst = new ArrayList<Object>();
        m_StrucSize = 0;
        m_Count = 0;
        m_FieldAL = new ArrayList<StructFields>();
        m_StrLst = new ArrayList<String>();
        m_FieldCount = 0;
        m_StrucName = "";
    }

    /**
     * setStructure: Must be set to load the structure information for the proxy.
     */
    public void setStructure(synStruct s, StructDescriptor descript)
    {
        int i = 0;
        int i2=0;
        int len;
        // Receives one text line per descriptor. createStrflds consumes it by removing lines from
        // its front, so it is empty once parsing has finished.
        ArrayList<String> al = new ArrayList<String>();
        int looper=0;
        int s2=0;
        int LineBreak = '\n';
        String fld = "";
        String line="";
        String arr="";

        // The structure and record size are replaced, but m_FieldAL is appended to and not cleared
        // here, so a second call adds its leaf fields after those of the first.
        m_SynStruct = s;
        m_StrucSize = m_SynStruct.size();
        // Used as the number of entries read from getFields(). An array shorter than this count
        // throws ArrayIndexOutOfBoundsException in the loop below.
        m_FieldCount = descript.getFieldCount();

        /*
         * Convert the elements of the StructDescriptor into a string for parsing. Pipe each descriptor into a string
         * separating each field with a newline.
        */
        FieldDescriptor[] desc = descript.getFields();

        // Each descriptor's toString() becomes one line ending in a newline. createStrflds depends
        // on that text containing the 'Name:', 'Type:', 'Size:', 'Fields:', 'Precision:' and
        // parenthesis markers it searches for.
        for(int q = 0;q<m_FieldCount;q++)
        {
            fld = desc[q].toString();
            line += fld + "\n";
        }

        //Push each field separated by \n
        len = line.length();
        // Splits the text back into lines. end is the next newline at or after i2; the piece runs
        // from s2 to end; s2 moves just past the newline and i2 one character further; i counts
        // consumed characters, so the loop stops after the last newline. For the text A, newline,
        // BC, newline: end 1 gives A with s2 2 and i2 3, then end 4 gives BC, and i reaches 5, the
        // length.
        while (i < len)
        {
            int end = line.indexOf(LineBreak, i2);
            String myfield = line.substring(s2, end);
            s2 = end+1;
            i2 += (end + 2)-i2;
            i += (myfield.length() + 1);
            al.add(myfield);
        }

        //Call recurse to parse the strings into field information its needed for the building of the structure.
        createStrflds(al,looper,arr,al.size(),m_SynStruct.getCompatibility());
    }
    /*
     * createStrflds: Utilized by setStructure to parse the StructDescriptors and load up Structure fields.
    */
    private int createStrflds(ArrayList<String> StrLst, int looper,String InstName,
                              int Count, String type)
    {
        // Takes descriptor lines from the front of StrLst, a list shared with the recursive calls,
        // and appends one StructFields per leaf field. InstName is the ';'-joined path of nested
        // structure fields and is empty at the top level. Count is how many fields this level
        // should take, a nested structure counting as one; the return value is how many it
        // counted.
        String name ="";
        String arr="";
        String typ ="";
        int l1=0;
        int l2=0;
        int size=0;
        int precision=0;
        // a counts entries at this level. The top-level call passes the total number of lines as
        // Count, which is never less than the number of top-level entries, so there the loop ends
        // when the shared list is empty.
        int a=0;

        //Check to see when still in loop through the structure
        while (a < Count && 0 < StrLst.size())
        {
            //Always remove the first element in the list when parsing.
            String s = StrLst.remove(0);
            // Skips the five-character marker plus two more characters and reads up to the next
            // double quote. A line such as Name: "QTY" Type: DE Size: 5 therefore yields name QTY,
            // type DE and size 5 from the three reads below.
            l1 = s.indexOf("Name:") + 7;
            name = s.substring(l1, s.indexOf("\"", l1));

            // Skips 'Type:' and one character and reads up to the next space, so the type code
            // must be followed by a space or substring is given an end of -1 and throws.
            l1 = s.indexOf("Type:") + 6;
            typ = s.substring(l1, s.indexOf(" ", l1));

            // A nested structure yields no StructFields of its own. Its path element is
            // name+'_str', joined to the parent path with ';', and the next numflds lines are
            // parsed recursively under that path. For example ADDR at top level gives ADDR_str,
            // and a structure ZIP inside it gives ADDR_str;ZIP_str for ZIP's leaves.
            if (typ.equals("ST"))
            {
                looper += 1;
                l1 = s.indexOf("Fields:") + 8;
                l2 = s.indexOf(" ", l1);
                if (l2 < 0)
                    l2 = s.length();

                //Obtain all the fields attaching to the nested structure
                int numflds = Integer.parseInt(s.substring(l1, l2).trim());
                String spc = "";

                //Combine the fields declarations to each other for later parsing.
                if(InstName.length() > 1)
                    spc =InstName + ";"+ name+"_str";
                else // no more than 1
                    spc = name+"_str";

                //Parse the fields of the nested structures same subroutine.
                int aa = createStrflds(StrLst, looper,spc,numflds,type);
                // The nested structure counts as a single entry of this level, whatever its own
                // field count. aa is added to looper, which is only accumulated and passed down,
                // never read to decide how parsing proceeds.
                a += 1;
                looper +=aa;
            }
            else
            {
                // The width follows 'Size:' and one skipped character, up to a space or the end of
                // the line. It is the number of characters parseStrLst cuts for this field, and
                // for an AR field it is the whole array's width, so it must cover the element
                // count times the element size.
                l1 = s.indexOf("Size:") + 6;
                l2 = s.indexOf(" ", l1);
                if (l2 < 0)
                    l2 = s.length();
                size = Integer.parseInt((s.substring(l1, l2)).trim());

                //Obtain the precision of an implied decimal field
                if (typ.equals("ID"))
                {
                    // Precision follows 'Precision:' and one character. Unlike the other numbers
                    // it is not trimmed, so anything other than digits before the next space or
                    // the end makes parseInt throw NumberFormatException.
                    l1 = s.indexOf("Precision:") + 11;
                    l2 = s.indexOf(" ", l1);
                    if (l2 < 0)
                        l2 = s.length();
                    precision = Integer.parseInt(s.substring(l1, l2));
                }
                else
                    precision = 0;

                //No arrays stored in the StructDescriptor only information about dimensions and size.
                if (typ.equals("AR"))
                {
                    // Everything between the first '(' and the following ')', or the end of the
                    // line, is kept as the array description that parseStrLst decodes into element
                    // count, element type, element size and precision.
                    l1 = s.indexOf("(") + 1;
                    l2 = s.indexOf(")", l1);
                    if (l2 < 0)
                        l2 = s.length();
                    arr = s.substring(l1, l2);
                }

                //Create a StructFields object for each one of the fields in the descriptor passed in.
                if(!m_isGenFields)
                    name = "set"+name;

                // Setter mode has just prefixed the name, so QTY becomes setQTY for
                // getDeclaredMethod, while field mode keeps QTY for getDeclaredField. InstName is
                // the nesting path, empty at top level, arr holds the description last read from
                // an AR line, and the compatibility string is attached so parseStrLst can pick the
                // 1.2 or the wider type rules for each field.
                StructFields sf =  new StructFields(InstName,name,typ,size,precision,arr);
                sf.setCompatibility(type);
                m_FieldAL.add(sf);
                looper += 1;
                a += 1;
            }
        }

        // Returns the number of entries consumed at this level. The loop also stops when the
        // shared list runs out, so a structure announcing more fields than lines remain returns a
        // smaller count without raising an error.
        return a;
    }
    /**
     * Affects how values are stored from now on, but names already in m_FieldAL keep the prefix
     * decision made when setStructure ran, so the mode must be chosen before setStructure, as the
     * five-argument constructor does.
     */
    public void setGenFields(boolean genFields)
    {
        m_isGenFields = genFields;
    }
    /**
     * Resolves where one field's value goes and leaves the result in m_createdInst plus m_Method
     * or m_Field. type is the field's code, or the element code for arrays; isArr 0 or 1 picks
     * scalar or array parameter types; size drives the width rules. getDeclaredMethod and
     * getDeclaredField see only members declared on that exact class, not inherited ones, and a
     * missing member throws an exception that setValue reports as SynProxyBadTypeException.
     */
    private void findMethod(Class<?> c,Object instance,StructFields sf, String type,int isArr,
                            int size,String compatibility) throws Exception
    {
        // Cleared on every call so that a type code with no lookup branch leaves null instead of
        // the setter found for the previous field.
        m_Method = null;
        Class<?> clss = c;// m_StrucName
        // Starts at the record instance; the path walk below replaces it with the nested object
        // that actually declares the member.
        m_createdInst = instance;
        int i=0;
        String instStr = sf.getInstName();
        Object nObjVar=null;

        // A non-empty path means the member sits in a nested object. Each ';'-separated element
        // names a declared field whose current value is read and becomes the next object to
        // search, so for ADDR_str;ZIP_str the record's ADDR_str object is fetched, then its
        // ZIP_str object, and the member is looked up on that. Every nested object must already
        // exist, since a null value throws NullPointerException at getClass().
        if(instStr.length() > 1)
        {
            int prev=0;
            String curr = "";

            if(instStr.contains(";") == true)
            {
                i = instStr.indexOf(";",prev);
                //When there are levels.....
                while (i >= 0)
                {
                    //grab the name
                    curr = instStr.substring(prev,i);
                    prev = i + 1;
                    //Grab each level
                    nObjVar = clss.getDeclaredField(curr).get(m_createdInst);
                    // Uses the runtime class of the value, not the declared field type, so members
                    // declared on a subclass instance held in the field are the ones searched.
                    clss = Class.forName(nObjVar.getClass().getName());
                    m_createdInst = nObjVar;
                    //Set the next argument.
                    i = instStr.indexOf(";",prev);
                    //leave when last level arrives
                    if(i < 0)
                        break;
                }
                //Set to the current position in the field to grab
                curr = instStr.substring(prev,instStr.length());
            }
            else
                curr = instStr;

            //Retrieve low level object
            nObjVar = clss.getDeclaredField(curr).get(m_createdInst);
            //Again, grab the class and a modifiable toplevel so you can invoke the low level method.
            clss = Class.forName(nObjVar.getClass().getName());
            m_createdInst = nObjVar;
        }

        // Field mode needs only the name; the value's Java type is read later from
        // m_Field.getType() in parseStrLst.
        if(m_isGenFields)
            m_Field = clss.getDeclaredField(sf.getName());
        else //All other search functions utilize "set"
        {
            //Search for a method without coersion.
            if (type.equals("AL"))
            {
                // Alpha fields need a setter taking exactly String, or String[] for arrays. There
                // is no coercion fallback here, so a missing setter throws NoSuchMethodException
                // straight to the caller.
                if (isArr == 0)
                {
                    Class<?>[] oParaClass =
                        {Class.forName("java.lang.String")};
                    m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                       oParaClass);
                }
                else
                {
                    Class<?>[] oParaClass =
                        {Class.forName("[Ljava.lang.String;")};
                    m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                       oParaClass);
                }
            }
            //String representing a DECIMAL value
            else if (type.equals("DE"))
            {
                //Single value
                if (isArr == 0)
                {
                    // A decimal field's size is its digit count. Under 1.2 the parameter follows
                    // storage width: 1 byte, 2 short, up to 4 int, otherwise long. Otherwise it
                    // follows the digits a type can hold: up to 2 byte, up to 4 short, up to 9
                    // int, up to 18 long, beyond that BigDecimal. For example size 3 asks for int
                    // under 1.2 but short otherwise, since 999 fits a short.
                    try
                    {
                        //If 1.2 is selected then it will always search for only one method.
                        if (compatibility.equals("1.2"))
                        {
                            //Test for primitive types
                            if (size == 1)
                            {
                                Class<?>[] oParaClass =
                                    {byte.class};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                            else if (size == 2)
                            {
                                Class<?>[] oParaClass =
                                    {short.class};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                            else if (size <= 4)
                            {
                                Class<?>[] oParaClass =
                                    {int.class};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                            else //No bigdec in 1.2
                            {
                                Class<?>[] oParaClass =
                                    {long.class};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                        }
                        else
                        {
                            //Try and find 1.2 Methods
                            if (size <= 2)
                            {
                                Class<?>[] oParaClass =
                                    {byte.class};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                            else if (size <= 4)
                            {
                                Class<?>[] oParaClass =
                                    {short.class};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                            else if (size <= 9)
                            {
                                Class<?>[] oParaClass =
                                    {int.class};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                            else if (size <= 18)
                            {
                                Class<?>[] oParaClass =
                                    {long.class};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                            else
                            {
                                Class<?>[] oParaClass =
                                    {BigDecimal.class};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                        }
                    }
                    catch (NoSuchMethodException t)
                    {
                        //Try in the instance that someone had implemented their own types handling,
                        //such as Java.util.Calendar or java.util.Date.
                        if (compatibility.equals("1.2"))
                        {
                            // Under 1.2 the only fallback is a Date parameter. parseStrLst first
                            // tries to pass a number, gets IllegalArgumentException, and then
                            // builds the Date from the digits in its catch block.
                            Class<?>[] oParaClass =
                                {Class.forName("java.util.Date")};
                            m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                               oParaClass);
                        }
                        else
                        {
                            // Later compatibilities try the ordered parameter list in
                            // FindCoerceMethod, whose final failed lookup propagates as
                            // NoSuchMethodException.
                            FindCoerceMethod(clss, sf.getName(), type, isArr);
                        }
                    }
                }
                else //ARRAYS (Remember Coersion has no support in 1.2 anyways).
                {
                    try
                    {
                        if (compatibility.equals("1.2"))
                        {
                            //Check for primitives again.
                            if (size == 1)
                            {
                                Class<?>[] oParaClass =
                                    {Class.forName("[B")};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                            else if (size == 2)
                            {
                                Class<?>[] oParaClass =
                                    {Class.forName("[S")};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                            else if (size <= 4)
                            {
                                Class<?>[] oParaClass =
                                    {Class.forName("[I")};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                            else //Only 1.2 compatibility here
                            {
                                Class<?>[] oParaClass =
                                    {Class.forName("[J")};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                        }
                        else
                        {
                            //Try for 1.2 Methods again
                            if (size <= 2)
                            {
                                Class<?>[] oParaClass =
                                    {Class.forName("[B")};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                            else if (size <= 4)
                            {
                                Class<?>[] oParaClass =
                                    {Class.forName("[S")};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                            else if (size <= 9)
                            {
                                Class<?>[] oParaClass =
                                    {Class.forName("[I")};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                            else if (size <= 18)
                            {
                                Class<?>[] oParaClass =
                                    {Class.forName("[J")};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                            else
                            {
                                Class<?>[] oParaClass =
                                    {Class.forName("[Ljava.math.BigDecimal;")};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                        }
                    }
                    catch (NoSuchMethodException t)
                    {
                        //Try again with 1.2 Compatibility for Date or Calendar Classes
                        if (compatibility.equals("1.2"))
                        {
                            // Under 1.2 the only array fallback is Date[], matching the Date[]
                            // built in parseStrLst's catch block for decimal arrays.
                            Class<?>[] oParaClass =
                                {Class.forName("[Ljava.util.Date;")};
                            m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                               oParaClass);
                        }
                        else
                            FindCoerceMethod(clss, sf.getName(), type, isArr);
                    }
                }
            }
            //String representing a IMPLIED DECIMAL
            else if (type.equals("ID"))
            {
                // Implied decimals go to double under 1.2 with no fallback, so a missing double
                // setter throws at once. Otherwise up to 16 characters asks for double and more
                // for BigDecimal, and a miss continues in FindCoerceMethod.
                if (isArr == 0)
                {
                    //Check the 1.2 versions.
                    if (compatibility.equals("1.2"))
                    {
                        Class<?>[] oParaClass =
                            {double.class};
                        m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                           oParaClass);
                    }
                    else
                    {
                        try
                        {
                            if (size <= 16)
                            {
                                Class<?>[] oParaClass =
                                    {double.class};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                            else
                            {
                                Class<?>[] oParaClass =
                                    {BigDecimal.class};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                        }
                        catch (NoSuchMethodException t)
                        {
                            FindCoerceMethod(clss, sf.getName(), type, isArr);
                        }
                    }
                }
                //Arrays
                else
                {
                    //Always compare to 1.2
                    if (compatibility.equals("1.2"))
                    {
                        // Arrays follow the same split: only double[] under 1.2; otherwise
                        // double[] for elements up to 16 characters and BigDecimal[] beyond, then
                        // the coercion list.
                        Class<?>[] oParaClass =
                            {Class.forName("[D")};
                        m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                           oParaClass);
                    }
                    else
                    {
                        try
                        {
                            if (size <= 16)
                            {
                                Class<?>[] oParaClass =
                                    {Class.forName("[D")};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                            else
                            {
                                Class<?>[] oParaClass =
                                    {Class.forName(
                                        "[Ljava.math.BigDecimal;")};
                                m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                                   oParaClass);
                            }
                        }
                        catch (NoSuchMethodException t)
                        {
                            FindCoerceMethod(clss, sf.getName(), type, isArr);
                        }

                    }
                }
            }
            //String representing an INTEGER
            else if (type.equals("IN"))
            {
                //SINGLE
                try
                {
                    // Integer fields are binary, so size counts bytes: 1 byte, 2 short, up to 4
                    // int, otherwise long, the same under every compatibility. The try covers both
                    // the scalar and the array lookups, and either falls back to FindCoerceMethod.
                    if (isArr == 0)
                    {
                        if (size == 1)
                        {
                            Class<?>[] oParaClass =
                                {byte.class};
                            m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                               oParaClass);
                        }
                        else if (size == 2)
                        {
                            Class<?>[] oParaClass =
                                {short.class};
                            m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                               oParaClass);
                        }
                        else if (size <= 4)
                        {
                            Class<?>[] oParaClass =
                                {int.class};
                            m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                               oParaClass);
                        }
                        else
                        {
                            Class<?>[] oParaClass =
                                {long.class};
                            m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                               oParaClass);
                        }

                    }
                    //Arrays
                    else
                    {
                        if (size == 1)
                        {
                            Class<?>[] oParaClass =
                                {Class.forName("[B")};
                            m_Method = clss.getDeclaredMethod(sf.getName(),
                                oParaClass);
                        }
                        else if (size == 2)
                        {
                            Class<?>[] oParaClass =
                                    {Class.forName("[S")};
                            m_Method = clss.getDeclaredMethod(sf.getName(),
                                oParaClass);
                        }
                        else if (size <= 4)
                        {
                            Class<?>[] oParaClass =
                                {Class.forName("[I")};
                            m_Method = clss.getDeclaredMethod(sf.getName(),
                                oParaClass);
                        }
                        else
                        {
                            Class<?>[] oParaClass =
                                {Class.forName("[J")};
                            m_Method = clss.getDeclaredMethod(sf.getName(),
                                oParaClass);
                        }

                    }
                }
                catch (NoSuchMethodException tt)
                {
                    FindCoerceMethod(clss,sf.getName(),type,isArr);
                }
            }
            //Searching for a mapped Enum (Int) type
            else if (type.equals("EN"))
            {
                // Enum fields use the same byte-width mapping as IN but have no coercion fallback,
                // so a setter taking exactly that primitive, or that primitive array, must exist.
                if (isArr == 0)
                {
                    if (size == 1)
                    {
                        Class<?>[] oParaClass =
                            {byte.class};
                        m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                           oParaClass);
                    }
                    else if (size == 2)
                    {
                        Class<?>[] oParaClass =
                            {short.class};
                        m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                           oParaClass);
                    }
                    else if (size <= 4)
                    {
                        Class<?>[] oParaClass =
                            {int.class};
                        m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                           oParaClass);
                    }
                    else
                    {
                        Class<?>[] oParaClass =
                            {long.class};
                        m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                           oParaClass);
                    }
                }
                //Arrays
                else
                {
                    if (size == 1)
                    {
                        Class<?>[] oParaClass =
                            {Class.forName("[B")};
                        m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                           oParaClass);
                    }
                    else if (size == 2)
                    {
                        Class<?>[] oParaClass =
                            {Class.forName("[S")};
                        m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                           oParaClass);
                    }
                    else if (size <= 4)
                    {
                        Class<?>[] oParaClass =
                            {Class.forName("[I")};
                        m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                           oParaClass);
                    }
                    else //Long
                    {
                        Class<?>[] oParaClass =
                            {Class.forName("[J")};
                        m_Method = clss.getDeclaredMethod(sf.getName(),
                                                                           oParaClass);
                    }
                }
            }
        }
    }
    /*
     *  FindCoerceMethod: Search for a method to utilize with type conversion.
    */
    private void FindCoerceMethod(Class<?> sc, String FieldName, String type,int isArr) throws Exception
    {
        // Tries parameter types in a fixed order and keeps the first declared setter found; each
        // failed lookup moves on to the next, and the last one's NoSuchMethodException reaches the
        // caller. Scalar DE tries Calendar, BigDecimal, byte, short, int, long and boolean; scalar
        // ID tries float, BigDecimal and double; scalar IN tries BigDecimal, byte, short, int,
        // long and boolean. Any other type code leaves m_Method as findMethod left it.
        Class<?>[] oParaClass;

        if(type.equals("DE"))
        {
            //SINGLE
            if(isArr==0)
            {
                //Numerics and Objects need to be supported to hold decimal type variable
                try
                {

                    // Calendar is tried before every numeric type, so a DE setter taking Calendar
                    // wins. parseStrLst then fails to pass it a number, since no type-name branch
                    // matches, and builds a Calendar in its IllegalArgumentException handler.
                    oParaClass = new Class[]{Class.forName("java.util.Calendar")};
                    m_Method = sc.getDeclaredMethod(FieldName,
                                                                     oParaClass);
                }
                //Objects and numeric types attempted first
                //Fall thru progression allows for utility to obtain the correct
                // coersion if at all possible.
                catch(NoSuchMethodException tt)
                {
                    try
                    {
                        oParaClass = new Class[]{BigDecimal.class};
                        m_Method = sc.getDeclaredMethod(FieldName,oParaClass);
                    }
                    catch(NoSuchMethodException tt0)
                    {
                        //Primitive types
                        try
                        {
                            oParaClass =
                                new Class[]{byte.class};
                            m_Method =
                                    sc.getDeclaredMethod(FieldName,
                                                         oParaClass);
                        }
                        catch (NoSuchMethodException tt1)
                        {
                            try
                            {
                                oParaClass =
                                    new Class[]{short.class};
                                m_Method =
                                        sc.getDeclaredMethod(FieldName,
                                                             oParaClass);
                            }
                            catch (NoSuchMethodException tt2)
                            {
                                try
                                {
                                    oParaClass =
                                        new Class[]{int.class};
                                    m_Method =
                                            sc.getDeclaredMethod(FieldName,
                                                                 oParaClass);
                                }
                                catch (NoSuchMethodException tt3)
                                {
                                    try
                                    {
                                        oParaClass =
                                            new Class[]{long.class};
                                        m_Method =
                                                sc.getDeclaredMethod(FieldName,
                                                                     oParaClass);
                                    }
                                    catch (NoSuchMethodException tt4)
                                    {
                                        oParaClass =
                                            new Class[]
                                                {boolean.
                                                class};
                                        m_Method =
                                                sc.getDeclaredMethod(FieldName,
                                                                     oParaClass);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //ARRAYS
            else
            {
                //Various
                try
                {
                    // The array order mirrors the scalar one, starting with Calendar[] and ending
                    // with the wrapper array Boolean[] rather than a primitive boolean array.
                    oParaClass = new Class[]
                        {Class.forName("[Ljava.util.Calendar;")};
                    m_Method = sc.getDeclaredMethod(FieldName,
                            oParaClass);
                }
                catch (NoSuchMethodException tt)
                {
                    //Coerce always check for BigDec in arrays
                    try
                    {
                        oParaClass = new Class[]
                            {Class.forName("[Ljava.math.BigDecimal;")};
                        m_Method = sc.getDeclaredMethod(FieldName,
                                oParaClass);
                    }
                    catch (NoSuchMethodException tt0)
                    {
                        try
                        {
                            oParaClass = new Class[]
                                {Class.forName("[B")};
                            m_Method = sc.getDeclaredMethod(FieldName,
                                    oParaClass);
                        }
                        catch (NoSuchMethodException tt1)
                        {
                            try
                            {
                                oParaClass = new Class[]
                                    {Class.forName("[S")};
                                m_Method = sc.getDeclaredMethod(FieldName,
                                        oParaClass);
                            }
                            catch (NoSuchMethodException tt2)
                            {
                                try
                                {
                                    oParaClass = new Class[]
                                        {Class.forName("[I")};
                                    m_Method = sc.getDeclaredMethod(FieldName,
                                            oParaClass);
                                }
                                catch (NoSuchMethodException tt3)
                                {
                                    try
                                    {
                                        oParaClass = new Class[]
                                            {Class.forName("[J")};
                                        m_Method = sc.getDeclaredMethod(FieldName,
                                                oParaClass);
                                    }
                                    catch (NoSuchMethodException tt4)
                                    {
                                        oParaClass = new Class[]
                                            {Class.forName(
                                                "[Ljava.lang.Boolean;")};
                                        m_Method = sc.getDeclaredMethod(
                                                FieldName,oParaClass);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        //Various coercions for datatype oonversions for Implied decimal
        else if(type.equals("ID"))
        {
            //SINGLE
            if(isArr==0)
            {
                try
                {
                    // float is tried first, ahead of BigDecimal and double; parseStrLst has a
                    // matching float branch that parses the slice with new Float.
                    oParaClass = new Class[]{float.class};
                    m_Method = sc.getDeclaredMethod(FieldName,
                                                                     oParaClass);
                }
                catch(NoSuchMethodException tt)
                {
                    //Various coercions for data type conversions for Implied decimal
                    try
                    {
                        oParaClass = new Class[]{BigDecimal.class};
                        m_Method = sc.getDeclaredMethod(FieldName,
                                                                         oParaClass);
                    }
                    catch(NoSuchMethodException tt0)
                    {
                        oParaClass = new Class[]{double.class};
                        m_Method = sc.getDeclaredMethod(FieldName,
                                                                         oParaClass);
                    }
                }
            }
            //Arrays
            else
            {
                try
                {
                    oParaClass = new Class[]{Class.forName("[F")};
                    m_Method = sc.getDeclaredMethod(FieldName,
                                                                     oParaClass);
                }
                catch(NoSuchMethodException tt)
                {
                    try
                    {
                        oParaClass = new Class[]
                        {Class.forName("[Ljava.math.BigDecimal;")};
                        m_Method = sc.getDeclaredMethod(FieldName,
                                                                         oParaClass);
                    }
                    catch(NoSuchMethodException tt0)
                    {
                        oParaClass = new Class[]{Class.forName("[D")};
                        m_Method = sc.getDeclaredMethod(FieldName,
                                       oParaClass);
                    }
                }
            }
        }
        //Various conversions must be implemented for integers to allow catching multiple types.
        else if(type.equals("IN"))
        {
            //SINGLE
            if(isArr==0)
            {
                try
                {
                    // BigDecimal is tried first; parseStrLst has a BigDecimal branch for IN that
                    // builds the value from lresult.
                    oParaClass = new Class[]{BigDecimal.class};
                    m_Method = sc.getDeclaredMethod(FieldName,
                                                                     oParaClass);
                }
                catch (NoSuchMethodException e)
                {
                    //First due Primitive Data conversions
                    try
                    {
                        oParaClass = new Class[]
                            {byte.class};
                        m_Method = sc.getDeclaredMethod(FieldName,
                                                                         oParaClass);
                    }
                    catch (NoSuchMethodException tt)
                    {
                        try
                        {
                            oParaClass = new Class[]
                                {short.class};
                            m_Method = sc.getDeclaredMethod(FieldName,
                                                                             oParaClass);
                        }
                        catch (NoSuchMethodException tt0)
                        {
                            try
                            {
                                oParaClass = new Class[]
                                    {int.class};
                                m_Method = sc.getDeclaredMethod(FieldName,
                                                                                 oParaClass);
                            }
                            catch (NoSuchMethodException tt1)
                            {
                                try
                                {
                                    oParaClass = new Class[]
                                        {long.class};
                                    m_Method = sc.getDeclaredMethod(FieldName,
                                        oParaClass);
                                }
                                catch (NoSuchMethodException tt2)
                                {
                                    oParaClass = new Class[]
                                        {boolean.class};
                                    m_Method = sc.getDeclaredMethod(FieldName,
                                        oParaClass);
                                }
                            }
                        }
                    }
                }
            }
            //Arrays
            else
            {
                //Coersion to catch a variety of types.
                try
                {
                    // The array order is BigDecimal[], byte[], short[], int[], long[] and finally
                    // Boolean[].
                    oParaClass = new Class[]
                        {Class.forName("[Ljava.math.BigDecimal;")};
                    m_Method = sc.getDeclaredMethod(FieldName,
                            oParaClass);
                }
                catch (NoSuchMethodException tt)
                {
                    try
                    {
                        oParaClass = new Class[]{Class.forName("[B")};
                        m_Method = sc.getDeclaredMethod(FieldName,
                                                                         oParaClass);
                    }
                    catch (NoSuchMethodException tt0)
                    {
                        try
                        {
                            oParaClass = new Class[]
                                {Class.forName("[S")};
                            m_Method = sc.getDeclaredMethod(FieldName,
                                                                             oParaClass);
                        }
                        catch (NoSuchMethodException tt1)
                        {
                            try
                            {
                                oParaClass = new Class[]
                                    {Class.forName("[I")};
                                m_Method = sc.getDeclaredMethod(FieldName,
                                    oParaClass);
                            }
                            catch (NoSuchMethodException tt2)
                            {
                                try
                                {
                                    oParaClass = new Class[]
                                        {Class.forName("[J")};
                                    m_Method = sc.getDeclaredMethod(FieldName,
                                        oParaClass);
                                }
                                catch (NoSuchMethodException tt3)
                                {
                                    oParaClass = new Class[]
                                        {Class.forName(
                                            "[Ljava.lang.Boolean;")};
                                    m_Method = sc.getDeclaredMethod(
                                        FieldName,oParaClass);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    //Allow for client to retrieve ArrayList.
    public ArrayList<Object> value()
    {
        // Returns the held list itself, not a copy, so records decoded by later setValue calls
        // appear in it.
        return m_AryLst;
    }

    /*
     * Replace the ArrayList held by this object.
     */
    public void value(ArrayList<Object> al)
    {
        // Replaces only the list and its count. The structure, field list and class name stay as
        // they were, so the next setValue appends its records to this new list.
        m_AryLst = al;
        m_Count = al.size();
    }

    @Override
    public String type()
    {
        // Reports CL even when isSystemAL is set; only headerStream switches to the AA prefix.
        return "CL";
    }
    /*
     * Override of the parent abstract class to setValue mechanism
    */
    @Override
    protected void setValue() throws SynProxyBadTypeException
    {
        try
        {
            // The record count is the reply length divided by the record size, rounded down: a
            // 250-character reply with 100-character records gives 2 records, and the last 50
            // characters are ignored. A record size of 0 throws ArithmeticException here, which is
            // reported as SynProxyBadTypeException.
            m_Count = sValue.length()/m_StrucSize;
            // Only this reply's records are parsed, not those of an earlier call.
            m_StrLst.clear();
            int remLen = 0;
            int strucLen = m_StrucSize;
            String chunk = "";

            //parse each record of the structure received
            for(int i=0;i<m_Count;i++)
            {
                // remLen and strucLen are the start and end of record i, so with size 100 the
                // slices are 0 to 100, 100 to 200, and so on.
                chunk = sValue.substring(remLen,strucLen);
                m_StrLst.add(chunk);
                remLen += m_StrucSize;
                strucLen += m_StrucSize;
            }
            //Break up based on the description of field types and load the ArrayList
            parseStrLst();
        }
        catch(Exception e)
        {
            // Any failure in slicing, reflection or conversion, including NoSuchMethodException
            // and NumberFormatException, is reported as this one exception carrying only the
            // cause's message.
            throw new SynProxyBadTypeException(
                "Error parsing data to structure format: " + e.getMessage());
        }
    }
    /*
     * parseStrLst: Breaks up each field in structure so it can be put into FieldType
     * and placed in ArrayList.
     */
    private void parseStrLst()  throws Exception
    {
        // Leaf count from createStrflds; every record is cut into exactly these fields, in this
        // order.
        m_FieldCount = m_FieldAL.size();
        int strLen = 0;
        int i2=0;
        int isArr = 0;
        // Resolved once per reply. The class must be loadable by name and declare a no-argument
        // constructor that reflection may call, since setAccessible is not used.
        Class<?> StrucClass = Class.forName(m_StrucName);
        Class<?>[] oParaClass = {};
        Object[] oParams = {};
        // One reusable argument slot: every invoke passes this array, so a[0] is overwritten
        // before each call.
        Object[] a = new Object[1]; //Argument holder for the setter invocations
        Constructor<?> cn = StrucClass.getDeclaredConstructor(oParaClass);
        Object instance = null;

        //Loop thru AL holding all the data
        for(int i=0;i<m_Count;i++)
        {
            // A fresh object per record. It is added to m_AryLst only after all its fields are
            // set, so an exception partway through a record adds nothing for that record, while
            // earlier records stay in the list.
            instance = cn.newInstance(oParams);

            //Call each record of data and parse that one out like the others
            String s = m_StrLst.get(i);
            // strLen is the offset of the current field within the record and restarts at 0 for
            // each record.
            strLen = 0;//Set length of pos weill parsing thru fields
            for(int i1=0;i1<m_FieldCount;i1++)
            {
                //Retrieve the information abount the field from descriptor
                StructFields field = m_FieldAL.get(i1);
                String compatibility = field.getCompatibility();
                // size is the field's width in characters. Fields are consecutive, so their widths
                // must add up to no more than the record length, or substring throws
                // StringIndexOutOfBoundsException.
                int size = field.getSize();

                //obtain the chunk with the exact length of the field.
                String fld = s.substring(strLen,strLen+size);

                //Set position to next field.
                strLen += size;

                // Handled codes are AL text, DE decimal digits, ID implied decimal, IN and EN
                // binary integers and AR arrays; any other code is skipped and leaves that member
                // at its default.
                String type = field.getType();

                //Process all Alpha type fields as Strings.
                if(type.equals("AL"))
                {

                    // Field mode stores the trimmed text, while setter mode passes the whole slice
                    // including its padding.
                    isArr = 0;
                    findMethod(StrucClass,instance,field,type,isArr,size,compatibility);

                    if(m_isGenFields)
                        m_Field.set(m_createdInst,fld.trim());
                    else
                    {
                        a[0] = fld;
                        m_Method.invoke(m_createdInst,a);
                    }
                }
                //Process Mapped DeciMal types as numbers using respect wrapper classes
                //They will be unwrapped upon return to application layer
                else if(type.equals("DE"))
                {
                    // NumberFormatException from the wrapper constructors is a subclass of
                    // IllegalArgumentException, as is the exception invoke or set throws on a type
                    // mismatch. So both a slice that does not parse and a setter taking Date or
                    // Calendar end up in the date handling of the catch below.
                    isArr = 0;
                    try
                    {
                        findMethod(StrucClass,instance,field,type,isArr,size,compatibility);
                        //Any negative sign in decimal remains in field if negative value
                        fld = checkNegative(fld);

                        // Under 1.2 the wrapper follows the field width just as findMethod chose
                        // the parameter, for example size 3 gives Integer for an int setter. A
                        // Date setter found by the fallback receives a number, fails with
                        // IllegalArgumentException, and is handled below.
                        if(compatibility.equals("1.2"))
                        {
                            //Coercion to various numeric wrapper pkg based on size of field.
                            if(size == 1)
                            {
                                // new Byte parses decimal text and throws NumberFormatException
                                // for values outside -128 to 127; that also lands in the catch
                                // below.
                                Byte b = new Byte(fld);
                                if(m_isGenFields)
                                    m_Field.setByte(m_createdInst,b);
                                else
                                {
                                    a[0] = b;
                                    m_Method.invoke(m_createdInst,a);
                                }
                            }
                            else if(size == 2)
                            {
                                Short s0 = new Short(fld);
                                if(m_isGenFields)
                                    m_Field.setShort(m_createdInst,s0);
                                else
                                {
                                    a[0] = s0;
                                    m_Method.invoke(m_createdInst,a);
                                }
                            }
                            else if(size <= 4)
                            {
                                Integer i0 = new Integer(fld);
                                if(m_isGenFields)
                                    m_Field.setInt(m_createdInst,i0);
                                else
                                {
                                    a[0] = i0;
                                    m_Method.invoke(m_createdInst,a);
                                }

                            }
                            else
                            {
                                Long l = new Long(fld);
                                if(m_isGenFields)
                                    m_Field.setLong(m_createdInst,l);
                                else
                                {
                                    a[0] = l;
                                    m_Method.invoke(m_createdInst,a);
                                }
                            }
                        }
                        else
                        {
                            // Beyond 1.2 the target type decides. Its name is matched by substring
                            // in the order int, byte, short, long, BigDecimal. Wrapper names such
                            // as java.lang.Integer do not contain the lowercase word, so they fall
                            // through to the size-based default.
                            String myType="";
                            if(m_isGenFields)
                                myType = m_Field.getType().getName();
                            else
                                myType = m_Method.getParameterTypes()[0].getName();

                            if(myType.contains("int"))
                            {
                                Integer i0 = new Integer(fld);
                                if(m_isGenFields)
                                    m_Field.setInt(m_createdInst,i0);
                                else
                                {
                                    a[0] = i0;
                                    m_Method.invoke(m_createdInst,a);
                                }
                            }
                            else if(myType.contains("byte"))
                            {
                                Byte b = new Byte(fld);
                                if(m_isGenFields)
                                    m_Field.setByte(m_createdInst,b);
                                else
                                {
                                    a[0] = b;
                                    m_Method.invoke(m_createdInst,a);
                                }
                            }
                            else if(myType.contains("short"))
                            {
                                Short s0 = new Short(fld);
                                if(m_isGenFields)
                                    m_Field.setShort(m_createdInst,s0);
                                else
                                {
                                    a[0] = s0;
                                    m_Method.invoke(m_createdInst,a);
                                }
                            }
                            else if(myType.contains("long"))
                            {
                                Long l = new Long(fld);
                                if(m_isGenFields)
                                    m_Field.setLong(m_createdInst,l);
                                else
                                {
                                    a[0] = l;
                                    m_Method.invoke(m_createdInst,a);
                                }
                            }
                            else if(myType.contains("BigDecimal"))
                            {
                                // BigDecimal keeps every digit and the sign added by checkNegative
                                // exactly, with no width limit.
                                BigDecimal b = new BigDecimal(fld);
                                if(m_isGenFields)
                                    m_Field.set(m_createdInst,b);
                                else
                                {
                                    a[0] = b;
                                    m_Method.invoke(m_createdInst,a);
                                }
                            }
                            else
                            {
                                //Resort back to size for importing coerced values.
                                if (size <= 2)
                                {
                                    // Unrecognised targets get a value chosen by digit count,
                                    // matching findMethod's widths: up to 2 digits Byte, up to 4
                                    // Short, up to 9 Integer, up to 18 Long, otherwise BigDecimal.
                                    // A Calendar setter rejects it with IllegalArgumentException
                                    // and is handled in the catch.
                                    Byte b = new Byte(fld);
                                    a[0] = b;
                                    if(m_isGenFields)
                                        m_Field.set(m_createdInst,a[0]);
                                    else
                                        m_Method.invoke(m_createdInst, a);
                                }
                                else if (size <= 4)
                                {
                                    Short s0 = new Short(fld);
                                    a[0] = s0;
                                    if(m_isGenFields)
                                        m_Field.set(m_createdInst,a[0]);
                                    else
                                        m_Method.invoke(m_createdInst, a);
                                }
                                else if (size <= 9)
                                {
                                    Integer i0 = new Integer(fld);
                                    a[0] = i0;
                                    if(m_isGenFields)
                                        m_Field.set(m_createdInst,a[0]);
                                    else
                                        m_Method.invoke(m_createdInst, a);
                                }
                                else if (size <= 18)
                                {
                                    Long l = new Long(fld);
                                    a[0] = l;
                                    if(m_isGenFields)
                                        m_Field.set(m_createdInst,a[0]);
                                    else
                                        m_Method.invoke(m_createdInst, a);
                                }
                                else // exceeding long values
                                {
                                    BigDecimal b = new BigDecimal(fld);
                                    a[0] = b;
                                    if(m_isGenFields)
                                        m_Field.set(m_createdInst,a[0]);
                                    else
                                        m_Method.invoke(m_createdInst, a);
                                }
                            }
                        }
                    }
                    catch(IllegalArgumentException ie)
                    {
                        //Search for Dates or Calendar mapped to decimal types.
                        if(compatibility.equals("1.2"))
                        {
                            // When the failure came from parsing or storing, fld has already
                            // passed checkNegative, so its spaces are zeros. Its length picks the
                            // layout in createDate, for example six characters are read as YYMMDD.
                            Date d = createDate(fld);
                            a[0] = d;
                            if(m_isGenFields)
                                m_Field.set(m_createdInst,d);
                            else
                                m_Method.invoke(m_createdInst,a);
                        }
                        else
                        {
                            // Later compatibilities build a Calendar instead. A second type
                            // mismatch on this store is not caught here and fails the reply.
                            Calendar cal = createCalendar(fld);
                            a[0] = cal;
                            if(m_isGenFields)
                                m_Field.set(m_createdInst,cal);
                            else
                                m_Method.invoke(m_createdInst,a);
                        }
                    }
                }
                 //Process Mapped ImpliedDecimal types as floating point
                else if(type.equals("ID"))
                {
                    isArr = 0;
                    findMethod(StrucClass,instance,field,type,isArr,size,compatibility);
                    // The decimal point goes size-precision characters from the left: size 6,
                    // precision 2 and slice 012345 give 0123.45. checkNegative runs afterwards on
                    // the dotted text, and it still inspects only the final character for a sign.
                    int precision = field.getPrecision();
                    //Add the decimal accordingly
                    if(precision > 0)
                    {
                        int dp = 0;
                        dp = size-precision;
                        fld = fld.substring(0,dp)+ "." + fld.substring(dp,size);
                    }
                    fld = checkNegative(fld);
                    // 1.2 uses Double only, matching the single double lookup findMethod makes
                    // under 1.2.
                    if(compatibility.equals("1.2"))
                    {
                        //Only double is used in 1.2.
                        Double d = new Double(fld);
                        if(m_isGenFields)
                            m_Field.setDouble(m_createdInst,d);
                        else
                        {
                            a[0] = d;
                            m_Method.invoke(m_createdInst,a);
                        }
                    }
                    else
                    {
                        // Later compatibilities match the target name for double, BigDecimal or
                        // float. Others, including the Double wrapper, get Double up to 16
                        // characters and BigDecimal beyond. ID has no date fallback.
                        String myType ="";
                        if(m_isGenFields)
                            myType = m_Field.getType().getName();
                        else
                            myType = m_Method.getParameterTypes()[0].getName();

                        if(myType.contains("double"))
                        {
                            Double d = new Double(fld);
                            if(m_isGenFields)
                                m_Field.setDouble(m_createdInst,d);
                            else
                            {
                                a[0] = d;
                                m_Method.invoke(m_createdInst,a);
                            }
                        }
                        else if(myType.contains("BigDecimal"))
                        {
                            BigDecimal b = new BigDecimal(fld);
                            if(m_isGenFields)
                                m_Field.set(m_createdInst,b);
                            else
                            {
                                a[0] = b;
                                m_Method.invoke(m_createdInst,a);
                            }
                        }
                        else if(myType.contains("float"))
                        {
                            Float f0 = new Float(fld);
                            if(m_isGenFields)
                                m_Field.setFloat(m_createdInst,f0);
                            else
                            {
                                a[0] = f0;
                                m_Method.invoke(m_createdInst,a);
                            }
                        }
                        else //Set default value
                        {
                            //Coerce on size to catch any view types
                            if (size <= 16)
                            {
                                Double d = new Double(fld);
                                if(m_isGenFields)
                                    m_Field.setDouble(m_createdInst,d);
                                else
                                {
                                    a[0] = d;
                                    m_Method.invoke(m_createdInst, a);
                                }
                            }
                            else // exceeding long values
                            {
                                BigDecimal b = new BigDecimal(fld);
                                a[0] = b;
                                if(m_isGenFields)
                                    m_Field.set(m_createdInst,b);
                                else
                                    m_Method.invoke(m_createdInst, a);
                            }
                        }
                    }
                }
                //Process IntergerOrEnum to the appropriate numeric types
                else if(type.equals("IN"))
                {
                    isArr = 0;
                    findMethod(StrucClass,instance,field,type,isArr,size,compatibility);
                    Integer iresult = 0;
                    long   lresult = 0;
                    // Integer fields are binary. The chunk's bytes go to convert with os_endian:
                    // up to 4 bytes fill iresult and lresult, 5 or more fill lresult only.
                    // Any conversion failure sets iresult to 0.
                    try
                    {
                        //Integers arrive as raw bytes
                        boolean isBlank = checkBlank(fld);
                        // ISO-8859-1 maps each char from 0 to 255 to one byte of the same value,
                        // so bb has one byte per slice character and keeps the raw bits received.
                        byte[] bb = fld.getBytes(StandardCharsets.ISO_8859_1);
                        //Convert numeric integers using OS convert utility.
                        if(!isBlank)
                        {
                            // An all-space slice counts as blank and leaves both results at 0
                            // without calling convert.
                            if (bb.length < 5)
                            {
                                iresult = narrowInt(bb);
                                lresult = iresult;
                            }
                            else
                                lresult = convert.synIntToLong(bb, os_endian);
                        }

                    }
                    //Conversion failures default the value to zero.
                    catch (Exception ex)
                    {
                        iresult = new Integer(0);
                    }

                    //Check using methods or fields to set correct type.
                    String myType ="";
                    if(m_isGenFields)
                        myType = m_Field.getType().getName();
                    else
                        myType = m_Method.getParameterTypes()[0].getName();

                    // The target name decides the wrapper. int takes iresult directly. byte and
                    // short reparse its decimal text, so a value outside their range, such as 300
                    // for a byte, throws NumberFormatException, which is not caught here and fails
                    // the reply. long takes lresult.
                    if(myType.contains("int"))
                    {
                        if(m_isGenFields)
                            m_Field.setInt(m_createdInst,iresult);
                        else
                        {
                            a[0] = iresult;
                            m_Method.invoke(m_createdInst,a);
                        }
                    }
                    else if(myType.contains("byte"))
                    {
                        Byte b = new Byte(iresult.toString());
                        if(m_isGenFields)
                            m_Field.setByte(m_createdInst,b);
                        else
                        {
                            a[0] = b;
                            m_Method.invoke(m_createdInst,a);
                        }
                    }
                    else if(myType.contains("short"))
                    {
                        Short s0 = new Short(iresult.toString());
                        if(m_isGenFields)
                            m_Field.setShort(m_createdInst,s0);
                        else
                        {
                            a[0] = s0;
                            m_Method.invoke(m_createdInst,a);
                        }
                    }
                    else if(myType.contains("long"))
                    {
                        // lresult equals the sign-extended iresult for fields up to 4 bytes.
                        Long l = new Long(lresult);
                        if(m_isGenFields)
                            m_Field.setLong(m_createdInst,l);
                        else
                        {
                            a[0] = l;
                            m_Method.invoke(m_createdInst,a);
                        }
                    }
                    else if(myType.contains("BigDecimal"))
                    {
                        // FindCoerceMethod tries a BigDecimal setter first.
                        a[0] = new BigDecimal(lresult);
                        if(m_isGenFields)
                            m_Field.set(m_createdInst,a[0]);
                        else
                            m_Method.invoke(m_createdInst,a);
                    }
                    else //set default
                    {
                        //Coerce on size for appropriate enum value
                        if (size == 1)
                        {
                            // Unmatched targets, such as a wrapper-typed field in field mode, get
                            // a value chosen by byte width: 1 Byte, 2 Short, up to 4 Integer,
                            // wider Long from lresult.
                            Byte b = new Byte(iresult.toString());
                            a[0] = b;
                            if(m_isGenFields)
                                m_Field.set(m_createdInst,a[0]);
                            else
                                m_Method.invoke(m_createdInst, a);
                        }
                        else if (size == 2)
                        {
                            Short s0 = new Short(iresult.toString());
                            a[0] = s0;
                            if(m_isGenFields)
                                m_Field.set(m_createdInst,a[0]);
                            else
                                m_Method.invoke(m_createdInst, a);
                        }
                        else if (size <= 4)
                        {
                            a[0] = iresult;
                            if(m_isGenFields)
                                m_Field.set(m_createdInst,a[0]);
                            else
                                m_Method.invoke(m_createdInst, a);
                        }
                        else // exceeding int values
                        {
                            Long l = new Long(lresult);
                            a[0] = l;
                            if(m_isGenFields)
                                m_Field.set(m_createdInst,a[0]);
                            else
                                m_Method.invoke(m_createdInst, a);
                        }
                    }
                }
                //Process EnumValues to appropriate numeric type
                else if(type.equals("EN"))
                {
                    // EN decodes the bytes like IN but skips the target-name check, picking the
                    // wrapper by byte width only. That matches the primitive setter findMethod
                    // requires for the same width.
                    isArr = 0;
                    findMethod(StrucClass,instance,field,type,isArr,size,compatibility);
                    Integer iresult = 0;
                    long lresult = 0;
                    try
                    {
                        //Integers arrive as raw bytes
                        boolean isBlank = checkBlank(fld);
                        byte[] bb = fld.getBytes(StandardCharsets.ISO_8859_1);
                        if(!isBlank)
                        {
                            //Convert numeric integers using OS convert utility.
                            if (bb.length < 5)
                            {
                                iresult = narrowInt(bb);
                                lresult = iresult;
                            }
                            else
                                lresult = convert.synIntToLong(bb, os_endian);
                        }
                    }
                    //Conversion failures default the value to zero.
                    catch (Exception ex)
                    {
                        iresult = new Integer(0);
                    }

                    //coerce on size
                    if (size == 1)
                    {
                        Byte b = new Byte(iresult.toString());
                        a[0] = b;
                        if(m_isGenFields)
                            m_Field.set(m_createdInst,a[0]);
                        else
                            m_Method.invoke(m_createdInst, a);
                    }
                    else if (size == 2)
                    {
                        Short s0 = new Short(iresult.toString());
                        a[0] = s0;
                        if(m_isGenFields)
                            m_Field.set(m_createdInst,a[0]);
                        else
                            m_Method.invoke(m_createdInst, a);
                    }
                    else if (size <= 4)
                    {
                        a[0] = iresult;
                        if(m_isGenFields)
                            m_Field.set(m_createdInst,a[0]);
                        else
                            m_Method.invoke(m_createdInst, a);
                    }
                    else // exceeding int values
                    {
                        Long l = new Long(lresult);
                        a[0] = l;
                        if(m_isGenFields)
                            m_Field.set(m_createdInst,a[0]);
                        else
                            m_Method.invoke(m_createdInst, a);
                    }
                }
                //Search for the occurence of an array embedded in a structure.
                else if(type.equals("AR"))
                {
                    //Build look ahead to determine the actual array type and size.
                    final int FIND_ARR_COUNT = 0;
                    final int FIND_ARR_TYPE = 1;
                    final int FIND_FIELD_SIZE = 2;
                    final int FIND_PRECISION = 3;
                    final int END = 4;
                    int row = 0;
                    String strArrCnt = "";
                    String arrType = "";
                    String arrFldSize = "";
                    String strPrecision = "";
                    char[] array;
                    int arrCount;
                    int arrFldSizeInt;
                    int precisionInt;

                    //Break up based on upper dimension
                    array = field.getArrayDesc().toCharArray();
                    // The description is scanned once, with row as the state. Leading digits form
                    // the element count, the following non-digits the element type, the next
                    // digits the element size, and after one separator character the digits of the
                    // precision; anything after that is ignored. For example 5DE3 gives count 5,
                    // type DE, size 3, and 4ID8.2 gives count 4, type ID, size 8, precision 2.
                    row = FIND_ARR_COUNT;

                    //Interate thru each characteristic of the array
                    for (int i0 = 0; i0 < array.length; i0++)
                    {
                        char ch = array[i0];
                        switch (row)
                        {
                                //Search for number of elements

                            case FIND_ARR_COUNT:
                                if (Character.isDigit(ch))
                                    strArrCnt += ch;
                                else
                                {
                                    // The first non-digit both ends the count and is the first
                                    // character of the type, which is why it is appended here
                                    // before the state changes.
                                    arrType += ch;
                                    row = FIND_ARR_TYPE;
                                }
                                break;
                                //Search for the array type
                            case FIND_ARR_TYPE:
                                if (Character.isDigit(ch))
                                {
                                    // Likewise the first digit after the type is kept as the first
                                    // digit of the element size.
                                    arrFldSize += ch;
                                    row = FIND_FIELD_SIZE;
                                }
                                else
                                    arrType += ch;
                                break;
                                //Search for the field size
                            case FIND_FIELD_SIZE:
                                if (Character.isDigit(ch))
                                    arrFldSize += ch;
                                else
                                    row = FIND_PRECISION;
                                // The separator character that ends the size is dropped and not
                                // added to the precision.
                                break;
                                //Search for the oprecision on Implied Decimal or default
                            case FIND_PRECISION:
                                if (Character.isDigit(ch))
                                    strPrecision += ch;
                                else
                                    row = END;
                                break;
                        }
                    }

                    //Elements are read from this field's own chunk.
                    String arrFld = fld;
                    // arrPos walks through the slice in element-width steps, so the slice width
                    // from Size must cover count times element size.
                    int arrPos = 0;

                    //Obtain the count, Field size and precision
                    arrCount = new Integer(strArrCnt);
                    // A description lacking count or size digits makes new Integer throw
                    // NumberFormatException. Precision is parsed only for ID, so other element
                    // types need no precision digits.
                    arrFldSizeInt = new Integer(arrFldSize);
                    precisionInt = 0;
                    if (arrType.equals("ID"))
                        precisionInt = new Integer(strPrecision);

                    //Determine the field and call the applicable coersion method.
                    //STRING ARRAY TYPES
                    if (arrType.equals("AL"))
                    {
                        // Each element is trimmed, unlike a scalar AL slice passed to a setter.
                        String[] sArr = new String[arrCount];

                        for (int i3 = 0; i3 < arrCount; i3++)
                        {
                            fld = arrFld.substring(arrPos, arrPos + arrFldSizeInt);
                            arrPos += arrFldSizeInt;
                            sArr[i3] = fld.trim();
                        }

                        isArr = 1;
                        // The element type and element width, not the AR code and the whole array
                        // width, drive the lookup.
                        findMethod(StrucClass,instance,field,arrType,isArr,arrFldSizeInt,compatibility);
                        a[0] = sArr;
                        if(m_isGenFields)
                            m_Field.set(m_createdInst,sArr);
                        else
                            m_Method.invoke(m_createdInst,a);
                    }
                    //DeciMal Arrays
                    else if (arrType.equals("DE"))
                    {
                        try
                        {
                                if (compatibility.equals("1.2"))
                                {
                                    // All four arrays are allocated, but only the one matching the
                                    // element width is filled and passed, mirroring findMethod's
                                    // 1.2 widths.
                                    byte[] bArr = new byte[arrCount];
                                    short[] sArr = new short[arrCount];
                                    int[] iArr = new int[arrCount];
                                    long[] lArr = new long[arrCount];


                                    for (int i3 = 0; i3 < arrCount; i3++)
                                    {
                                        fld = arrFld.substring(arrPos,
                                            arrPos + arrFldSizeInt);
                                        arrPos += arrFldSizeInt;
                                        fld = checkNegative(fld);
                                        //check for primitive types
                                        if (arrFldSizeInt == 1)
                                            bArr[i3] = new Byte(fld);
                                        else if (arrFldSizeInt == 2)
                                            sArr[i3] = new Short(fld);
                                        else if (arrFldSizeInt <= 4)
                                            iArr[i3] = new Integer(fld);
                                        else
                                            lArr[i3] = new Long(fld);
                                    }

                                    isArr = 1;
                                    // The setter is looked up after parsing, so a parse failure
                                    // jumps to the catch before this lookup and the catch makes
                                    // its own.
                                    findMethod(StrucClass,instance,field,arrType,isArr,arrFldSizeInt,compatibility);
                                    if (arrFldSizeInt == 1)
                                    {
                                        a[0] = bArr;
                                        if(m_isGenFields)
                                            m_Field.set(m_createdInst,bArr);
                                        else
                                            m_Method.invoke(m_createdInst, a);
                                    }
                                    else if (arrFldSizeInt == 2)
                                    {
                                        a[0] = sArr;
                                        if(m_isGenFields)
                                            m_Field.set(m_createdInst,sArr);
                                        else
                                            m_Method.invoke(m_createdInst, a);
                                    }
                                    else if (arrFldSizeInt <= 4)
                                    {
                                        a[0] = iArr;
                                        if(m_isGenFields)
                                            m_Field.set(m_createdInst,iArr);
                                        else
                                            m_Method.invoke(m_createdInst, a);
                                    }
                                    else
                                    {
                                        a[0] = lArr;
                                        if(m_isGenFields)
                                            m_Field.set(m_createdInst,lArr);
                                        else
                                            m_Method.invoke(m_createdInst, a);
                                    }
                                }
                                else
                                {
                                    // Here the setter is found first and its parameter's JVM name
                                    // picks which array is filled. An unknown name such as a
                                    // Calendar[] parameter falls to the width-based default, whose
                                    // store then fails into the catch.
                                    isArr = 1;
                                    findMethod(StrucClass,instance,field,arrType,isArr,arrFldSizeInt,compatibility);
                                    String myType = "";
                                    if(m_isGenFields)
                                        myType = m_Field.getType().getName();
                                    else
                                        myType = m_Method.getParameterTypes()[0].getName();

                                    byte[] bArr = new byte[arrCount];
                                    short[] sArr = new short[arrCount];
                                    int[] iArr = new int[arrCount];
                                    long[] lArr = new long[arrCount];
                                    BigDecimal[] bArd = new BigDecimal[arrCount];

                                    for (int i3 = 0; i3 < arrCount; i3++)
                                    {
                                        fld = arrFld.substring(arrPos,arrPos + arrFldSizeInt);
                                        arrPos += arrFldSizeInt;
                                        fld = checkNegative(fld);
                                        if(myType.equals("[B"))
                                            bArr[i3] = new Byte(fld);
                                        else if(myType.equals("[S"))
                                            sArr[i3] = new Short(fld);
                                        else if(myType.equals("[I"))
                                            iArr[i3] = new Integer(fld);
                                        else if(myType.equals("[J"))
                                            lArr[i3] = new Long(fld);
                                        else if(myType.equals("[Ljava.math.BigDecimal;"))
                                            bArd[i3] = new BigDecimal(fld);
                                        else // default to smallest type
                                        {
                                            // Default widths per element: up to 2 digits byte, up
                                            // to 4 short, up to 9 int, up to 18 long, otherwise
                                            // BigDecimal.
                                            if (arrFldSizeInt <= 2)
                                                bArr[i3] = new Byte(fld);
                                            else if (arrFldSizeInt <= 4)
                                                sArr[i3] = new Short(fld);
                                            else if (arrFldSizeInt <= 9)
                                                iArr[i3] = new Integer(fld);
                                            else if (arrFldSizeInt <= 18)
                                                lArr[i3] = new Long(fld);
                                            else // exceeding long values
                                                bArd[i3] = new BigDecimal(fld);
                                        }
                                    }

                                    if(myType.equals("[B"))
                                    {
                                        a[0] = bArr;
                                        if(m_isGenFields)
                                            m_Field.set(m_createdInst,bArr);
                                        else
                                            m_Method.invoke(m_createdInst, a);
                                    }
                                    else if(myType.equals("[S"))
                                    {
                                        a[0] = sArr;
                                        if(m_isGenFields)
                                            m_Field.set(m_createdInst,sArr);
                                        else
                                            m_Method.invoke(m_createdInst, a);
                                    }
                                    else if(myType.equals("[I"))
                                    {
                                        a[0] = iArr;
                                        if(m_isGenFields)
                                            m_Field.set(m_createdInst,iArr);
                                        else
                                            m_Method.invoke(m_createdInst, a);
                                    }
                                    else if(myType.equals("[J"))
                                    {
                                        a[0] = lArr;
                                        if(m_isGenFields)
                                            m_Field.set(m_createdInst,lArr);
                                        else
                                            m_Method.invoke(m_createdInst, a);
                                    }
                                    else if(myType.equals("[Ljava.math.BigDecimal;"))
                                    {
                                        a[0] = bArd;
                                        if(m_isGenFields)
                                            m_Field.set(m_createdInst,bArd);
                                        else
                                            m_Method.invoke(m_createdInst, a);
                                    }
                                    else //SET DEFAULTS
                                    {
                                        //Coerce to defaults
                                        if (arrFldSizeInt <= 2)
                                        {
                                            a[0] = bArr;
                                            if(m_isGenFields)
                                                m_Field.set(m_createdInst,bArr);
                                            else
                                                m_Method.invoke(m_createdInst, a);
                                        }
                                        else if (arrFldSizeInt <= 4)
                                        {
                                            a[0] = sArr;
                                            if(m_isGenFields)
                                                m_Field.set(m_createdInst,sArr);
                                            else
                                                m_Method.invoke(m_createdInst, a);
                                        }
                                        else if (arrFldSizeInt <= 9)
                                        {
                                            a[0] = iArr;
                                            if(m_isGenFields)
                                                m_Field.set(m_createdInst,iArr);
                                            else
                                                m_Method.invoke(m_createdInst, a);
                                        }
                                        else if (arrFldSizeInt <= 18)
                                        {
                                            a[0] = lArr;
                                            if(m_isGenFields)
                                                m_Field.set(m_createdInst,lArr);
                                            else
                                                m_Method.invoke(m_createdInst, a);
                                        }
                                        else // exceeding long values
                                        {
                                            a[0] = bArd;
                                            if(m_isGenFields)
                                                m_Field.set(m_createdInst,bArd);
                                            else
                                                m_Method.invoke(m_createdInst, a);
                                        }
                                    }
                                }
                        }
                        catch (IllegalArgumentException ie)
                        {
                            //Check for objects and map to compatibility
                            if (compatibility.equals("1.2"))
                            {
                                // Restarting at 0 rereads each element from the untouched slice,
                                // so the date text keeps its original characters rather than
                                // checkNegative's zeros.
                                arrPos = 0;
                                Date[] dArr = new Date[arrCount];

                                for (int i3 = 0; i3 < arrCount; i3++)
                                {
                                    fld = arrFld.substring(arrPos,
                                        arrPos + arrFldSizeInt);
                                    arrPos += arrFldSizeInt;
                                    dArr[i3] = createDate(fld);
                                }

                                isArr = 1;
                                // findMethod runs again so m_Method is current. Under 1.2 the
                                // width-based array lookups come first, and Date[] is tried only
                                // when none of them exists.
                                findMethod(StrucClass,instance,field,arrType,isArr,arrFldSizeInt,compatibility);
                                a[0] = dArr;
                                if(m_isGenFields)
                                    m_Field.set(m_createdInst,dArr);
                                else
                                    m_Method.invoke(m_createdInst, a);
                            }
                            else
                            {
                                arrPos = 0;
                                Calendar[] calArr = new Calendar[arrCount];

                                for (int i3 = 0; i3 < arrCount; i3++)
                                {
                                    fld = arrFld.substring(arrPos,
                                        arrPos + arrFldSizeInt);
                                    arrPos += arrFldSizeInt;
                                    calArr[i3] = createCalendar(fld);
                                }

                                isArr = 1;
                                // Beyond 1.2, when no width-matching array setter exists,
                                // FindCoerceMethod tries Calendar[] first, so a Calendar[] setter
                                // is the one found here.
                                findMethod(StrucClass,instance,field,arrType,isArr,arrFldSizeInt,compatibility);
                                a[0] = calArr;
                                if(m_isGenFields)
                                    m_Field.set(m_createdInst,calArr);
                                else
                                    m_Method.invoke(m_createdInst, a);
                            }
                        }

                    }
                    else if (arrType.equals("ID"))
                    {
                        if (compatibility.equals("1.2"))
                        {
                            double[] dArr = new double[arrCount];

                            for (int i3 = 0; i3 < arrCount; i3++)
                            {
                                fld = arrFld.substring(arrPos,
                                    arrPos + arrFldSizeInt);
                                arrPos += arrFldSizeInt;
                                //Precision is greater than 0
                                if (precisionInt > 0)
                                {
                                    // Each element gets its decimal point like a scalar ID:
                                    // element width 5, precision 2 and text 12345 give 123.45,
                                    // then checkNegative handles padding and sign.
                                    i2 = arrFldSizeInt - precisionInt;
                                    fld = fld.substring(0, i2) + "." +
                                        fld.substring(i2, arrFldSizeInt);
                                }
                                fld = checkNegative(fld);
                                dArr[i3] = new Double(fld);
                            }

                            isArr = 1;
                            findMethod(StrucClass,instance,field,arrType,isArr,arrFldSizeInt,compatibility);
                            a[0] = dArr;
                            if(m_isGenFields)
                                m_Field.set(m_createdInst,dArr);
                            else
                                m_Method.invoke(m_createdInst, a);
                        }
                        else
                        {
                            isArr = 1;
                            findMethod(StrucClass,instance,field,arrType,isArr,arrFldSizeInt,compatibility);
                            String myType = "";
                            if(m_isGenFields)
                                myType = m_Field.getType().getName();
                            else
                                myType = m_Method.getParameterTypes()[0].getName();

                            // The target array type picks the element parser: double[], float[] or
                            // BigDecimal[]. Any other target gets a double[].
                            if(myType.equals("[D"))
                            {
                                double[] dArr = new double[arrCount];
                                for (int i3 = 0; i3 < arrCount; i3++)
                                {
                                    fld = arrFld.substring(arrPos,arrPos + arrFldSizeInt);
                                    arrPos += arrFldSizeInt;
                                    //Precision is greater than 0
                                    if (precisionInt > 0)
                                    {
                                        i2 = arrFldSizeInt - precisionInt;
                                        fld = fld.substring(0, i2) + "." +
                                            fld.substring(i2, arrFldSizeInt);
                                    }
                                    fld = checkNegative(fld);
                                    dArr[i3] = new Double(fld);
                                }
                                a[0] = dArr;
                                if(m_isGenFields)
                                    m_Field.set(m_createdInst,dArr);
                                else
                                    m_Method.invoke(m_createdInst, a);
                            }
                            else if(myType.equals("[F"))
                            {
                                float[] fArr = new float[arrCount];
                                for (int i3 = 0; i3 < arrCount; i3++)
                                {
                                    fld = arrFld.substring(arrPos,arrPos + arrFldSizeInt);
                                    arrPos += arrFldSizeInt;
                                    //Precision is greater than 0
                                    if (precisionInt > 0)
                                    {
                                        i2 = arrFldSizeInt - precisionInt;
                                        fld = fld.substring(0, i2) + "." +
                                            fld.substring(i2, arrFldSizeInt);
                                    }
                                    fld = checkNegative(fld);
                                    fArr[i3] = new Float(fld);
                                }
                                a[0] = fArr;
                                if(m_isGenFields)
                                    m_Field.set(m_createdInst,fArr);
                                else
                                    m_Method.invoke(m_createdInst, a);
                            }
                            else if(myType.equals("[Ljava.math.BigDecimal;"))
                            {
                                BigDecimal[] bDesArr = new BigDecimal[arrCount];
                                for (int i3 = 0; i3 < arrCount; i3++)
                                {
                                    fld = arrFld.substring(arrPos,arrPos + arrFldSizeInt);
                                    arrPos += arrFldSizeInt;
                                    //Precision is greater than 0
                                    if (precisionInt > 0)
                                    {
                                        i2 = arrFldSizeInt - precisionInt;
                                        fld = fld.substring(0, i2) + "." +
                                            fld.substring(i2, arrFldSizeInt);
                                    }
                                    fld = checkNegative(fld);
                                    bDesArr[i3] = new BigDecimal(fld);
                                }
                                a[0] = bDesArr;
                                if(m_isGenFields)
                                    m_Field.set(m_createdInst,bDesArr);
                                else
                                    m_Method.invoke(m_createdInst, a);
                            }
                            else //No default for floating max precision and
                                 // coersions to float will loose precision.
                            {
                                double[] dArr = new double[arrCount];
                                for (int i3 = 0; i3 < arrCount; i3++)
                                {
                                    fld = arrFld.substring(arrPos,arrPos + arrFldSizeInt);
                                    arrPos += arrFldSizeInt;
                                    //Precision is greater than 0
                                    if (precisionInt > 0)
                                    {
                                        i2 = arrFldSizeInt - precisionInt;
                                        fld = fld.substring(0, i2) + "." +
                                            fld.substring(i2, arrFldSizeInt);
                                    }
                                    fld = checkNegative(fld);
                                    dArr[i3] = new Double(fld);
                                }
                                a[0] = dArr;
                                if(m_isGenFields)
                                    m_Field.set(m_createdInst,dArr);
                                else
                                    m_Method.invoke(m_createdInst, a);
                            }
                        }
                    }
                    else if (arrType.equals("IN"))
                    {
                        byte[] bArr = new byte[arrCount];
                        short[] sArr = new short[arrCount];
                        int[] iArr = new int[arrCount];
                        long[] lArr = new long[arrCount];

                        isArr = 1;
                        // The lookup uses the element width, so 2-byte elements first ask for a
                        // short[] setter, then the coercion order.
                        findMethod(StrucClass,instance,field,arrType,isArr,arrFldSizeInt,compatibility);
                        String myType = "";

                        if(m_isGenFields)
                            myType = m_Field.getType().getName();
                        else
                            myType = m_Method.getParameterTypes()[0].getName();

                        // Each element is binary like a single integer field, and blank elements
                        // stay 0. iArr is always filled. bArr and sArr are filled only when the
                        // setter takes that type, and lArr otherwise.
                        for (int i3 = 0; i3 < arrCount; i3++)
                        {
                            fld = arrFld.substring(arrPos,arrPos + arrFldSizeInt);
                            boolean isBlank = checkBlank(fld);
                            byte[] bb = fld.getBytes(StandardCharsets.ISO_8859_1);
                            arrPos += arrFldSizeInt;

                            try
                            {
                                int iresult = 0;
                                long lresult = 0;
                                if(!isBlank)
                                {
                                    //Convert numeric integers using OS convert utility.
                                    if (bb.length < 5)
                                    {
                                        // Elements up to 4 bytes are sign-extended as for a scalar
                                        // IN field; wider elements go to convert.synIntToLong.
                                        iresult = narrowInt(bb);
                                        lresult = iresult;
                                    }
                                    else
                                        lresult = convert.synIntToLong(bb, os_endian);
                                }
                                iArr[i3] = iresult;

                                if(myType.equals("[B"))
                                {
                                    // byte elements reparse the decimal text of the narrowed
                                    // value; with 1-byte elements narrowInt already yields -128 to
                                    // 127, so it fits.
                                    Integer iv = new Integer(iresult);
                                    bArr[i3] = new Byte(iv.toString());
                                }

                                if(myType.equals("[S"))
                                {
                                    Integer iv = new Integer(iresult);
                                    sArr[i3] = new Short(iv.toString());
                                }
                                else
                                    lArr[i3] = lresult;
                            }
                            //Conversion failures default the element to zero.
                            catch (Exception ex)
                            {
                                // A failure zeroes this element in all four arrays, and the loop
                                // continues with the next element.
                                bArr[i3] = 0;
                                sArr[i3] = 0;
                                iArr[i3] = 0;
                                lArr[i3] = 0;
                            }
                        }

                        // The parameter's JVM name chooses which of the filled arrays is passed.
                        if(myType.equals("[B"))
                        {
                            a[0] = bArr;
                            if(m_isGenFields)
                                m_Field.set(m_createdInst,bArr);
                            else
                                m_Method.invoke(m_createdInst, a);
                        }
                        else if(myType.equals("[S"))
                        {
                            a[0] = sArr;
                            if(m_isGenFields)
                                m_Field.set(m_createdInst,sArr);
                            else
                                m_Method.invoke(m_createdInst, a);
                        }
                        else if(myType.equals("[I"))
                        {
                            a[0] = iArr;
                            if(m_isGenFields)
                                m_Field.set(m_createdInst,iArr);
                            else
                                m_Method.invoke(m_createdInst, a);
                        }
                        else if(myType.equals("[J"))
                        {
                            a[0] = lArr;
                            if(m_isGenFields)
                                m_Field.set(m_createdInst,lArr);
                            else
                                m_Method.invoke(m_createdInst, a);
                        }
                    }
                    //Arrays of structures are not implemented
                    else if (arrType.equals("ST"))
                    {
                        ;
                    }

                }

            }

            //Place each record into the ArrayList (NO STANDARD ARRAY CONVERSION)
            m_AryLst.add(instance);
        }


    }

    /**
     * Prepares a digit string for the numeric parsers. Spaces become zeros, and a final character
     * with code 112 to 121 marks a negative value: it is replaced by the digit equal to its code
     * minus 112, and a minus sign is prefixed. For example 001 followed by code 114 becomes -0012,
     * and two spaces then 45 becomes 0045. An empty string is returned unchanged, and a '.'
     * inserted for ID fields is kept.
     */
    private String checkNegative(String fld)
    {
        int size = fld.length();
        int NegChk=0;
        int val;

        //Check for a negative sign in the decimal field and format for
        // microfocus negaitive values
        if(size >= 1)
        {
            // Replacing before the sign check means a blank slice parses as zero; four spaces
            // become 0000.
            fld = fld.replace(' ','0');
            val = fld.charAt(size-1);
            if(val >= 112 && val <= 121)
            {
                NegChk = 1;
                val -= 112;
            }
            if (NegChk != 0)
                fld = "-" + fld.substring(0,size-1) + val;
        }

        return fld;
    }
    /**
     * Keeps the low 8 times n bits of the converted value for n bytes and copies the top kept bit
     * upward. For n 2, the value 0xFFFE is shifted left 16 and arithmetically right 16, giving -2,
     * while 0x7FFF stays 32767. For n 4 both shifts are 0 and the value is unchanged.
     */
    private int narrowInt(byte[] bb)
    {
        // A binary integer of up to 4 bytes, narrowed to its width so a negative value keeps its
        // sign.
        return convert.synIntToInt(bb,os_endian) << (32 - 8 * bb.length) >> (32 - 8 * bb.length);
    }

    /**
     * True when every character is a space, including the empty string: three spaces give true, a
     * space, 1 and a space give false. Other padding, such as zero bytes, does not count as blank.
     */
    private boolean checkBlank(String fld)
    {
        boolean isBlank = false;
        int size = fld.length();
        String cmp = "";

        for(int i=0;i<size;i++)
            cmp += " ";

        if(fld.equals(cmp))
            isBlank = true;

        return isBlank;
    }

    /**
     * Two-digit years above 50 get 19 in front and the rest 20, so 51 reads as 1951 and 50 as
     * 2050. The calendar is lenient by default, so an out-of-range month or day rolls over instead
     * of failing, while non-digit text throws NumberFormatException from Integer.valueOf.
     */
    private Date createDate(String fld)
    {
        // The text is read by its length: 4 digits as HHMM, 5 as YYDDD, 6 as YYMMDD, 7 as YYYYDDD
        // and 8 as YYYYMMDD. The calendar is cleared first, so parts not given keep their cleared defaults;
        // a time alone lands on 1 January 1970 in the default time zone. Any unlisted length
        // returns new Date(), the current time.
        int size = fld.length();
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.clear();
        Integer year;

        //Interpret the field based on its length
        switch(size)
        {
            // For example 0930 sets hour 9 and minute 30.
            case 4: //Time HH:MM
                cal.set(Calendar.HOUR_OF_DAY,Integer.valueOf(fld.substring(0,2)));
                cal.set(Calendar.MINUTE,Integer.valueOf(fld.substring(2)));
                date = cal.getTime();
                break;
            case 5: //Date YYDDD
                // Digits 51 to 99 become 19xx and 00 to 50 become 20xx, the same rule as the
                // six-digit case.
                if(Integer.valueOf(fld.substring(0,2)) > 50)
                    year = Integer.valueOf("19"+fld.substring(0,2));
                else
                    year = Integer.valueOf("20"+fld.substring(0,2));
                cal.set(Calendar.YEAR,year);
                cal.set(Calendar.DAY_OF_YEAR,Integer.valueOf(fld.substring(2)));
                date = cal.getTime();
                break;
            case 6: //Date YYMMDD
                year = Integer.valueOf(fld.substring(0,2));
                if(year > 50)
                    year = Integer.valueOf("19"+fld.substring(0,2));
                else
                    year = Integer.valueOf("20"+fld.substring(0,2));
                cal.set(Calendar.YEAR,year);
                Integer month = Integer.valueOf(fld.substring(2,4));
                cal.set(Calendar.MONTH,month-1);
                Integer day = Integer.valueOf(fld.substring(4));
                cal.set(Calendar.DAY_OF_MONTH,day);
                date = cal.getTime();
                break;
            case 7: //Date    YYYYDDD
                cal.set(Calendar.YEAR,Integer.valueOf(fld.substring(0,4)));
                cal.set(Calendar.DAY_OF_YEAR,Integer.valueOf(fld.substring(4)));
                date = cal.getTime();
                break;
            case 8: //Date    YYYYMMDD
                cal.set(Calendar.YEAR,Integer.valueOf(fld.substring(0,4)));
                cal.set(Calendar.MONTH,Integer.valueOf(fld.substring(4,6))-1);
                cal.set(Calendar.DAY_OF_MONTH,Integer.valueOf(fld.substring(6)));
                date = cal.getTime();
                break;
            default:
                break;
        }
        return date;
    }

    /**
     * Reads the same five layouts as createDate, with the same year rule and leniency, but returns
     * the calendar itself. An unlisted length returns the cleared calendar rather than the current
     * time that createDate gives.
     */
    private Calendar createCalendar(String fld)
    {
        int size = fld.length();
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.clear();
        Integer year;

        //Interpret the field based on its length
        switch(size)
        {
            case 4: //Time HH:MM
                cal.set(Calendar.HOUR_OF_DAY,Integer.valueOf(fld.substring(0,2)));
                cal.set(Calendar.MINUTE,Integer.valueOf(fld.substring(2)));
                date = cal.getTime();
                break;
            case 5: //Date YYDDD
                if(Integer.valueOf(fld.substring(0,2)) > 50)
                    year = Integer.valueOf("19"+fld.substring(0,2));
                else
                    year = Integer.valueOf("20"+fld.substring(0,2));
                cal.set(Calendar.YEAR,year);
                cal.set(Calendar.DAY_OF_YEAR,Integer.valueOf(fld.substring(2)));
                date = cal.getTime();
                break;
            case 6: //Date YYMMDD
                year = Integer.valueOf(fld.substring(0,2));
                if(year > 50)
                    year = Integer.valueOf("19"+fld.substring(0,2));
                else
                    year = Integer.valueOf("20"+fld.substring(0,2));
                cal.set(Calendar.YEAR,year);
                Integer month = Integer.valueOf(fld.substring(2,4));
                cal.set(Calendar.MONTH,month-1);
                Integer day = Integer.valueOf(fld.substring(4));
                cal.set(Calendar.DAY_OF_MONTH,day);
                date = cal.getTime();
                break;
            case 7: //Date    YYYYDDD
                cal.set(Calendar.YEAR,Integer.valueOf(fld.substring(0,4)));
                cal.set(Calendar.DAY_OF_YEAR,Integer.valueOf(fld.substring(4)));
                date = cal.getTime();
                break;
            case 8: //Date    YYYYMMDD
                cal.set(Calendar.YEAR,Integer.valueOf(fld.substring(0,4)));
                cal.set(Calendar.MONTH,Integer.valueOf(fld.substring(4,6))-1);
                cal.set(Calendar.DAY_OF_MONTH,Integer.valueOf(fld.substring(6)));
                date = cal.getTime();
                break;
            default:
                break;
        }
        return cal;
    }

    @Override
    public String toString()
    {
        // A fixed label; it does not reflect the list's contents or size.
        return "synArrayList";
    }
    /*
     * headerStream is overridden from the parent class. AA is returned for a system
     * ArrayList, CL otherwise.
     */
    @Override
    protected byte[] headerStream() throws BadSynParamException,
    SynProxyMixedTypeArrayException
    {
        // The header is the prefix directly followed by the decimal length of bodyStream(), for
        // example a 120-byte body gives CL120 or AA120, with no separator. getBytes() encodes it
        // with the platform default charset.
        byte[] targArr = null;
        String strMessage;

        // The body is produced here only to measure its length.
        if (isSystemAL)
        {
            strMessage = new String("AA" + this.bodyStream().length);
        }
        else
        {
            strMessage = new String("CL" + this.bodyStream().length);
        }

        targArr = strMessage.getBytes();

        return targArr;
    }

    /**
     * If ArrayList generated for use with uSync.System then must process AA:
     * @param system
     */
    public void setSystemAL(boolean system)
    {
        // Only changes the header prefix; type() still returns CL.
        isSystemAL = system;
    }
}
