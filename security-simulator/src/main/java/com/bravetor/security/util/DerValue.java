package com.bravetor.security.util;

/**
 * One DER encoded value (X.690): its tag and its contents.
 */
public class DerValue {

    /** Tag of an OCTET STRING. */
    public static final byte tag_OctetString = 0x04;

    /** Tag of a NULL. */
    public static final byte tag_Null = 0x05;

    /** Tag of an OBJECT IDENTIFIER. */
    public static final byte tag_ObjectId = 0x06;

    /** Tag of a SEQUENCE (constructed). */
    public static final byte tag_Sequence = 0x30;

    /**
     * The contents, to read the values a constructed value holds.
     */
    public final DerInputStream data;

    private final byte tag;

    private final byte[] contents;

    /**
     * Creates a value from its tag and contents.
     *
     * @param tag
     *            the tag
     * @param contents
     *            the contents octets
     */
    public DerValue(byte tag, byte[] contents) {
        // Values made here read their contents as strict DER.
        this(tag, contents, false);
    }

    /**
     * Creates a value read from a stream; its contents are read with the same leniency.
     */
    DerValue(byte tag, byte[] contents, boolean allowBER) {
        this.tag = tag;
        this.contents = contents;
        // data shares the contents array and keeps its own position, so values read from it are
        // consumed; a second pass finds it at its end.
        this.data = new DerInputStream(contents, allowBER);
    }

    /**
     * Tells whether this value has a context-specific tag of the given number, such as the [0]
     * that marks the version of a certificate.
     *
     * @param number
     *            the tag number
     * @return true if the tag is context-specific with that number
     */
    public boolean isContextSpecific(byte number) {
        // 0xC0 masks the class bits (0x80 is context-specific); the constructed bit is ignored, so
        // both 0x80 and 0xA0 match number 0.
        return (this.tag & 0xC0) == 0x80 && (this.tag & 0x1F) == number;
    }

    /**
     * @return the tag of this value
     */
    byte getTag() {
        return this.tag;
    }

    /**
     * Returns the DER encoding of this value: tag, length and contents.
     *
     * @return the encoding
     */
    public byte[] toByteArray() {
        DerOutputStream out = new DerOutputStream();
        // The length is written in its shortest form again, so a value read with allowBER comes
        // back as DER.
        out.write(this.tag, this.contents);
        return out.toByteArray();
    }
}
