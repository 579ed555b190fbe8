package com.fenreren.support.security.cipher.padding;

import javax.crypto.ShortBufferException;

/**
 * Interface to define Padding algorithms
 * 
 */
public interface Padding {
	
	   /**
     * Determine the <i>padding length</i>.
     *
     * @param dataLength
     *            the size to be padded.
     * @return the padding length (remember it can be 0).
     */
    int padLength(int dataLength);
	
	/**
     * Pad the data with the specified padding algorithm.
     *
     * @param source
     *            source data to pad.
     * @param offset
     *            offset into source data.
     * @param dataLength
     *            length of data to pad.
     * @throws ShortBufferException
     *             if there is insufficient room in source buffer to
     *             accomodate padding.
     */
    void padWithLen(byte[] source, int offset, int dataLength) throws ShortBufferException;
    
    /**
     * Unpad data with the specified padding algorithm.
     *
     * @param source
     *            source data to unpad.
     * @param offset
     *            offset into source data.
     * @param dataLength
     *            length of data to unpad.
     * @return remaining data length after unpadding.
     */
    int unpad(byte[] source, int offset, int dataLength);
}
