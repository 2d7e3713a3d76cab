/*
 * Derives key bytes by XOR-folding a string's characters into a buffer and passes them to the
 * subclass's applyKey.
 */
package esign;

public abstract class XorKeyedCipher extends EmptyMarker
{
    public int keySize;

    /**
     * Creates a new <code>XorKeyedCipher</code> instance.
     */
    public XorKeyedCipher(int keySize)
    {
        this.keySize = keySize;
    }

    public abstract void applyKey(byte[] key);

    public final void setKey(String key)
    {
        applyKey(deriveKeyBytes(key));
    }

    public final byte[] deriveKeyBytes(String key)
    {
        byte[] keyBytes;
        // A keySize of 0 gives one byte per character of the key.
        if (this.keySize == 0)
        {
            keyBytes = new byte[key.length()];
        } else
        {
            keyBytes = new byte[this.keySize];
        }
        for(int i = 0; i < keyBytes.length; ++i)
        {
            keyBytes[i] = 0;
        }
        int keyIndex = 0;
        for(int strIndex = 0; strIndex < key.length(); ++strIndex)
        {
            // Characters wrap around the buffer: with keySize 2 and key "abc", byte 0 becomes 'a'
            // ^ 'c' and byte 1 becomes 'b'; only the low 8 bits of each char survive the cast.
            keyBytes[keyIndex] = (byte)(keyBytes[keyIndex] ^ key.charAt(strIndex));
            keyIndex = (keyIndex + 1) % keyBytes.length;
        }
        return keyBytes;
    }
}
