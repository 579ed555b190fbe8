package com.bravetor.security.util;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER encoded values (X.690) in memory.
 */
public class DerOutputStream extends ByteArrayOutputStream {

    /**
     * Creates an empty stream.
     */
    public DerOutputStream() {
        super();
    }

    /**
     * Writes an OCTET STRING.
     *
     * @param octets
     *            the octets
     */
    public void putOctetString(byte[] octets) {
        write(DerValue.tag_OctetString, octets);
    }

    /**
     * Writes an OBJECT IDENTIFIER.
     *
     * @param oid
     *            the object identifier
     */
    public void putOID(ObjectIdentifier oid) {
        write(DerValue.tag_ObjectId, oid.getEncoding());
    }

    /**
     * Writes a NULL.
     */
    public void putNull() {
        // Encoded as the two bytes 05 00.
        write(DerValue.tag_Null, new byte[0]);
    }

    /**
     * Writes a value whose contents are the bytes written so far to another stream, for example a
     * SEQUENCE of the values in it.
     *
     * @param tag
     *            the tag of the value
     * @param contents
     *            the stream holding the encoded contents
     */
    public void write(byte tag, DerOutputStream contents) {
        write(tag, contents.toByteArray());
    }

    /**
     * Writes a value: its tag, its length in the definite form with the fewest octets DER requires,
     * then its contents.
     */
    void write(byte tag, byte[] contents) {
        // write(int) keeps only the low eight bits, so a sign-extended tag byte is written
        // unchanged.
        write(tag);
        int length = contents.length;
        if (length < 0x80) {
            write(length);
        } else {
            // The number of bytes the length needs: 200 takes one (0x81 0xC8), 300 takes two (0x82
            // 0x01 0x2C).
            int octets = (Integer.SIZE - Integer.numberOfLeadingZeros(length) + 7) / 8;
            write(0x80 | octets);
            for (int shift = (octets - 1) * 8; shift >= 0; shift -= 8) {
                // No mask needed: write(int) drops all but the low eight bits.
                write(length >>> shift);
            }
        }
        write(contents, 0, length);
    }
}
