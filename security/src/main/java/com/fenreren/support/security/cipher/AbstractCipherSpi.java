package com.fenreren.support.security.cipher;

import com.fenreren.support.security.cipher.padding.PKCS5Padding;
import com.fenreren.support.security.cipher.padding.Padding;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Base <code>CipherSpi</code> that buffers input data and delegates the block
 * processing to its subclasses.
 */
public abstract class AbstractCipherSpi extends CipherSpi {
	private static int GCM_DEFAULT_IV_LEN = 12;

	private final int blockSize;

	private final int unitBytes;

	private int buffered = 0; // the number of bytes buffered in internalBuffer

	// buffer to hold the (input) bytes in intermediate update
	private final int bufferLength; // length of internalBuffer

	private byte[] internalBuffer;

	private final int minBytes = 0;

	private int diffBlocksize;

	private Padding padding = null; // padding for encryption

	private int cipherMode;

	private boolean decrypting = false;

	private byte[] iv;

	private static final int ECB_MODE = 0;

	private static final int CBC_MODE = 1;

	private static final int CFB_MODE = 2;

	private static final int OFB_MODE = 3;

	private static final int PCBC_MODE = 4;

	private static final int CTR_MODE = 5;

	private static final int CTS_MODE = 6;

	final static int GCM_MODE = 7;

	/**
	 * constructor specifying the block size.
	 * 
	 * @param blockSize
	 */
	public AbstractCipherSpi(int blockSize) {
		this(blockSize, blockSize, ECB_MODE);
	}

	public AbstractCipherSpi(int blockSize, int unitBytes, int cipherMode) {
		this.blockSize = blockSize;
		this.diffBlocksize = blockSize;
		this.unitBytes = unitBytes;
		this.cipherMode = cipherMode;
		// Two blocks are enough, because after an update at most one held-back block plus a
		// partial unit stays buffered.
		this.bufferLength = blockSize * 2;
	}

	/**
	 * Sets the mode of this cipher.
	 * 
	 * @param mode
	 * @throws NoSuchAlgorithmException
	 */
	void setMode(String mode) throws NoSuchAlgorithmException {
		if (mode == null) {
			throw new NoSuchAlgorithmException("null mode");
		}
		// Only CBC is accepted, in any letter case.
		String modeUpperCase = mode.toUpperCase();
		if (modeUpperCase.equals("CBC")) {
			this.cipherMode = CBC_MODE;
		} else {
			throw new NoSuchAlgorithmException("Cipher mode: " + mode + " not found");
		}
	}

	/**
	 * Sets the padding scheme.
	 * 
	 * @param paddingScheme
	 * @throws NoSuchPaddingException
	 */
	void setPadding(String paddingScheme) throws NoSuchPaddingException {
		if (paddingScheme == null) {
			throw new NoSuchPaddingException("null padding");
		}
		if (paddingScheme.equalsIgnoreCase("NoPadding")) {
			// A null padding means NoPadding throughout this class.
			this.padding = null;
		} else if (paddingScheme.equalsIgnoreCase("ISO10126Padding")) {
			throw new NoSuchPaddingException("ISO10126Padding not supported");

		} else if (paddingScheme.equalsIgnoreCase("PKCS5Padding")) {
			this.padding = new PKCS5Padding(blockSize);
		} else {
			throw new NoSuchPaddingException("Padding: " + paddingScheme + " not implemented");

		}

	}

	@Override
	protected int engineGetBlockSize() {
		return blockSize;
	}

	@Override
	protected int engineGetOutputSize(int inputLen) {
		return getOutputSizeByOperation(inputLen, true);
	}
	
