package com.bravetor.security.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads DER encoded values (X.690) one after the other from a byte array.
 */
public class DerInputStream {

    private final byte[] buffer;

    private int position;

    private final int end;

    /**
     * Whether lengths not in the shortest form (allowed by BER, not by DER) are accepted.
     */
    private final boolean allowBER;

    /**
     * Creates a stream over part of an array.
     *
     * @param data
     *            the array
     * @param offset
     *            the index of the first byte
     * @param len
     *            the number of bytes
     * @param allowBER
     *            true to also accept lengths that are longer than needed, as BER does; a value of
     *            indefinite length is refused either way
     * @throws IOException
     *             if offset and len do not fit in the array
     */
    public DerInputStream(byte[] data, int offset, int len, boolean allowBER) throws IOException {
        // Written as len > data.length - offset so that offset + len cannot overflow.
        if (offset < 0 || len < 0 || len > data.length - offset) {
            throw new IOException("Encoding out of the array bounds");
        }
        this.buffer = data;
        this.position = offset;
        // end is exclusive.
        this.end = offset + len;
        this.allowBER = allowBER;
    }

    /**
     * Creates a stream over the contents of a value.
     */
    DerInputStream(byte[] contents, boolean allowBER) {
        // Package-private: the array is the contents of a value whose length was already checked
        // against its enclosing data.
        this.buffer = contents;
        this.position = 0;
        this.end = contents.length;
        this.allowBER = allowBER;
    }

    /**
     * Reads the next value.
     *
     * @return the value
     * @throws IOException
     *             if no well-formed value comes next
     */
    public DerValue getDerValue() throws IOException {
        byte tag = (byte) next();
        // A tag number of 31 in the low five bits means the number continues in the following
        // bytes.
        if ((tag & 0x1F) == 0x1F) {
            // X.509 never needs tag numbers above 30.
            throw new IOException("Multi-byte tags not supported");
        }
        // Below 0x80 this byte is the length itself (short form); above it, its low seven bits
        // count the length octets that follow.
        int length = next();
        if (length == 0x80) {
            throw new IOException("Indefinite length not supported");
        }
        if (length > 0x80) {
            int octets = length & 0x7F;
            // At most four octets, so the length fits an int; four octets with the top bit set
            // make it negative, which is refused below.
            if (octets > 4) {
                throw new IOException("Length too large");
            }
            length = 0;
            // For example 0x82 0x01 0x00 gives 256; 0x81 0x05 (fits the short form) and 0x82 0x00
            // 0x90 (leading zero) are refused unless allowBER.
            for (int i = 0; i < octets; i++) {
                length = (length << 8) | next();
            }
            // DER wants the fewest length octets: none above 0x7F, and no leading zero.
            if (length < 0 || (!this.allowBER && (length < 0x80 || length >>> ((octets - 1) * 8) == 0))) {
                throw new IOException("Invalid length encoding");
            }
        }
        // Compared against the bytes left, not position + length, so a large length cannot
        // overflow.
        if (length > this.end - this.position) {
            throw new IOException("Value longer than the data left");
        }
        // The contents are copied out, so the value does not depend on this buffer; a length of
        // zero gives an empty array.
        byte[] contents = new byte[length];
        System.arraycopy(this.buffer, this.position, contents, 0, length);
        this.position += length;
        return new DerValue(tag, contents, this.allowBER);
    }

    /**
     * Reads the next value, which must be a SEQUENCE, and returns the values it holds.
     *
     * @param startLen
     *            the number of values expected, only used to size the result list
     * @return the values of the sequence
     * @throws IOException
     *             if no well-formed sequence comes next
     */
    public DerValue[] getSequence(int startLen) throws IOException {
        DerValue sequence = getDerValue();
        if (sequence.getTag() != DerValue.tag_Sequence) {
            throw new IOException("Sequence expected");
        }
        // A separate stream over the sequence's contents: reading it never moves this stream,
        // which has already passed the whole sequence.
        DerInputStream in = sequence.data;
        List<DerValue> values = new ArrayList<DerValue>(startLen);
        // An empty sequence gives an empty array; a value running past the sequence's end throws.
        while (in.position < in.end) {
            values.add(in.getDerValue());
        }
        return values.toArray(new DerValue[values.size()]);
    }

    /**
     * @return the next byte, unsigned
     */
    private int next() throws IOException {
        if (this.position >= this.end) {
            throw new IOException("Truncated encoding");
        }
        // The mask turns the signed byte into 0 to 255.
        return this.buffer[this.position++] & 0xFF;
    }
}
