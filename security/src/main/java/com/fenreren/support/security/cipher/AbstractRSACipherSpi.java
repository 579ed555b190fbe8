package com.fenreren.support.security.cipher;

import com.fenreren.support.security.NativePrivateKey;
import com.fenreren.support.security.NativePublicKey;

import ej.sni.NativeException;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Base RSA <code>CipherSpi</code>: the input is gathered until doFinal, which hands it to the
 * subclass in one piece, as RSA works on the whole message at once. Public keys encrypt, private
 * keys decrypt; the keys must be native ones.
 */
public abstract class AbstractRSACipherSpi extends CipherSpi {

	private final int paddingType;

	private final int oaepHashAlgorithm;

	private boolean decrypting;

	/** Output size of the key, that is the modulus length in bytes. 0 until init. */
	private int outputSize;

	/** The gathered input; its size is the modulus length, the most RSA can take. */
	private byte[] buffer;

	private int buffered;

	/**
	 * Creates a new instance.
	 *
	 * @param paddingType
	 *            the native padding type of the transformation
	 * @param oaepHashAlgorithm
	 *            the native OAEP hash algorithm of the transformation
	 */
	protected AbstractRSACipherSpi(int paddingType, int oaepHashAlgorithm) {
		this.paddingType = paddingType;
		this.oaepHashAlgorithm = oaepHashAlgorithm;
	}

