package com.fenreren.support.security.mac;

import ej.sni.NativeException;
import ej.sni.NativeResource;

import java.security.InvalidKeyException;

/**
 * Native {@link MacSpi} implementation.
 * 
 */
public class NativeMacSpi extends AbstractMacSpi {

	public static native int nativeGetAlgorithmDescription(byte[] algorithm, byte[] description);

	private static native int nativeInit(int nativeAlgorithmId, byte[] key, int keyLength) throws NativeException;

	private static native void nativeUpdate(int nativeAlgorithmId, int nativeId, byte[] b, int ofs, int len)
			throws NativeException;

	private static native void nativeDoFinal(int nativeAlgorithmId, int nativeId, byte[] out, int ofs, int len)
			throws NativeException;

	private static native void nativeReset(int nativeAlgorithmId, int nativeId) throws NativeException;

	public static native void nativeClose(int nativeAlgorithmId, int nativeId) throws NativeException;

	private static native int nativeGetCloseId(int nativeAlgorithmId) throws NativeException;


	/**
	 * Native description size of mac algorithms. 4 bytes: [0..1]:algorithm id.
	 * [2..3]:mac size.
	 */
	public static final int ALGORITHM_DESCRIPTION_SIZE = 4;

	private final int nativeAlgorithmId;
	/**
	 * Stays -1 until implInit succeeds. Update, doFinal and reset pass this value to native code
	 * unchecked, so implInit must run first.
	 */
	private int nativeId;

	/**
	 * Creates a new instance.
	 * 
	 * @param nativeAlgorithmId the Native algorithm ID
	 * @param macLength the length of the MAC
	 */
	public NativeMacSpi(int nativeAlgorithmId, int macLength) {
		super(macLength);
		this.nativeAlgorithmId = nativeAlgorithmId;
		this.nativeId = -1;
	}

	@Override
	void implInit(byte[] secretKey) throws InvalidKeyException {
		try {
			// A second init closes the previously opened native context before opening a new one
			// with the new key, clearing its GC registration so the GC cannot close it again.
			if (nativeId != -1) {
				NativeResource.clearCloseOnGC(nativeId, nativeGetCloseId(nativeAlgorithmId));
				nativeClose(nativeAlgorithmId, nativeId);
				nativeId = -1;
			}

			try {
				nativeId = nativeInit(nativeAlgorithmId, secretKey, secretKey.length);
				NativeResource.closeOnGC(nativeId, nativeGetCloseId(nativeAlgorithmId), this);
			} catch (NativeException nativeException) {
				// Runs a GC so unreachable MACs free their native contexts, then retries once. Any
				// NativeException, including from the retry, becomes InvalidKeyException.
				System.gc();
				nativeId = nativeInit(nativeAlgorithmId, secretKey, secretKey.length);
				NativeResource.closeOnGC(nativeId, nativeGetCloseId(nativeAlgorithmId), this);
			}
		} catch (NativeException e) {
			throw new InvalidKeyException(e);
		}
	}

	@Override
	void implUpdate(byte[] b, int ofs, int len) {
		nativeUpdate(nativeAlgorithmId, nativeId, b, ofs, len);
	}

	@Override
	void implDoFinal(byte[] out, int ofs, int len) {
		nativeDoFinal(nativeAlgorithmId, nativeId, out, ofs, len);
	}

	@Override
	void implReset() {
		nativeReset(nativeAlgorithmId, nativeId);
	}

}
