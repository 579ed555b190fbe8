package com.fenreren.support.security.digest;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.Handles;

import ej.sni.NativeException;

import java.nio.ByteBuffer;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests of the device, over the JDK's own.
 */
public class NativeMessageDigestSpi {

	/**
	 * The stand-in's NativeResource never calls a close function, so this id is never used.
	 */
	private static final int CLOSE_ID = 0;

	/** Algorithm names, by native algorithm id. */
	private static final Handles<String> ALGORITHMS = new Handles<String>();

	/** Open digests, by native id. */
	private static final Handles<MessageDigest> DIGESTS = new Handles<MessageDigest>();

	/**
	 * Looks an algorithm up.
	 *
	 * @param algorithmName
	 *            the algorithm name, a C string
	 * @param description
	 *            receives the digest length as a big-endian int
	 * @return the native algorithm id, or -1 if the algorithm is not supported
	 */
	public static int nativeGetAlgorithmDescription(byte[] algorithmName, byte[] description) {
		// trim drops the C string's terminating NUL.
		String algorithm = new String(algorithmName).trim();
		try {
			int length = MessageDigest.getInstance(algorithm).getDigestLength();
			ByteBuffer.wrap(description).putInt(length);
			HIL.getInstance().flushContent(description);
			return ALGORITHMS.idOf(algorithm);
		} catch (NoSuchAlgorithmException e) {
			return -1;
		}
	}

	/**
	 * Opens a digest.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @return the native id of the digest
	 * @throws NativeException
	 *             if the algorithm id is unknown
	 */
	public static int nativeInit(int nativeAlgorithmId) throws NativeException {
		try {
			return DIGESTS.add(MessageDigest.getInstance(ALGORITHMS.get(nativeAlgorithmId)));
		} catch (NoSuchAlgorithmException e) {
			throw new NativeException(-1, e.getMessage(), e);
		}
	}

	/**
	 * Closes a digest.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @param nativeId
	 *            the native id of the digest
	 * @throws NativeException
	 *             if the digest is not open
	 */
	public static void nativeClose(int nativeAlgorithmId, int nativeId) throws NativeException {
		DIGESTS.remove(nativeId);
	}

	/**
	 * Adds data to a digest.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @param nativeId
	 *            the native id of the digest
	 * @param b
	 *            the buffer holding the data
	 * @param ofs
	 *            the offset of the data
	 * @param len
	 *            the length of the data
	 * @throws NativeException
	 *             if the digest is not open
	 */
	public static void nativeUpdate(int nativeAlgorithmId, int nativeId, byte[] b, int ofs, int len) throws NativeException {
		HIL.getInstance().refreshContent(b, ofs, len);
		DIGESTS.get(nativeId).update(b, ofs, len);
	}

	/**
	 * Completes a digest, which then starts again.
	 *
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @param nativeId
	 *            the native id of the digest
	 * @param out
	 *            the buffer receiving the digest
	 * @param ofs
	 *            the offset of the digest in the buffer
	 * @param len
	 *            the room in the buffer
	 * @throws NativeException
	 *             if the digest is not open or there is not enough room
	 */
	public static void nativeDigest(int nativeAlgorithmId, int nativeId, byte[] out, int ofs, int len) throws NativeException {
		try {
			DIGESTS.get(nativeId).digest(out, ofs, len);
			HIL.getInstance().flushContent(out, ofs, len);
		} catch (DigestException e) {
			throw new NativeException(-1, e.getMessage(), e);
		}
	}

	/**
	 * @param nativeAlgorithmId
	 *            the native algorithm id
	 * @return the id of the function that closes a digest
	 */
	public static int nativeGetCloseId(int nativeAlgorithmId) {
		return CLOSE_ID;
	}
}
