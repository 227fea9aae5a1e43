/*
 * Formats a double as text whose mantissa is cut to a length limit derived from MAX_DIGITS,
 * rounding half up on the first dropped character. Both public toString overloads pass
 * Double.toString output to getGoodString, which truncates and then asks RoundUp to carry an
 * increment leftward through the digits. Any exponent is cut off before measuring and appended
 * again unchanged.
 */
package Quarovik.util;

public class DoubleToString
{
    /**
     * Base length limit; getGoodString adds one for a leading '-' and one more when the text has
     * no '.'.
     */
    static final int MAX_DIGITS = 15;

    public static String toString(Double in)
    {
        // The boxed overload calls in.toString(), so a null argument throws NullPointerException.
        return DoubleToString.getGoodString(in.toString());
    }

    public static String toString(double in)
    {
        return getGoodString(Double.toString(in));
    }

    private static String getGoodString(String doubleString)
    {
        StringBuffer currentDouble           = null;
        // True when the text has no '.', which grants one extra character in the length limit
        // below.
        boolean      needExp                 = (-1 == doubleString.indexOf('.')) ? true : false;
        int          reallyBigExponentLength = '-' != doubleString.charAt(0) ? 1 : 2;
        // A leading '-' adds one; one in the exponent does not. "0.12345678901234567" allows 16
        // chars, so "0.12345678901234" is kept and the dropped '5' rounds it to "0.12345678901235".
        int          reallyBigExponentSize   = MAX_DIGITS + reallyBigExponentLength + (needExp ? 1 : 0);
        int          dslen                   = doubleString.length();
        // The exponent marker is accepted in either letter case.
        int          eIndex                  = doubleString.indexOf('e');
        int          EIndex                  = doubleString.indexOf('E');

        if (-1 == eIndex && -1 == EIndex)
        {
            if (dslen > reallyBigExponentSize)
            {
                currentDouble = new StringBuffer(doubleString.substring(0, reallyBigExponentSize));

                // Only the first dropped character decides the rounding, so a tail such as ...4999
                // is truncated rather than rounded up.
                if (doubleString.charAt(reallyBigExponentSize) > '4')
                    RoundUp(currentDouble);
            }
            else
            {
                currentDouble = new StringBuffer(doubleString);
            }
        }
        else
        {
            int exIndex = (EIndex == -1) ? eIndex : EIndex;
            // Only the mantissa before the exponent is measured. Example: "1.2345678901234567E10"
            // has exIndex 18, over a limit of 16, so "1.23456789012345" is kept, the dropped '6'
            // rounds it to "1.23456789012346", and "E10" is appended.
            if (exIndex > reallyBigExponentSize)
            {
                currentDouble = new StringBuffer(doubleString.substring(0, reallyBigExponentSize));

                if (doubleString.charAt(reallyBigExponentSize) > '4')
                    RoundUp(currentDouble);

                // Add the exponent
                currentDouble.append(doubleString.substring(exIndex));
            }
            else
                currentDouble = new StringBuffer(doubleString);
        }

        return new String(currentDouble);
    }

    /**
     * Adds one to the last digit of b in place and carries left. Non-digits such as '.' and '-'
     * are skipped, each 9 becomes 0, and the carry stops at the first digit below 9. Example:
     * "0.99999999999999" becomes "1.00000000000000".
     */
    private static void RoundUp(StringBuffer b)
    {
        int bufferIndex;
        boolean keepGoing = true;
        
        for (bufferIndex = b.length() - 1; (bufferIndex >= 0 ? true : false) & keepGoing; bufferIndex--)
        {
            int i = b.charAt(bufferIndex) - '0';

            if (i < 0 || i > 9)
                continue;

            if (++i != 10)
            {
                keepGoing = false;
                b.setCharAt(bufferIndex, (char)('0' + i));
            }
            else
                b.setCharAt(bufferIndex, '0');
        }

        // keepGoing is the real test, because the loop also steps past index 0 after a successful
        // increment there.
        if (bufferIndex < 0 && keepGoing)
        {
            // Every digit was 9 and rolled over to 0, so we still need to add 1 leading digit
            // (after the sign, if there is one).
            b.insert((b.length() > 0 && b.charAt(0) == '-') ? 1 : 0, "1");
        }
    }
}