	@Override
	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		try {
			engineInit(opmode, key, (AlgorithmParameterSpec) null, random);

		} catch (InvalidAlgorithmParameterException e) {
			// A cipher that needs parameters it cannot make, such as an IV to decrypt, refuses the key.
			throw new InvalidKeyException(e.getMessage(), e);
		}
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// Unwrapping counts as decryption.
		decrypting = (opmode == Cipher.DECRYPT_MODE) || (opmode == Cipher.UNWRAP_MODE);
		byte[] keyBytes = getKeyBytes(key);
		byte[] ivBytes = null;
		if (params != null) {
			if (cipherMode == GCM_MODE) {
				throw new InvalidAlgorithmParameterException("Unsupported parameter: " + params);
			}
			if (!(params instanceof IvParameterSpec)) {
				throw new InvalidAlgorithmParameterException("Unsupported parameter: " + params);
			}

			ivBytes = ((IvParameterSpec) params).getIV();
			// An explicit IV must be exactly one block long.
			if ((ivBytes == null) || (ivBytes.length != blockSize)) {
				throw new InvalidAlgorithmParameterException("Wrong IV length: must be " + blockSize + " bytes long");
			}

		}
		if (cipherMode == ECB_MODE) {
			if (ivBytes != null) {
				throw new InvalidAlgorithmParameterException("ECB mode cannot use IV");
			}
		} else { // check IV when needed
			if (ivBytes == null) {
				// Decryption cannot invent an IV; only encryption gets a random one.
				if (decrypting) {
					throw new InvalidAlgorithmParameterException("Parameters missing");
				}
				if (random == null) {
					random = new SecureRandom();
				}

/*
* a random IV needs to be created
*/
				if (cipherMode == GCM_MODE) {
					// The random IV for GCM uses 12 bytes instead of the block size.
					ivBytes = new byte[GCM_DEFAULT_IV_LEN];
				} else {
					ivBytes = new byte[blockSize];
				}
				random.nextBytes(ivBytes);
			}

		}
/*
* Reset cipher status
*/
		this.buffered = 0;
		// Discards anything left from a previous operation before the engine is initialized again.
		this.diffBlocksize = blockSize;

		String algorithm = key.getAlgorithm();
		this.iv = ivBytes;

