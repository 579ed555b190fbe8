package com.fenreren.support.security.cipher;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.Handles;
import com.fenreren.support.security.KeyHelper;

import ej.sni.NativeException;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * RSA ciphers of the device, over the JDK's own, with keys of {@link KeyHelper#KEYS}: a public key
 * encrypts, a private key decrypts. Each call ciphers a whole message.
 */
public class NativeRSACipherSpi {

	/** Padding types, as the description gives them to the device and init takes them back. */
	private static final int NO_PADDING = 0;
	private static final int PKCS1_PADDING = 1;
	private static final int OAEP_PADDING = 2;

	/**
	 * The OAEP hashes; the OAEP hash algorithm of a description is the index here plus one, 0 for
	 * no OAEP.
	 */
	private static final String[] OAEP_HASHES = { "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512" };

	/**
	 * The stand-in's NativeResource never calls a close function, so this id is never used.
	 */
	private static final int CLOSE_ID = 0;

	/** JDK transformations ("RSA/ECB/PKCS1Padding"), by native transformation id. */
	private static final Handles<String> TRANSFORMATIONS = new Handles<String>();

	/** Initialized ciphers, by native id. */
	private static final Handles<Cipher> CIPHERS = new Handles<Cipher>();

	/**
	 * Looks a transformation up: "RSA", optionally with mode ECB or NONE and a padding: NoPadding,
	 * PKCS1Padding (the default), OAEPPadding (with SHA-1) or OAEPWith&lt;hash&gt;AndMGF1Padding.
	 *
	 * @param array
	 *            the transformation, a C string
	 * @param description
	 *            receives two big-endian ints: padding type and OAEP hash algorithm
	 * @return the native transformation id, or -1 if the transformation is not supported
	 */
	public static int nativeGetTransformationDescription(byte[] array, byte[] description) {
		// trim drops the C string's terminating NUL.
		String[] parts = new String(array).trim().split("/");
		if (parts.length > 3 || !parts[0].equalsIgnoreCase("RSA")
				|| (parts.length > 1 && !parts[1].equalsIgnoreCase("ECB") && !parts[1].equalsIgnoreCase("NONE"))) {
			return -1;
		}
		String padding = parts.length == 3 ? parts[2].toUpperCase() : "PKCS1PADDING";
		int paddingType = -1;
		int oaepHash = 0;
		if (padding.equals("NOPADDING")) {
			paddingType = NO_PADDING;
		} else if (padding.equals("PKCS1PADDING")) {
			paddingType = PKCS1_PADDING;
		} else if (padding.equals("OAEPPADDING")) {
			paddingType = OAEP_PADDING;
			oaepHash = 1;
		} else {
			for (int i = 0; i < OAEP_HASHES.length; i++) {
				if (padding.equals("OAEPWITH" + OAEP_HASHES[i] + "ANDMGF1PADDING")) {
					paddingType = OAEP_PADDING;
					oaepHash = i + 1;
				}
			}
		}
		if (paddingType == -1) {
			return -1;
		}
		ByteBuffer.wrap(description).putInt(paddingType).putInt(oaepHash);
		HIL.getInstance().flushContent(description);
		return TRANSFORMATIONS.idOf(transformation(paddingType, oaepHash));
	}

	/**
	 * Opens a cipher.
	 *
	 * @param transformationId
	 *            the native transformation id
	 * @param decrypting
	 *            true to decrypt with a private key, false to encrypt with a public key
	 * @param keyNativeId
	 *            the native id of the key
	 * @param padding
	 *            the padding type of the description
	 * @param oaepHash
	 *            the OAEP hash algorithm of the description
	 * @return the native id of the cipher
	 * @throws NativeException
	 *             if the key or the padding is refused
	 */
	public static int nativeInit(int transformationId, boolean decrypting, int keyNativeId, int padding, int oaepHash)
			throws NativeException {
		// The padding comes from the arguments; the id is only checked.
		TRANSFORMATIONS.get(transformationId);
		try {
			Cipher cipher = Cipher.getInstance(transformation(padding, oaepHash));
			cipher.init(decrypting ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, KeyHelper.KEYS.get(keyNativeId));
			return CIPHERS.add(cipher);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new NativeException(-1, e.getMessage(), e);
		}
	}

	/**
	 * Encrypts a message.
	 *
	 * @param transformationId
	 *            the native transformation id
	 * @param nativeContextId
	 *            the native id of the cipher
	 * @param input
	 *            the buffer holding the message
	 * @param inputOffset
	 *            the offset of the message
	 * @param inputLength
	 *            the length of the message
	 * @param output
	 *            the buffer receiving the cipher text
	 * @param outputOffset
	 *            the offset of the cipher text
	 * @return the length of the cipher text
	 * @throws NativeException
	 *             if the cipher is not open or the message is too long
	 */
	public static int nativeEncrypt(int transformationId, int nativeContextId, byte[] input, int inputOffset,
			int inputLength, byte[] output, int outputOffset) throws NativeException {
		return doFinal(nativeContextId, input, inputOffset, inputLength, output, outputOffset);
	}

	/**
	 * Decrypts a message.
	 *
	 * @param transformationId
	 *            the native transformation id
	 * @param nativeContextId
	 *            the native id of the cipher
	 * @param input
	 *            the buffer holding the cipher text
	 * @param inputOffset
	 *            the offset of the cipher text
	 * @param inputLength
	 *            the length of the cipher text
	 * @param output
	 *            the buffer receiving the message
	 * @param outputOffset
	 *            the offset of the message
	 * @return the length of the message
	 * @throws NativeException
	 *             if the cipher is not open or the padding is wrong
	 */
	public static int nativeDecrypt(int transformationId, int nativeContextId, byte[] input, int inputOffset,
			int inputLength, byte[] output, int outputOffset) throws NativeException {
		return doFinal(nativeContextId, input, inputOffset, inputLength, output, outputOffset);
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
	 * @return the JDK transformation of a padding type and OAEP hash algorithm
	 */
	private static String transformation(int paddingType, int oaepHash) throws NativeException {
		switch (paddingType) {
		case NO_PADDING:
			return "RSA/ECB/NoPadding";
		case PKCS1_PADDING:
			return "RSA/ECB/PKCS1Padding";
		case OAEP_PADDING:
			if (oaepHash >= 1 && oaepHash <= OAEP_HASHES.length) {
				return "RSA/ECB/OAEPWith" + OAEP_HASHES[oaepHash - 1] + "AndMGF1Padding";
			}
			break;
		default:
			break;
		}
		throw new NativeException(-1, "Unknown RSA padding " + paddingType + " with OAEP hash " + oaepHash, null);
	}

	private static int doFinal(int nativeContextId, byte[] input, int inputOffset, int inputLength, byte[] output,
			int outputOffset) throws NativeException {
		HIL.getInstance().refreshContent(input, inputOffset, inputLength);
		try {
			int length = CIPHERS.get(nativeContextId).doFinal(input, inputOffset, inputLength, output, outputOffset);
			HIL.getInstance().flushContent(output, outputOffset, length);
			return length;
		} catch (GeneralSecurityException e) {
			throw new NativeException(-1, e.getMessage(), e);
		}
	}
}
