package com.bravetor.security.util;

import java.io.ByteArrayOutputStream;

/**
 * An ASN.1 OBJECT IDENTIFIER, held as the contents octets of its DER encoding.
 */
public final class ObjectIdentifier {

    /**
     * The contents octets (without tag and length).
     */
    private final byte[] encoding;

    private ObjectIdentifier(byte[] encoding) {
        this.encoding = encoding;
    }

    /**
     * Creates an object identifier from its components, for example {2, 16, 840, 1, 101, 3, 4, 2, 1}.
     *
     * @param components
     *            the arcs; at least two, the first 0, 1 or 2 and, below 2, the second under 40
     * @return the object identifier
     * @throws IllegalArgumentException
     *             if the components do not form an object identifier
     */
    public static ObjectIdentifier newInternal(int[] components) {
        // Only the arcs below 2 limit the second arc to under 40; under 2 it may be any
        // non-negative value.
        if (components.length < 2 || components[0] < 0 || components[0] > 2 || components[1] < 0
                || (components[0] < 2 && components[1] >= 40)) {
            throw new IllegalArgumentException("Not an object identifier");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // X.690 8.19: the first two arcs share one subidentifier.
        putSubidentifier(out, components[0] * 40L + components[1]);
        for (int i = 2; i < components.length; i++) {
            if (components[i] < 0) {
                throw new IllegalArgumentException("Negative arc");
            }
            putSubidentifier(out, components[i]);
        }
        return new ObjectIdentifier(out.toByteArray());
    }

    /**
     * Writes a subidentifier in base 128, most significant group first, bit 8 set on all but the
     * last byte.
     */
    private static void putSubidentifier(ByteArrayOutputStream out, long value) {
        int shift = 0;
        // Finds the shift of the highest non-zero seven-bit group; a value of zero writes the
        // single byte 0x00.
        while ((value >>> (shift + 7)) != 0) {
            shift += 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write((int) ((value >>> shift) & 0x7F) | 0x80);
        }
        // For example 840 = 6 * 128 + 72 gives 0x86 0x48.
        out.write((int) (value & 0x7F));
    }

    /**
     * @return the contents octets of the DER encoding
     */
    byte[] getEncoding() {
        // Returns the held array itself; changing it changes this identifier.
        return this.encoding;
    }
}