		engineInit(decrypting, algorithm, keyBytes, ivBytes);
	}

	static byte[] getKeyBytes(Key key) throws InvalidKeyException {
		if (key == null) {
			throw new InvalidKeyException("No key given");
		}
		// Only keys that expose RAW encoded bytes are accepted.
		if (!"RAW".equalsIgnoreCase(key.getFormat())) {
			throw new InvalidKeyException("Wrong format: RAW bytes needed");
		}
		byte[] keyBytes = key.getEncoded();
		if (keyBytes == null) {
			throw new InvalidKeyException("RAW key bytes missing");
		}
		return keyBytes;
	}

	@Override
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		byte out[] = null;
		try {
			// Output is sized from the estimate, then trimmed when fewer bytes are produced.
			out = new byte[getOutputSizeByOperation(inputLen, false)];
			int len = engineUpdate(input, inputOffset, inputLen, out, 0);

			if (len == out.length) {
				return out;
			}
			byte[] out2 = new byte[len];
			System.arraycopy(out, 0, out2, 0, len);
			return out2;

		} catch (ShortBufferException e) {
			throw new ProviderException("Unexpected exception", e);

		}
	}

	@Override
	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException {

		int len = addExact(buffered, inputLen);
/*
* how much data can be sent to crypto function
*/
		len = len - minBytes;
		if ((padding != null) && decrypting) {
			// When decrypting with padding, one block is held back so that the padded last block
			// reaches engineDoFinal to be unpadded. With blockSize 16, nothing buffered and 32
			// input bytes, 16 are processed and 16 are kept.
			len -= blockSize;
		}
/*
* we only output full units
*/
		if (len > 0) {
			// Only whole units are processed: with unitBytes 16, len 37 becomes 32 and the other 5
			// bytes stay buffered.
			len = len - (len % unitBytes);
		} else {
			len = 0;
		}
		if ((output == null) || ((output.length - outputOffset) < len)) {
			throw new ShortBufferException("Output buffer must be (at least) " + len + " bytes long");
		}
		int outLen = 0;
		if (len != 0) {
/*
* check for overlap problems: when output and input share the same array,
* copy the input so that writing the output does not overwrite unread input
*/
			if ((input == output)
					&& ((outputOffset - inputOffset) < inputLen)
					&& ((inputOffset - outputOffset) < bufferLength)) {

				byte newInput[] = new byte[inputLen];
				System.arraycopy(input, inputOffset, newInput, 0, inputLen);
				input = newInput;
				inputOffset = 0;

			}

			if (len <= buffered) {
/*
* data from internalBuffer only
*/
				byte[] buffer = getBuffer();
				if (decrypting) {
					outLen = decrypt(buffer, 0, len, output, outputOffset);
				} else {
					outLen = encrypt(buffer, 0, len, output, outputOffset);
				}
				buffered -= len;
				if (buffered != 0) {
					// Shifts the unprocessed tail to the front, because buffered data always
					// starts at index 0.
					System.arraycopy(buffer, len, buffer, 0, buffered);
				}

			} else {
/*
* data from the internalBuffer (possibly empty) followed by new input
*/
				int inputConsumed = len - buffered;
				// consume remaining buffer head
				if (buffered > 0) {
					// Tops up the internal buffer from the new input so that its content is
					// processed in one call before the rest of the input is read directly.
					int bufferCapacity = bufferLength - buffered;
					byte[] buffer = getBuffer();
					if (bufferCapacity != 0) {
						int temp = Math.min(bufferCapacity, inputConsumed);
/*
* when unitBytes differs from blockSize, keep the internal buffer content
* aligned on unitBytes
*/
						if (unitBytes != blockSize) {
							// Trims the copy so that the buffered total ends on a unit boundary.
							// With buffered 3, temp 10 and unitBytes 8, (3 + 10) % 8 = 5, so temp
							// becomes 5 and the buffer holds 8.
							temp -= addExact(buffered, temp) % unitBytes;
						}
						System.arraycopy(input, inputOffset, buffer, buffered, temp);
						inputOffset = addExact(inputOffset, temp);
						inputConsumed -= temp;
						inputLen -= temp;
						buffered = addExact(buffered, temp);

					}
					if (decrypting) {
						outLen = decrypt(buffer, 0, buffered, output, outputOffset);
					} else {
						outLen = encrypt(buffer, 0, buffered, output, outputOffset);
					}
					outputOffset = addExact(outputOffset, outLen);
					buffered = 0;

				}
/*
* possibly handle remaining bytes
*/
				if (inputConsumed > 0) {
					if (decrypting) {
						outLen += decrypt(input, inputOffset, inputConsumed, output, outputOffset);
					} else {
						outLen += encrypt(input, inputOffset, inputConsumed, output, outputOffset);
					}
					inputOffset = inputOffset + inputConsumed;
					inputLen -= inputConsumed;

				}

			}

/*
* diffBlocksize: difference block size according to last crypto function call
* it decreases and reaches zero as long as input arrives
*/
			if (unitBytes != blockSize) {
/*
* compute residue from len
*/
				if (len < diffBlocksize) {
					diffBlocksize -= len;

				} else {
					// Tracks how many bytes remain until the next block boundary. With blockSize
					// 16, diffBlocksize 16 and len 20, this gives 16 - (4 % 16) = 12, so 12 more
					// bytes complete the current block.
					diffBlocksize = blockSize - ((len - diffBlocksize) % blockSize);

				}

			}

		}
/*
* store remaining input
*/
		if (inputLen > 0) {
			byte[] buffer = getBuffer();
			System.arraycopy(input, inputOffset, buffer, buffered, inputLen);
			buffered = addExact(buffered, inputLen);
		}

		return outLen;
	}

	/**
	 * Finish the encryption/decryption process. This may occur due to padding
	 * for instance.
	 * 
	 * @link CipherSpi#engineDoFinal(byte[], int, int)
	 * 
	 * @param input
	 * @param inputOffset
	 * @param inputLen
	 * @return
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	@Override
	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException,
			BadPaddingException {

		byte out[] = null;
		try {
			out = new byte[this.getOutputSizeByOperation(inputLen, true)];
			int len = engineDoFinal(input, inputOffset, inputLen, out, 0);
			if (len >= out.length) {
				return out;
			}
			byte[] out2 = new byte[len];
			System.arraycopy(out, 0, out2, 0, len);
			return out2;

		} catch (ShortBufferException e) {
			throw new ProviderException("Unexpected exception", e);

		}

	}

	@Override
	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		int estOutSize = getOutputSizeByOperation(inputLen, true);
		int outputCapacity = output.length - outputOffset;
		// Decryption removes up to one block of padding, so the caller's buffer may be one block
		// smaller than the estimate.
		int minOutSize = (decrypting) ? estOutSize - blockSize : estOutSize;
		if ((output == null) || (outputCapacity < minOutSize)) {
			throw new ShortBufferException("Output buffer must be (at least) " + minOutSize + " bytes long");
		}
/*
* get total data length
*/
		int len = addExact(buffered, inputLen);
		int totalLen = len;

		int paddingLen = 0;
/*
* compute padding length and the total len output before crypto
*/
		if (unitBytes != blockSize) {
			if (totalLen < diffBlocksize) {
				paddingLen = diffBlocksize - totalLen;

			} else {
				// Padding fills up to the next block boundary tracked by diffBlocksize. With
				// blockSize 16 and diffBlocksize 12, totalLen 5 gives 7 and totalLen 30 gives 16 -
				// (18 % 16) = 14.
				paddingLen = blockSize - ((totalLen - diffBlocksize) % blockSize);

			}

		} else if (padding != null) {
			paddingLen = padding.padLength(totalLen);

		}
