/*
 * Holds a key and a value as byte arrays encoded with the platform default charset, along with a
 * hidden flag. getValue decodes the value back with that same charset.
 */
package com.draletro.mobile.daisy.navigation;

public final class EncodedPair {

    private final byte[] valueBytes;
    private final byte[] keyBytes;
    private final boolean hidden;

    public EncodedPair(String key, String value, boolean hidden)
    {
        if (key != null)
        {
            this.keyBytes = key.getBytes();
        }
        else
        {
            this.keyBytes = null;
        }

        if (value != null)
        {
            this.valueBytes = value.getBytes();
        }
        else
        {
            this.valueBytes = null;
        }
        this.hidden = hidden;
    }

    public final String getValue()
    {
        // A null value stays null rather than turning into an empty string.
        return (this.valueBytes == null) ? null : new String(this.valueBytes);
    }

    public final boolean isHidden()
    {
        return this.hidden;
    }
}
