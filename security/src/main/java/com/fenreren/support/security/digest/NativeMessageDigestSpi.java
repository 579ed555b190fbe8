package com.fenreren.support.security.digest;

import ej.sni.NativeException;
import ej.sni.NativeResource;

/**
 * Native {@link MessageDigestSpi} implementation.
 * 
 */
public class NativeMessageDigestSpi extends AbstractMessageDigestSpi {
	public static native int nativeGetAlgorithmDescription(byte[] algorithmName, byte[] description);

	/**
	 * Native description size of digest algorithms. 4 bytes: [0..1]:algorithm
	 * id. [2..3]:digest size.
	 */
	public static final int ALGORITHM_DESCRIPTION_SIZE = 4;

	/**
	 * Holds -1 while no native context is open. implReset always leaves a freshly opened one here.
	 */
	private final int /*jint */ nativeAlgorithmId;
	private /*jint */ int nativeId;

	/**
	 * Creates a new instance.
	 * 
	 * @param nativeAlgorithmId the Native algorithm ID
	 * @param digestLength the length of the digest
	 */
	public NativeMessageDigestSpi(/*jint */ int nativeAlgorithmId, int digestLength) {
		super(digestLength);
		this.nativeAlgorithmId = nativeAlgorithmId;
		this.nativeId = -1;
		// Opens the native context during construction, so update and digest work without a prior
		// reset.
		implReset();
	}

	@Override
	void implUpdate(byte[] b, int /*jint */ ofs, int /*jint */ len) {
		nativeUpdate(nativeAlgorithmId, nativeId, b, ofs, len);
	}

	@Override
	void implDigest(byte[] /*_J_A_BYT */ out, int /*jint */ ofs, int /*jint */ len) {
		nativeDigest(nativeAlgorithmId, nativeId, out, ofs, len);
	}

	@Override
	void implReset() {
		// Clears the GC registration before closing the old context, so the GC cannot later close
		// the same handle a second time.
		if (nativeId != -1) {
			NativeResource.clearCloseOnGC(nativeId, nativeGetCloseId(nativeAlgorithmId));
			nativeClose(nativeAlgorithmId, nativeId);
			nativeId = -1;
		}

		try {
			nativeId = nativeInit(nativeAlgorithmId);
			NativeResource.closeOnGC(nativeId, nativeGetCloseId(nativeAlgorithmId), this);
		} catch (NativeException nativeException) {
			// If init fails, a GC lets unreachable digests release their native contexts through
			// closeOnGC. The init is then retried once; a second failure propagates.
			System.gc();
			nativeId = nativeInit(nativeAlgorithmId);
			NativeResource.closeOnGC(nativeId, nativeGetCloseId(nativeAlgorithmId), this);
		}

	}

	private static native /*jint */ int nativeInit(/*jint */ int nativeAlgorithmId) throws NativeException;

	/**
	 * this function is called by the GC see close-id returned by nativeGetCloseId(),
	 * must be public
	 * 
	 * @param nativeAlgorithmId
	 *            the Native algorithm ID
	 */
	public static native void nativeClose(/*jint */ int nativeAlgorithmId, /*jint */ int nativeId) throws NativeException;

	private static native void nativeUpdate(/*jint */ int nativeAlgorithmId, /*jint */ int nativeId, byte[] /*_J_A_BYT */ b,
			/*jint */ int ofs, /*jint */ int len) throws NativeException;

	private static native void nativeDigest(/*jint */ int nativeAlgorithmId, /*jint */ int nativeId, byte[] /*_J_A_BYT */ out,
			/*jint */ int ofs, /*jint */ int len) throws NativeException;

	private static native /*jint */ int nativeGetCloseId(/*jint */ int nativeAlgorithmId) throws NativeException;
}