/*
* decryption check
*/
		if ((decrypting) && (padding != null) && (paddingLen > 0) && (paddingLen != blockSize)) {
			// Only a padding length of 0 or a full block is accepted here; any other value means
			// the padded ciphertext is not block-aligned.
			throw new IllegalBlockSizeException("Input length must be multiple of " + blockSize
					+ " when decrypting with padded cipher");

		}

		byte finalBuf[] = input;
		int finalOffset = inputOffset;
		int finalBufLen = inputLen;
		// A fresh buffer is needed when buffered bytes must come before the input, when padding
		// must be appended, or when input and output overlap.
		if ((this.buffered != 0) || (!decrypting && (padding != null))
				|| ((input == output) && ((outputOffset - inputOffset) < inputLen) && ((inputOffset - outputOffset) < bufferLength))) {
			if (decrypting || (padding == null)) {
				// Padding bytes are appended only when encrypting with a padding scheme; otherwise
				// they would enlarge finalBuf.
				paddingLen = 0;
			}
			finalBuf = new byte[addExact(len, paddingLen)];
			finalOffset = 0;
/*
* gather buffered data, new input and padding into the final buffer
*/
			if (buffered != 0) {
				byte[] buffer = getBuffer();
				System.arraycopy(buffer, 0, finalBuf, 0, buffered);
			}
			if (inputLen != 0) {
				System.arraycopy(input, inputOffset, finalBuf, buffered, inputLen);
			}
			if (paddingLen != 0) {
				padding.padWithLen(finalBuf, addExact(buffered, inputLen), paddingLen);
			}
			finalBufLen = finalBuf.length;

		}

		int outLen = 0;
		if (decrypting) {
			if (outputCapacity < estOutSize) {
				save();
			}
/*
* allocate to limit copy duplications later
*/
			byte[] outWithPadding = new byte[estOutSize];
			// Decrypts into a temporary buffer so the padding can be stripped before anything is
			// written to the caller's output.
			outLen = finalNoPadding(finalBuf, finalOffset, outWithPadding, 0, finalBufLen);

			if (padding != null) {
				int padStart = padding.unpad(outWithPadding, 0, outLen);
				// A negative result from unpad means the padding bytes are not valid.
				if (padStart < 0) {
					throw new BadPaddingException("Given final block not properly padded");
				}
				outLen = padStart;
			}

			if (outputCapacity < outLen) {
				restore();
				throw new ShortBufferException("Output buffer too short: " + outputCapacity + " bytes given, "
						+ outLen + " bytes needed");
			}
			System.arraycopy(outWithPadding, 0, output, outputOffset, outLen);

		} else {
			outLen = finalNoPadding(finalBuf, finalOffset, output, outputOffset, finalBufLen);
		}
/*
* Reset cipher status
*/
		this.buffered = 0;
		// Clears the buffering state so that the next operation starts empty.
		this.diffBlocksize = blockSize;
