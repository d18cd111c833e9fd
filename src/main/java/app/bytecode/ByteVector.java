package app.bytecode;

/**
 * Growable byte buffer. The first count bytes of data are valid and the rest is spare. Multi-byte
 * values are written big-endian.
 */
public class ByteVector {
    public byte[] data;
    public int count;

    public ByteVector() {
        data = new byte[64];
    }

    public ByteVector(int initialSize) {
        data = new byte[initialSize];
    }

    /**
     * Grows to double the length, or to count + size if that is larger. A 64-byte array holding 63
     * bytes plus a request for 100 becomes 163. The array is replaced, so callers must reload data
     * afterwards.
     */
    public final void ensureCapacity(int size) {
        int newSize = data.length * 2;
        if (newSize <= count + size) {
            newSize = count + size;
        }
        byte[] newData = new byte[newSize];
        System.arraycopy(data, 0, newData, 0, count);
        data = newData;
    }

    /**
     * Puts two bytes into this byte vector. The byte vector is automatically enlarged if	necessary.
     *
     * @param byteValue1 a byte value.
     * @param byteValue2 another byte value.
     * @return this byte vector.
     */
    public ByteVector putTwoBytes(final int byteValue1, final int byteValue2) {
        int length = count;
        if (length + 2 > data.length) {
            ensureCapacity(2);
        }
        // Read only after ensureCapacity, which may have swapped the array.
        byte[] data = this.data;
        data[length++] = (byte) byteValue1;
        data[length++] = (byte) byteValue2;
        count = length;
        return this;
    }

    /**
     * One tag byte followed by a two-byte value, the layout of a constant pool entry that holds a
     * single index.
     */
    public ByteVector putMedium(final int tag, final int value) {
        int length = count;
        if (length + 3 > data.length) {
            ensureCapacity(3);
        }
        byte[] data = this.data;
        data[length++] = (byte) tag;
        data[length++] = (byte) (value >>> 8);
        data[length++] = (byte) value;
        count = length;
        return this;
    }

    /**
     * Puts a byte into this byte vector. The byte vector is automatically enlarged if necessary.
     *
     * @param byteValue a byte value.
     * @return this byte vector.
     */
    public ByteVector putByte(final int byteValue) {
        int length = count;
        if (length + 1 > data.length) {
            ensureCapacity(1);
        }
        data[length++] = (byte) byteValue;
        count = length;
        return this;
    }

    /**
     * A null source still advances count by len, leaving zeros in that range.
     */
    public ByteVector putBytes(byte[] b, int offset, int len) {
        if (count + len > data.length) {
            ensureCapacity(len);
        }
        if (b != null) {
            System.arraycopy(b, offset, data, count, len);
        }
        count += len;
        return this;
    }

    /**
     * Puts an int into this byte vector. The byte vector is automatically enlarged if necessary.
     *
     * @param intValue an int value.
     * @return this byte vector.
     */
    public ByteVector putInt(final int intValue) {
        int length = count;
        if (length + 4 > data.length) {
            ensureCapacity(4);
        }
        byte[] data = this.data;
        data[length++] = (byte) (intValue >>> 24);
        data[length++] = (byte) (intValue >>> 16);
        data[length++] = (byte) (intValue >>> 8);
        data[length++] = (byte) intValue;
        count = length;
        return this;
    }

    /**
     * Puts a short into this byte vector. The byte vector is automatically enlarged if necessary.
     *
     * @param shortValue a short value.
     * @return this byte vector.
     */
    public ByteVector putShort(final int shortValue) {
        int length = count;
        if (length + 2 > data.length) {
            ensureCapacity(2);
        }
        byte[] data = this.data;
        data[length++] = (byte) (shortValue >>> 8);
        data[length++] = (byte) shortValue;
        count = length;
        return this;
    }


    /**
     * Puts a string, prefixed with its two-byte length, into this byte vector, encoded as UTF-8.
     * The byte vector is automatically enlarged if necessary.
     *
     * @param stringValue a non null String whose length must be less than 65536.
     * @return this byte vector.
     * @throws UnsupportedOperationException if a character is outside 0x01-0x7F and 0x4E00-0x9FFF.
     */
    public ByteVector putUTF8(final String stringValue) {
        // The length prefix counts encoded bytes; characters in 0x4E00-0x9FFF take three bytes.
        int lslen = stringValue.length();
        int utflen = lslen;
        for (int i = 0; i < lslen; i++) {
            char ch = stringValue.charAt(i);
            if (ch >= 0x4E00 && ch <= 0x9fff) {
                utflen += 2;
            }
        }
        int byteLength = count;
        if (byteLength + 2 + utflen > data.length) {
            ensureCapacity(utflen + 2);
        }
        byte[] byteData = data;

        byteData[byteLength++] = (byte) (utflen >>> 8);
        byteData[byteLength++] = (byte) (utflen);

        char[] chars = stringValue.toCharArray();
        for (char c : chars) {
            if (c >= 0x01 && c <= 0x7F) {
                byteData[byteLength++] = (byte) (c);
            } else if (c >= 0x4E00 && c <= 0x9fff) {
                byteData[byteLength++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                byteData[byteLength++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                byteData[byteLength++] = (byte) (0x80 | (c & 0x3F));
            } else {
                // count is only updated after the loop. A throw therefore leaves count unchanged,
                // and the next put overwrites the partly written bytes.
                throw new UnsupportedOperationException();
            }
        }
        count = byteLength;
        return this;
    }
}
