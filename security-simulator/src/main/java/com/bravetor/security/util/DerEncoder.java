package com.bravetor.security.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This interface enables a developer with the ability to add DER encoding
 * support to any class.
 *
 * </p>
 * The presumed use of this is that a class may create a function that
 * accepts a DerOutputStream and appends itself in DER format. It also may
 * create functions that accepts byte arrays or inputstreams that contain the
 * information in DER encoded format and reconstruct the object.
 *
 * @see DerOutputStream
 * @see DerInputStream
 *
 * </p>
 * There a no DerDecoder as it is expected that any class that implements
 * the DerEncoder interface will have a constructor which accepts DerValue,
 * or some combination of contents read from a DerValue, such that a class
 * member function may be written to initialize the byte data.
 */
public interface DerEncoder {

    /**
     * This method does the DER encoding of a class and fills in the bytes
     * in the DerOutputStream.
     *
     * @param out
     *            the DerOutputStream to receive the bytes
     * @exception IOException
     *                on encoding error
     */
    public abstract void derEncode(OutputStream out) throws IOException;
}
