package com.fenreren.support.security.mac;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.Handles;

import ej.sni.NativeException;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * MACs of the device, over the JDK's own.
 */
public class NativeMacSpi {

	/**
	 * The stand-in's NativeResource never calls a close function, so this id is never used.
	 */
	private static final int CLOSE_ID = 0;

	/** Algorithm names, by native algorithm id. */
	private static final Handles<String> ALGORITHMS = new Handles<String>();

	/** Initialized MACs, by native id. */
	private static final Handles<Mac> MACS = new Handles<Mac>();

	/**
	 * Looks an algorithm up.
	 *
	 * @param algorithm
	 *            the algorithm name, a C string
	 * @param description
	 *            receives the MAC length as a big-endian int
	 * @return the native algorithm id, or -1 if the algorithm is not supported
	 */
	public static int nativeGetAlgorithmDescription(byte[] algorithm, byte[] description) {
		// trim drops the C string's terminating NUL.
		String name = new String(algorithm).trim();
		try {
			ByteBuffer.wrap(description).putInt(Mac.getInstance(name).getMacLength());
			HIL.getInstance().flushContent(description);
			return ALGORITHMS.idOf(name);
		} catch (NoSuchAlgorithmException e) {
			return -1;
		}
	}

	/**
	 * Opens a MAC with a key.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @param key
	 *            the buffer holding the key
	 * @param keyLength
	 *            the length of the key
	 * @return the native id of the MAC
	 * @throws NativeException
	 *             if the key is refused
	 */
	public static int nativeInit(int nativeAlgorithmId, byte[] key, int keyLength) throws NativeException {
		String algorithm = ALGORITHMS.get(nativeAlgorithmId);
		try {
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key, 0, keyLength, algorithm));
			return MACS.add(mac);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			// SecretKeySpec refuses an empty key with an IllegalArgumentException.
			throw new NativeException(-1, e.getMessage(), e);
		}
	}

	/**
	 * Adds data to a MAC.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @param nativeId
	 *            the native id of the MAC
	 * @param b
	 *            the buffer holding the data
	 * @param ofs
	 *            the offset of the data
	 * @param len
	 *            the length of the data
	 * @throws NativeException
	 *             if the MAC is not open
	 */
	public static void nativeUpdate(int nativeAlgorithmId, int nativeId, byte[] b, int ofs, int len) throws NativeException {
		HIL.getInstance().refreshContent(b, ofs, len);
		MACS.get(nativeId).update(b, ofs, len);
	}

	/**
	 * Completes a MAC, which then starts again with the same key.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @param nativeId
	 *            the native id of the MAC
	 * @param out
	 *            the buffer receiving the MAC
	 * @param ofs
	 *            the offset of the MAC in the buffer
	 * @param len
	 *            the room in the buffer
	 * @throws NativeException
	 *             if the MAC is not open or there is not enough room
	 */
	public static void nativeDoFinal(int nativeAlgorithmId, int nativeId, byte[] out, int ofs, int len) throws NativeException {
		Mac mac = MACS.get(nativeId);
		if (len < mac.getMacLength()) {
			throw new NativeException(-1, "MAC buffer too small", null);
		}
		try {
			mac.doFinal(out, ofs);
			HIL.getInstance().flushContent(out, ofs, len);
		} catch (GeneralSecurityException e) {
			throw new NativeException(-1, e.getMessage(), e);
		}
	}

	/**
	 * Drops the data added to a MAC since its last completion.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @param nativeId
	 *            the native id of the MAC
	 * @throws NativeException
	 *             if the MAC is not open
	 */
	public static void nativeReset(int nativeAlgorithmId, int nativeId) throws NativeException {
		MACS.get(nativeId).reset();
	}

	/**
	 * Closes a MAC.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @param nativeId
	 *            the native id of the MAC
	 * @throws NativeException
	 *             if the MAC is not open
	 */
	public static void nativeClose(int nativeAlgorithmId, int nativeId) throws NativeException {
		MACS.remove(nativeId);
	}

	/**
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @return the id of the function that closes a MAC
	 */
	public static int nativeGetCloseId(int nativeAlgorithmId) {
		return CLOSE_ID;
	}
}
