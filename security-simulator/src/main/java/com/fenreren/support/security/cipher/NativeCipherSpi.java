package com.fenreren.support.security.cipher;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.Handles;

import ej.sni.NativeException;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Block ciphers of the device (AES, DESede...) in ECB or CBC mode, over the JDK's own. The device
 * pads and buffers partial blocks itself (AbstractCipherSpi), so the ciphers here run without
 * padding, on whole blocks.
 */
public class NativeCipherSpi {

	/** Cipher modes, as AbstractCipherSpi numbers them. */
	private static final int ECB_MODE = 0;
	private static final int CBC_MODE = 1;

	/**
	 * The stand-in's NativeResource never calls a close function, so this id is never used.
	 */
	private static final int CLOSE_ID = 0;

	/** JDK transformations ("AES/CBC/NoPadding"), by native transformation id. */
	private static final Handles<String> TRANSFORMATIONS = new Handles<String>();

	/** Initialized ciphers, by native id. */
	private static final Handles<Context> CIPHERS = new Handles<Context>();

	/**
	 * A cipher with what it takes to restart it with a new IV.
	 */
	private static final class Context {
		final Cipher cipher;
		final int opmode;
		final SecretKeySpec key;

		Context(Cipher cipher, int opmode, SecretKeySpec key) {
			this.cipher = cipher;
			this.opmode = opmode;
			this.key = key;
		}
	}

	/**
	 * Looks a transformation up: "algorithm/mode" or "algorithm/mode/NoPadding", mode ECB or CBC.
	 * Other paddings are refused, so that the platform asks again for "algorithm/mode" and has the
	 * device pad.
	 *
	 * @param array
	 *            the transformation, a C string
	 * @param description
	 *            receives three big-endian ints: block size, unit bytes (the block size) and mode
	 * @return the native transformation id, or -1 if the transformation is not supported
	 */
	public static int nativeGetTransformationDescription(byte[] array, byte[] description) {
		// trim drops the C string's terminating NUL.
		String[] parts = new String(array).trim().split("/");
		if (parts.length < 2 || parts.length > 3 || (parts.length == 3 && !parts[2].equalsIgnoreCase("NoPadding"))) {
			return -1;
		}
		String mode = parts[1].toUpperCase();
		int cipherMode = mode.equals("ECB") ? ECB_MODE : mode.equals("CBC") ? CBC_MODE : -1;
		if (cipherMode == -1) {
			return -1;
		}
		String transformation = parts[0] + '/' + mode + "/NoPadding";
		try {
			int blockSize = Cipher.getInstance(transformation).getBlockSize();
			// Stream ciphers and RSA have no block size; they are not served here.
			if (blockSize <= 0) {
				return -1;
			}
			ByteBuffer.wrap(description).putInt(blockSize).putInt(blockSize).putInt(cipherMode);
			HIL.getInstance().flushContent(description);
			return TRANSFORMATIONS.idOf(transformation);
		} catch (GeneralSecurityException e) {
			return -1;
		}
	}

	/**
	 * @param transformationId
	 *            the native transformation id
	 * @param nativeContextId
	 *            the native id of the cipher
	 * @return the number of input bytes the cipher holds until a block is complete
	 * @throws NativeException
	 *             if the cipher is not open
	 */
	public static int nativeGetBufferedLength(int transformationId, int nativeContextId) throws NativeException {
		// Without padding, the output size of no more input is what is buffered.
		return CIPHERS.get(nativeContextId).cipher.getOutputSize(0);
	}

	/**
	 * Copies the IV of a cipher.
	 *
	 * @param transformationId
	 *            the native transformation id
	 * @param nativeContextId
	 *            the native id of the cipher
	 * @param iv
	 *            the buffer receiving the IV
	 * @param ivLen
	 *            the size of the buffer
	 * @throws NativeException
	 *             if the cipher is not open or has no IV
	 */
	public static void nativeGetIV(int transformationId, int nativeContextId, byte[] iv, int ivLen) throws NativeException {
		byte[] current = CIPHERS.get(nativeContextId).cipher.getIV();
		if (current == null) {
			throw new NativeException(-1, "No IV in ECB mode", null);
		}
		System.arraycopy(current, 0, iv, 0, Math.min(ivLen, current.length));
		HIL.getInstance().flushContent(iv, 0, ivLen);
	}

	/**
	 * Restarts a cipher with an IV, as after a completed operation in CBC mode.
	 *
	 * @param transformationId
	 *            the native transformation id
	 * @param nativeContextId
	 *            the native id of the cipher
	 * @param iv
	 *            the buffer holding the IV
	 * @param ivLen
	 *            the length of the IV
	 * @throws NativeException
	 *             if the cipher is not open or refuses the IV
	 */
	public static void nativeSetIV(int transformationId, int nativeContextId, byte[] iv, int ivLen) throws NativeException {
		Context context = CIPHERS.get(nativeContextId);
		try {
			context.cipher.init(context.opmode, context.key, new IvParameterSpec(iv, 0, ivLen));
		} catch (GeneralSecurityException e) {
			throw new NativeException(-1, e.getMessage(), e);
		}
	}

