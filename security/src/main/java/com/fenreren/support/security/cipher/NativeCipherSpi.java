/*
 * Implements a block cipher whose encrypt, decrypt and IV work is done by native code, while
 * AbstractCipherSpi handles buffering, padding and output sizing. Each call passes two handles:
 * nativeTransformationId, fixed at construction, and nativeId, the native context made by the
 * boolean engineInit overload. Each init closes the previous context before opening a new one, so
 * the cipher holds at most one context at a time. The context is also registered with
 * NativeResource so it gets closed when this object is garbage collected. The base class calls
 * engineSetIV to restart chaining after each doFinal in non-ECB modes.
 */
package com.fenreren.support.security.cipher;

import ej.sni.NativeException;
import ej.sni.NativeResource;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * <code>CipherSpi</code> delegating the cipher operations to native code.
 */
public class NativeCipherSpi extends AbstractCipherSpi {

	public static final int CIPHER_DESCRIPTION_SIZE = 12;

	/**
	 * Handle of the open native context, or -1 when none is open; it is passed to every native
	 * call after init.
	 */
	private int nativeId = -1;

	private final int nativeTransformationId;

	/**
	 * Creates a cipher bound to a native transformation.
	 * 
	 * @param transformationId
	 * @param blockSize
	 * @param unitBytes
	 * @param cipherMode
	 */
	public NativeCipherSpi(int transformationId, int blockSize, int unitBytes, int cipherMode) {
		super(blockSize, unitBytes, cipherMode);
		this.nativeTransformationId = transformationId;
	}

	// number of bytes buffered on the native side
	@Override
	protected int getBufferedLength() {
		// The base class adds this count to its own buffered bytes when it sizes output, so bytes
		// held natively are counted too.
		return nativeGetBufferedLength(nativeTransformationId, nativeId);
	}
	/**
	 * get the IV. Usually called to know if it was generated randomly.
	 */
	@Override
	protected byte[] engineGetIV() {
		int ivLength = nativeGetIVLength(nativeTransformationId, nativeId);
		// A negative length from native code means the context has no IV, for example in ECB mode,
		// and this is reported as null.
		if(ivLength<0){
			return null;
		}
		byte[] iv = new byte[ivLength];
		nativeGetIV(nativeTransformationId, nativeId, iv, ivLength);
		return iv;
	}

	/**
	 * Set the initialization vector
	 * @param iv the value
	 */
	@Override
	protected void engineSetIV(byte[] iv){
		// In ECB mode the base class stores a null IV and still calls this after doFinal, so null
		// is ignored rather than forwarded.
		if(iv == null){
			return;
		}
		int ivLength = iv.length;
		if(ivLength<0){
			return;
		}
		nativeSetIV(nativeTransformationId, nativeId, iv, ivLength);
	}

	@Override
	protected void engineInit(boolean decrypting, String algorithm, byte[] key, byte[] iv) throws InvalidKeyException {
		try {

			// Re-initializing an existing cipher must release its old context first, or that
			// native context would stay allocated.
			if (nativeId != -1) {
				// close any previous allocated resources, and its GC registration with them
				NativeResource.clearCloseOnGC(nativeId, nativeGetCloseId(nativeTransformationId));
				nativeClose(nativeTransformationId, nativeId);
				// Reset before the new init, so that if nativeInit throws, a later init does not
				// try to close an id that is already closed.
				nativeId = -1;
			}

			// ECB has no IV: AbstractCipherSpi passes null.
			int ivLength = iv == null ? 0 : iv.length;

			try {
				this.nativeId = nativeInit(this.nativeTransformationId, decrypting, key, key.length, iv, ivLength);
				NativeResource.closeOnGC(this.nativeId, nativeGetCloseId(this.nativeTransformationId), this);

			} catch (NativeException e) {
				/*
				 * calling the Garbage Collector should deallocate memory as possible
				 */
				System.gc();
				// Only one retry is made after garbage collection; a second NativeException goes
				// to the outer catch and becomes a ProviderException.
				this.nativeId = nativeInit(this.nativeTransformationId, decrypting, key, key.length, iv, ivLength);
				NativeResource.closeOnGC(this.nativeId, nativeGetCloseId(this.nativeTransformationId), this);

			}

		} catch (NativeException e) {
			throw new ProviderException(e);

		}
	}

	@Override
	protected int decrypt(byte[] buffer, int inputOffset, int inputLen, byte[] output, int outputOffset) {
		// Returns the number of bytes written; the base class uses it to move its output offset
		// and to trim the result array.
		return nativeDecrypt(nativeTransformationId, nativeId, buffer, inputOffset, inputLen, output, outputOffset);
	}

	@Override
	protected int encrypt(byte[] buffer, int inputOffset, int inputLen, byte[] output,
			int outputOffset) {
		return nativeEncrypt(nativeTransformationId, nativeId, buffer, inputOffset, inputLen, output, outputOffset);
	}

	@Override
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		setMode(mode);
	}

	@Override
	protected void engineSetPadding(String padding) throws NoSuchPaddingException {
		setPadding(padding);
	}

	/**
	 * Not supported: this cipher does not keep the algorithm name the parameters need.
	 */
	@Override
	protected AlgorithmParameters engineGetParameters() {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		IvParameterSpec ivSpec = null;
		if (params != null) {
			try {
				// Only the IV is taken from the parameters; length and mode checks happen in the
				// AlgorithmParameterSpec overload called below.
				ivSpec = params.getParameterSpec(IvParameterSpec.class);
			} catch (InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException("IV parameters needed", e);
			}
		}
		engineInit(opmode, key, ivSpec, random);
	}

	/*
	 * Native calls
	 */

	public static native int nativeGetTransformationDescription(byte[] array, byte[] description);

	private static native int nativeGetBufferedLength(int transformationId, int nativeContextId);
	
	private static native void nativeGetIV(int transformationId, int nativeContextId, byte[] iv, int ivLen);

	private static native void nativeSetIV(int transformationId, int nativeContextId, byte[] iv, int ivLen);
	
	private static native int nativeGetIVLength(int transformationId, int nativeContextId);

	private static native int nativeInit(int transformationId, boolean decrypting, byte[] key, int keyLength,
			byte[] ivBytes, int ivLength) throws NativeException;

	private static native int nativeDecrypt(int transformationId, int nativeContextId, byte[] input, int inputOffset,
			int inputLength, byte[] output, int outputOffset) throws NativeException ;

	private static native int nativeEncrypt(int transformationId, int nativeContextId, byte[] input, int inputOffset,
			int inputLength, byte[] output, int outputOffset) throws NativeException;

	private static native void nativeClose(int transformationId, int nativeContextId)
			throws NativeException;

	private static native int nativeGetCloseId(int transformationId)
			throws NativeException;

}
