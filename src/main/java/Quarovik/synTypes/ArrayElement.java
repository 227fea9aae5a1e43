/*
 * Packs one array element as key bytes, the Parameter delimiter, then content bytes, and exposes
 * that packed array and its length.
 */
package Quarovik.synTypes;

class ArrayElement
{
    byte[] bContents;
    ArrayElement(byte[] key, byte[] contents)
    {
        int keylen = key.length;
        int elelen = contents.length;
        // The extra byte holds the delimiter; a 2-byte key and 3-byte content give 6 bytes.
        bContents = new byte[keylen + elelen + 1];
        System.arraycopy(key, 0, bContents, 0, keylen);
        bContents[keylen] = (byte)Parameter.delimiter;
        System.arraycopy(contents, 0, bContents, keylen+1, elelen);
    }
    
    byte[] contents()
    {
        return bContents;
    }
    
    int length()
    {
        if (bContents == null)
            return 0;
        return bContents.length;
    }

}