	/**
	 * @param transformationId
	 *            the native transformation id
	 * @param nativeContextId
	 *            the native id of the cipher
	 * @return the length of the IV of a cipher, -1 if it has none (ECB)
	 * @throws NativeException
	 *             if the cipher is not open
	 */
	public static int nativeGetIVLength(int transformationId, int nativeContextId) throws NativeException {
		byte[] iv = CIPHERS.get(nativeContextId).cipher.getIV();
		return iv == null ? -1 : iv.length;
	}

	/**
	 * Opens a cipher.
	 *
	 * @param transformationId
	 *            the native transformation id
	 * @param decrypting
	 *            true to decrypt, false to encrypt
	 * @param key
	 *            the buffer holding the raw key
	 * @param keyLength
	 *            the length of the key
	 * @param ivBytes
	 *            the buffer holding the IV, null in ECB mode
	 * @param ivLength
	 *            the length of the IV
	 * @return the native id of the cipher
	 * @throws NativeException
	 *             if the key or IV is refused
	 */
	public static int nativeInit(int transformationId, boolean decrypting, byte[] key, int keyLength, byte[] ivBytes,
			int ivLength) throws NativeException {
		String transformation = TRANSFORMATIONS.get(transformationId);
		int opmode = decrypting ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			SecretKeySpec secretKey = new SecretKeySpec(key, 0, keyLength, transformation.substring(0, transformation.indexOf('/')));
			if (ivBytes == null || ivLength <= 0) {
				cipher.init(opmode, secretKey);
			} else {
				cipher.init(opmode, secretKey, new IvParameterSpec(ivBytes, 0, ivLength));
			}
			return CIPHERS.add(new Context(cipher, opmode, secretKey));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			// SecretKeySpec refuses an empty key with an IllegalArgumentException.
			throw new NativeException(-1, e.getMessage(), e);
		}
	}

	/**
	 * Decrypts whole blocks.
	 *
	 * @param transformationId
	 *            the native transformation id
	 * @param nativeContextId
	 *            the native id of the cipher
	 * @param input
	 *            the buffer holding the input
	 * @param inputOffset
	 *            the offset of the input
	 * @param inputLength
	 *            the length of the input
	 * @param output
	 *            the buffer receiving the output
	 * @param outputOffset
	 *            the offset of the output
	 * @return the length of the output
	 * @throws NativeException
	 *             if the cipher is not open or the output buffer is too small
	 */
	public static int nativeDecrypt(int transformationId, int nativeContextId, byte[] input, int inputOffset,
			int inputLength, byte[] output, int outputOffset) throws NativeException {
		return update(nativeContextId, input, inputOffset, inputLength, output, outputOffset);
	}

	/**
	 * Encrypts whole blocks.
	 *
	 * @param transformationId
	 *            the native transformation id
	 * @param nativeContextId
	 *            the native id of the cipher
	 * @param input
	 *            the buffer holding the input
	 * @param inputOffset
	 *            the offset of the input
	 * @param inputLength
	 *            the length of the input
	 * @param output
	 *            the buffer receiving the output
	 * @param outputOffset
	 *            the offset of the output
	 * @return the length of the output
	 * @throws NativeException
	 *             if the cipher is not open or the output buffer is too small
	 */
	public static int nativeEncrypt(int transformationId, int nativeContextId, byte[] input, int inputOffset,
			int inputLength, byte[] output, int outputOffset) throws NativeException {
		return update(nativeContextId, input, inputOffset, inputLength, output, outputOffset);
	}

	/**
	 * Closes a cipher.
	 *
	 * @param transformationId
	 *            the native transformation id
	 * @param nativeContextId
	 *            the native id of the cipher
	 * @throws NativeException
	 *             if the cipher is not open
	 */
	public static void nativeClose(int transformationId, int nativeContextId) throws NativeException {
		CIPHERS.remove(nativeContextId);
	}

	/**
	 * @param transformationId
	 *            the native transformation id
	 * @return the id of the function that closes a cipher
	 */
	public static int nativeGetCloseId(int transformationId) {
		return CLOSE_ID;
	}

	/**
	 * Runs the cipher on the input; the direction was chosen at init.
	 */
	private static int update(int nativeContextId, byte[] input, int inputOffset, int inputLength, byte[] output,
			int outputOffset) throws NativeException {
		HIL.getInstance().refreshContent(input, inputOffset, inputLength);
		try {
			int length = CIPHERS.get(nativeContextId).cipher.update(input, inputOffset, inputLength, output, outputOffset);
			HIL.getInstance().flushContent(output, outputOffset, length);
			return length;
		} catch (GeneralSecurityException e) {
			throw new NativeException(-1, e.getMessage(), e);
		}
	}
}