	/**
	 * RSA has no chaining: ECB and NONE both name its single mode.
	 */
	@Override
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		// A null mode is refused too.
		if (!"ECB".equalsIgnoreCase(mode) && !"NONE".equalsIgnoreCase(mode)) {
			throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not found");
		}
	}

	/**
	 * The padding is the one the transformation described to native code and cannot be changed.
	 */
	@Override
	protected void engineSetPadding(String padding) throws NoSuchPaddingException {
		// Every call throws, even for the padding the transformation already has.
		throw new NoSuchPaddingException("Padding set by the transformation");
	}

	@Override
	protected int engineGetBlockSize() {
		// 0 tells callers that this is not a block cipher.
		return 0;
	}

	@Override
	protected int engineGetOutputSize(int inputLen) {
		// The size does not depend on inputLen, because one RSA operation gives at most the
		// modulus length.
		return this.outputSize;
	}

	@Override
	protected byte[] engineGetIV() {
		return null;
	}

	@Override
	protected AlgorithmParameters engineGetParameters() {
		return null;
	}

	@Override
	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		// ENCRYPT_MODE and WRAP_MODE take the public-key branch.
		boolean decrypt = (opmode == Cipher.DECRYPT_MODE) || (opmode == Cipher.UNWRAP_MODE);
		if (decrypt) {
			if (!(key instanceof NativePrivateKey)) {
				throw new InvalidKeyException("Native private key needed to decrypt");
			}
			NativePrivateKey privateKey = (NativePrivateKey) key;
			init(null, privateKey, this.paddingType, this.oaepHashAlgorithm);
			this.outputSize = privateKey.getOutputSize();
		} else {
			if (!(key instanceof NativePublicKey)) {
				throw new InvalidKeyException("Native public key needed to encrypt");
			}
			NativePublicKey publicKey = (NativePublicKey) key;
			init(publicKey, null, this.paddingType, this.oaepHashAlgorithm);
			this.outputSize = publicKey.getOutputSize();
		}
		this.decrypting = decrypt;
		// A fresh buffer drops any input gathered under an earlier key.
		this.buffer = new byte[this.outputSize];
		this.buffered = 0;
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (params != null) {
			throw new InvalidAlgorithmParameterException("No parameter expected");
		}
		engineInit(opmode, key, random);
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (params != null) {
			throw new InvalidAlgorithmParameterException("No parameter expected");
		}
		engineInit(opmode, key, random);
	}

	@Override
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		gather(input, inputOffset, inputLen);
		// Nothing is output before doFinal.
		return new byte[0];
	}

	@Override
	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
		gather(input, inputOffset, inputLen);
		return 0;
	}

	@Override
	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {
		// The output is sized to the modulus length. Decryption may return fewer bytes once
		// padding is removed, and then the result is copied to the exact length.
		byte[] output = new byte[this.outputSize];
		int length = doFinal(input, inputOffset, inputLen, output, 0);
		if (length == output.length) {
			return output;
		}
		byte[] result = new byte[length];
		System.arraycopy(output, 0, result, 0, length);
		return result;
	}

	@Override
	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		// The result is at most the modulus length; it is written here first so that a short output
		// buffer is reported before anything is lost.
		byte[] result = engineDoFinal(input, inputOffset, inputLen);
		// Only the space from outputOffset on counts.
		if (output.length - outputOffset < result.length) {
			throw new ShortBufferException("Output buffer must be (at least) " + result.length + " bytes long");
		}
		System.arraycopy(result, 0, output, outputOffset, result.length);
		return result.length;
	}

	private int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws IllegalBlockSizeException, BadPaddingException {
		// Checked here as well, because gather is skipped when inputLen is 0.
		if (this.buffer == null) {
			throw new IllegalStateException("Cipher not initialized");
		}
		// The data is gathered once more so that its length is checked in one place.
		if (inputLen > 0) {
			gather(input, inputOffset, inputLen);
		}
		int length = this.buffered;
		// The buffer starts empty for the next message, whatever happens below.
		this.buffered = 0;
		// buffered keeps counting past the buffer. With a 256-byte modulus, 300 bytes of input
		// leave 256 in the buffer and a count of 300, which is refused here.
		if (length > this.outputSize) {
			throw new IllegalBlockSizeException("Data must not be longer than " + this.outputSize + " bytes");
		}
		try {
			if (this.decrypting) {
				// Only the first length bytes of the buffer are passed on; bytes left from an
				// earlier, longer message are ignored.
				return decrypt(this.buffer, 0, length, output, outputOffset);
			}
			return encrypt(this.buffer, 0, length, output, outputOffset);
		} catch (NativeException e) {
			// Native code fails on data its padding refuses.
			if (this.decrypting) {
				BadPaddingException badPadding = new BadPaddingException("Decryption error");
				badPadding.initCause(e);
				throw badPadding;
			}
			IllegalBlockSizeException tooLong = new IllegalBlockSizeException("Encryption error");
			tooLong.initCause(e);
			throw tooLong;
		}
	}

	/**
	 * Adds input to the buffer. Input past the modulus length is counted but not kept, so that
	 * doFinal reports it.
	 */
	private void gather(byte[] input, int inputOffset, int inputLen) {
		if (this.buffer == null) {
			throw new IllegalStateException("Cipher not initialized");
		}
		if (inputLen <= 0) {
			return;
		}
		int room = this.buffer.length - this.buffered;
		if (room > 0) {
			// The copy stops at the buffer's end; the rest is only counted.
			System.arraycopy(input, inputOffset, this.buffer, this.buffered, Math.min(room, inputLen));
		}
		// The count grows past the buffer's length, which is how doFinal detects too much input.
		this.buffered = AbstractCipherSpi.addExact(this.buffered, inputLen);
	}

	/**
	 * Initializes native code with exactly one key: a public key to encrypt, a private key to
	 * decrypt.
	 *
	 * @param publicKey
	 *            the public key, or null
	 * @param privateKey
	 *            the private key, or null
	 * @param paddingType
	 *            the native padding type
	 * @param oaepHashAlgorithm
	 *            the native OAEP hash algorithm
	 */
	protected abstract void init(NativePublicKey publicKey, NativePrivateKey privateKey, int paddingType,
			int oaepHashAlgorithm);

	/**
	 * Encrypts a whole message.
	 *
	 * @return the number of bytes written
	 */
	protected abstract int encrypt(byte[] in, int inOffset, int inLength, byte[] output, int outputOffset);

	/**
	 * Decrypts a whole message.
	 *
	 * @return the number of bytes written
	 */
	protected abstract int decrypt(byte[] in, int inOffset, int inLength, byte[] output, int outputOffset);
}
