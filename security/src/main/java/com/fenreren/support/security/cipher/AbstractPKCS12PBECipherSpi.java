package com.fenreren.support.security.cipher;

import com.fenreren.support.security.digest.NativeMessageDigestSpi;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PKCS#12 password-based encryption: key and IV are derived from the password with the PKCS#12
 * key derivation (RFC 7292, appendix B.2), then a DESede CBC cipher with PKCS#5 padding encrypts,
 * as the JDK's PBEWithSHA1AndDESede does.
 */
public abstract class AbstractPKCS12PBECipherSpi extends AbstractPBECipherSpi {

	/** Diversifier of the key material. */
	private static final byte KEY_ID = 1;

	/** Diversifier of the IV material. */
	private static final byte IV_ID = 2;

	/** PKCS12PBECipherSpi names only PBEWithSHA1AndDESede: a 24-byte DESede key. */
	private static final int KEY_LENGTH = 24;

	private static final String KEY_ALGORITHM = "DESede";

	private static final String PARAMETERS_ALGORITHM = "PBEWithSHA1AndDESede";

	private final NativeMessageDigestSpi messageDigest;

	/**
	 * Creates a new instance.
	 *
	 * @param messageDigest
	 *            the digest of the key derivation
	 * @param cipher
	 *            the CBC cipher without padding
	 * @throws NoSuchAlgorithmException
	 *             if the cipher cannot chain blocks
	 * @throws NoSuchPaddingException
	 *             if the cipher cannot pad
	 */
	protected AbstractPKCS12PBECipherSpi(NativeMessageDigestSpi messageDigest, NativeCipherSpi cipher)
			throws NoSuchAlgorithmException, NoSuchPaddingException {
		super(cipher);
		this.messageDigest = messageDigest;
	}

	@Override
	void init(int opmode, boolean decrypting, char[] password, byte[] salt, int iterationCount,
			AlgorithmParameterSpec cipherSpec, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// Key and IV come from the same password, salt and count; only the diversifier differs,
		// which is what makes them differ.
		byte[] key = derive(password, salt, iterationCount, KEY_LENGTH, KEY_ID);
		// One cipher block of IV, 8 bytes for DESede.
		byte[] iv = derive(password, salt, iterationCount, this.cipher.engineGetBlockSize(), IV_ID);
		this.cipher.engineInit(opmode, new SecretKeySpec(key, KEY_ALGORITHM), new IvParameterSpec(iv), random);
	}

	@Override
	String getParametersAlgorithm() {
		return PARAMETERS_ALGORITHM;
	}

	@Override
	PBEParameterSpec getParameterSpec(byte[] salt, int iterationCount) {
		// No IV is carried: a peer derives it again from salt and count.
		return new PBEParameterSpec(salt, iterationCount);
	}

	/**
	 * Derives key material.
	 *
	 * @param password
	 *            the password
	 * @param salt
	 *            the salt
	 * @param iterationCount
	 *            the iteration count
	 * @param length
	 *            the number of bytes to derive
	 * @param id
	 *            the diversifier: 1 for a key, 2 for an IV
	 * @return the derived bytes
	 */
	private byte[] derive(char[] password, byte[] salt, int iterationCount, int length, byte id) {
		NativeMessageDigestSpi md = this.messageDigest;
		// u is the digest's output length, 20 bytes for SHA-1.
		int u = md.engineGetDigestLength();
		// The digest's input block length: 64 bytes up to SHA-256, 128 beyond.
		int v = u <= 32 ? 64 : 128;

		// The password as a BMPString with its two terminating zero bytes; none for an empty one.
		byte[] passwordBytes = new byte[password.length == 0 ? 0 : (password.length + 1) * 2];
		for (int i = 0; i < password.length; i++) {
			passwordBytes[2 * i] = (byte) (password[i] >>> 8);
			passwordBytes[(2 * i) + 1] = (byte) password[i];
		}

		// D is v bytes, all equal to the diversifier.
		byte[] d = new byte[v];
		for (int i = 0; i < v; i++) {
			d[i] = id;
		}
		// I is the salt, then the password, each repeated up to a multiple of v.
		int s = roundUp(salt.length, v);
		int p = roundUp(passwordBytes.length, v);
		byte[] input = new byte[s + p];
		repeat(salt, input, 0, s);
		repeat(passwordBytes, input, s, p);

		byte[] result = new byte[length];
		byte[] b = new byte[v];
		md.engineReset();
		// Each round yields u bytes. A 24-byte key with SHA-1 takes two rounds, and the second
		// gives 4 bytes.
		for (int offset = 0;; offset += u) {
			md.engineUpdate(d, 0, v);
			md.engineUpdate(input, 0, input.length);
			byte[] a = md.engineDigest();
			// An iteration count of 1 or less hashes once.
			for (int r = 1; r < iterationCount; r++) {
				md.engineUpdate(a, 0, a.length);
				a = md.engineDigest();
			}
			// The last round may need only part of A.
			System.arraycopy(a, 0, result, offset, Math.min(u, length - offset));
			if (offset + u >= length) {
				break;
			}
			// Each v-byte block of I becomes (I_j + B + 1) mod 2^(8v), B being A repeated.
			repeat(a, b, 0, v);
			for (int j = 0; j < input.length; j += v) {
				// The carry of 1 is the "+ 1"; a carry out of the top byte is dropped, which makes
				// the sum mod 2^(8v).
				int carry = 1;
				for (int k = v - 1; k >= 0; k--) {
					int sum = (input[j + k] & 0xFF) + (b[k] & 0xFF) + carry;
					input[j + k] = (byte) sum;
					carry = sum >>> 8;
				}
			}
		}
		return result;
	}

	private static int roundUp(int length, int blockLength) {
		// roundUp(8, 64) = 64, roundUp(0, 64) = 0, roundUp(128, 64) = 128.
		return ((length + blockLength) - 1) / blockLength * blockLength;
	}

	/**
	 * Fills length bytes of dest from offset with src repeated.
	 */
	private static void repeat(byte[] src, byte[] dest, int offset, int length) {
		// An empty source leaves dest as it is. Callers then ask for length 0 anyway, since
		// roundUp(0, v) = 0.
		if (src.length == 0) {
			return;
		}
		for (int i = 0; i < length; i++) {
			dest[offset + i] = src[i % src.length];
		}
	}
}
