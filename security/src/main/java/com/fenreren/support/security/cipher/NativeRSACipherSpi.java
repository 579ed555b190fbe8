/*
 * Implements RSA encryption and decryption in native code. The padding type and OAEP hash given at
 * construction are passed on to init. init chooses the direction from which key is given: a public
 * key encrypts, a private key decrypts. It opens a native context from that key's native handle
 * and replaces any context opened earlier. encrypt and decrypt send whole buffers to that context
 * through nativeId.
 */
package com.fenreren.support.security.cipher;

import com.fenreren.support.security.NativePrivateKey;
import com.fenreren.support.security.NativePublicKey;

import ej.sni.NativeException;
import ej.sni.NativeResource;

import java.security.ProviderException;

public class NativeRSACipherSpi extends AbstractRSACipherSpi {

	public static final int CIPHER_DESCRIPTION_SIZE = 8;

	/**
	 * Native context handle; -1 means no context is open yet, or the previous one has been closed.
	 */
	private int nativeId = -1;

	private final int nativeTransformationId;

	/**
	 * @param transformationId
	 * @param paddingType
	 * @param oaepHashAlgorithm
	 */
	public NativeRSACipherSpi(int transformationId, int paddingType, int oaepHashAlgorithm) {
		super(paddingType, oaepHashAlgorithm);
		this.nativeTransformationId = transformationId;
	}

	@Override
	protected void init(NativePublicKey publicKey, NativePrivateKey privateKey, 
			int paddingType, int oaepHashAlgorithm) {

		try {
			if (nativeId != -1) {
				// close any previous allocated resources, and its GC registration with them
				NativeResource.clearCloseOnGC(nativeId, nativeGetCloseId(this.nativeTransformationId));
				nativeClose(this.nativeTransformationId, nativeId);
				// Cleared at once, so a failed nativeInit below leaves no stale id to be closed
				// again on the next init.
				nativeId = -1;
			}

			int keyNativeId = 0;

			boolean decrypt = false;

			// Exactly one key must be given. A public key alone selects encryption, a private key
			// alone selects decryption, and both keys or neither throw IllegalArgumentException.
			if (publicKey != null) {
				if (privateKey == null) {
					keyNativeId = publicKey.getNativeId();

				} else {
					throw new IllegalArgumentException("Bad key input");

				}

			} else {
				if (privateKey != null) {
					keyNativeId = privateKey.getNativeId();
					decrypt = true;

				} else {
					throw new IllegalArgumentException("Bad key input");

				}

			}

			try {
				this.nativeId = nativeInit(this.nativeTransformationId, decrypt, keyNativeId, paddingType, oaepHashAlgorithm);
				NativeResource.closeOnGC(this.nativeId, nativeGetCloseId(this.nativeTransformationId), this);

			} catch (NativeException e) {
				// calling GC should deallocate memory as possible
				System.gc();
				// try again
				this.nativeId = nativeInit(this.nativeTransformationId, decrypt, keyNativeId, paddingType, oaepHashAlgorithm);
				NativeResource.closeOnGC(this.nativeId, nativeGetCloseId(this.nativeTransformationId), this);

			}

		} catch (NativeException e) {
			throw new ProviderException(e);

		}

	}

	@Override
	protected int encrypt(byte[] in, int inOffset, int inLength, byte[] output, int outputOffset) {
		// The native context holds the key, padding and direction, so only the data range is
		// passed; the return value is the number of bytes written to output.
		return nativeEncrypt(this.nativeTransformationId, nativeId, in, inOffset, inLength, output, outputOffset);
	}

	@Override
	protected int decrypt(byte[] in, int inOffset, int inLength, byte[] output, int outputOffset) {
		return nativeDecrypt(this.nativeTransformationId, nativeId, in, inOffset, inLength, output, outputOffset);
	}

	/*
	 * Native calls
	 */

	public static native int nativeGetTransformationDescription(byte[] array, byte[] description);

	private static native int nativeInit(int transformationId, boolean decrypting, int keyNativeId, int padding,
			int oaepHash) throws NativeException;

	private static native int nativeEncrypt(int transformationId, int nativeContextId, byte[] input, int inputOffset,
			int inputLength, byte[] output, int outputOffset) throws NativeException;

	private static native int nativeDecrypt(int transformationId, int nativeContextId, byte[] input, int inputOffset,
			int inputLength, byte[] output, int outputOffset) throws NativeException;

	private static native void nativeClose(int transformationId, int nativeContextId) throws NativeException;

	private static native int nativeGetCloseId(int transformationId) throws NativeException;

}