/*
* Unless mode is ECB, the IV must be set again.
*/
		if (cipherMode != ECB_MODE) {
			// Non-ECB modes restart from the stored IV after each final call.
			reset();
		}

		return outLen;
	}

	/**
	 * Check buffer length and send crypto functions for encryption/decryption
	 * final operations.
	 * 
	 * @throws IllegalBlockSizeException
	 * @throws ShortBufferException
	 */
	private int finalNoPadding(byte[] in, int inOfs, byte[] out, int outOfs, int len) throws IllegalBlockSizeException,
			AEADBadTagException, ShortBufferException {
		if (cipherMode != GCM_MODE) {
			// Outside GCM, an empty final input produces no output and no crypto call.
			if ((in == null) || (len == 0)) {
				return 0;
			}
		}

		// CFB, OFB and GCM, and CTS below, accept input that is not a multiple of unitBytes.
		if ((cipherMode != CFB_MODE) && (cipherMode != OFB_MODE) && (cipherMode != GCM_MODE)) {
			if (((len % unitBytes) != 0) && (cipherMode != CTS_MODE)) {
				if (padding != null) {
					throw new IllegalBlockSizeException("Input length (with padding) not multiple of " + unitBytes
							+ " bytes");

				}
				throw new IllegalBlockSizeException("Input length not multiple of " + unitBytes + " bytes");

			}

		}

		int outLen = 0;
		if (decrypting) {
			outLen = decryptFinal(in, inOfs, len, out, outOfs);

		} else {
			outLen = encryptFinal(in, inOfs, len, out, outOfs);

		}
		return outLen;

	}

	int decryptFinal(byte[] cipher, int cipherOffset, int cipherLen, byte[] plain, int plainOffset)
			throws IllegalBlockSizeException, AEADBadTagException, ShortBufferException {
		return decrypt(cipher, cipherOffset, cipherLen, plain, plainOffset);
	}

	int encryptFinal(byte[] plain, int plainOffset, int plainLen, byte[] cipher, int cipherOffset)
			throws IllegalBlockSizeException, ShortBufferException {
		return encrypt(plain, plainOffset, plainLen, cipher, cipherOffset);
	}

	public static int addExact(int x, int y) {
		int r = x + y;
/*
* Overflow iff both arguments have the opposite sign of the result.
*/
		if (((x ^ r) & (y ^ r)) < 0) {
			// For example, Integer.MAX_VALUE + 1 wraps to a negative r, so both x ^ r and y ^ r
			// are negative.
			throw new ArithmeticException("integer overflow");
		}
		return r;
	}

	/**
	 * Get the internal buffer. Instanciate it if needed.
	 * 
	 * @return The buffer.
	 */
	private byte[] getBuffer() {
		// The buffer is allocated on first use and then reused.
		if (internalBuffer == null) {
			internalBuffer = new byte[bufferLength];

		}
		return internalBuffer;
	}

	/**
	 * Reset the engine. Used if the cipher was in a mode different than ECB.
	 */
	private void reset() {
		// in non-ECB modes the chain is reset by setting the IV again
		engineSetIV(this.iv);
	}

	private void restore() {
	}

	private void save() {
	}

	/**
	 * Initialize the cipher provider.
	 * 
	 * @param decrypting
	 *            True:decrypt False:Encrypt
	 * @param algorithm
	 *            Crypto algorithm
	 * @param key
	 *            The keys
	 * @param iv
	 *            The Initialization vector
	 * @throws InvalidKeyException
	 */
	protected abstract void engineInit(boolean decrypting, String algorithm, byte[] key, byte[] iv)
			throws InvalidKeyException;

	/**
	 * force in the IV call
	 * @param iv 
	 */
	protected abstract void engineSetIV(byte[] iv);

	private int getOutputSizeByOperation(int inputLen, boolean isDoFinal) {
		// The estimate counts bytes buffered here and bytes the subclass reports as buffered on
		// its side.
		int totalLen = addExact(buffered, getBufferedLength());
		totalLen = addExact(totalLen, inputLen);
		switch (cipherMode) {
		case GCM_MODE:
			throw new RuntimeException();
		default:
			if ((padding != null) && !decrypting) {
				if (unitBytes != blockSize) {
			/*
		* round up to the next block boundary according to diffBlocksize
		*/
					if (totalLen < diffBlocksize) {
						// Short input is rounded up to the pending block boundary: with
						// diffBlocksize 12, 5 bytes give 12.
						totalLen = diffBlocksize;

					} else {
						// Rounds up to the next block boundary. With blockSize 16, diffBlocksize
						// 12 and totalLen 30, residue is 2 and the total becomes 44.
						int residue = (totalLen - diffBlocksize) % blockSize;
						totalLen = addExact(totalLen, blockSize - residue);

					}

				} else {
			/*
		* result corresponds to what is getting buffered + already buffered
		*/
					totalLen = addExact(totalLen, padding.padLength(totalLen));

				}

			}
			break;
		}
		return totalLen;
	}

	protected abstract int getBufferedLength();
	/**
	 * Encryption method.
	 * 
	 * @param buffer
	 *            Input bytes
	 * @param inputOffset
	 * @param len
	 *            Input length
	 * @param output
	 *            Output bytes
	 * @param outputOffset
	 * @return The number of encrypted bytes
	 */
	protected abstract int encrypt(byte[] buffer, int inputOffset, int len, byte[] output, int outputOffset);
	/**
	 * Decryption method.
	 * 
	 * @param array
	 *            Input bytes
	 * @param inputOffset
	 * @param len
	 *            Input length
	 * @param output
	 *            Output bytes
	 * @param outputOffset
	 * @return The number of decrypted bytes
	 */
	protected abstract int decrypt(byte[] array, int inputOffset, int len, byte[] output, int outputOffset);
}
