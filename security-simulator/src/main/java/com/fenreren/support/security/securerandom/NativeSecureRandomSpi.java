package com.fenreren.support.security.securerandom;

import com.fenreren.hil.HIL;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses native SecureRandom class.
 *
 */
public class NativeSecureRandomSpi {

    /**
     * A SecureRandom's id is its index in this list. Entries are never removed, so ids stay stable
     * but the list only grows.
     */
    public static List<SecureRandom> secureRandoms;

    static {
        secureRandoms = new ArrayList<SecureRandom>();
    }

    /**
     * Native Init a secure random.
     *
     * @return the id of the new secure random (its index in the list)
     * @throws Exception
     *             if no strong secure random is available
     */
    public static int nativeInit() throws Exception {

        // Throws if the platform has no strong algorithm configured; nothing is added to the list
        // in that case.
        SecureRandom instance = SecureRandom.getInstanceStrong();
        secureRandoms.add(instance);

        return secureRandoms.size() - 1;
    }

    /**
     *
     * @param id
     *            the secure random id.
     * @param seed
     *            the seed buffer
     * @param seedLength
     *            the number of seed bytes to use
     * @throws Exception
     *             on failure
     */
    public static void nativeSetSeed(int id, byte[] seed, int seedLength) throws Exception {

        // refresh the data from native to MEJ
        HIL.getInstance().refreshContent(seed, 0, seedLength);

        // create byte[] with final size
        byte[] nativeSeed = new byte[seedLength];
        // Only the first seedLength bytes are used as the seed. The whole seed buffer is not used.
        System.arraycopy(seed, 0, nativeSeed, 0, seedLength);
        secureRandoms.get(id).setSeed(nativeSeed);
    }

    /**
     *
     * @param id
     *            the secure random id.
     * @param bytes
     *            the buffer to fill
     * @param numBytes
     *            the requested number of bytes
     * @throws Exception
     *             on failure
     */
    public static void nativeNextBytes(int id, byte[] bytes, int numBytes) throws Exception {

        // Fill the array directly; refresh content is not necessary
        secureRandoms.get(id).nextBytes(bytes);

        // flush results -- from MEJ to native
        HIL.getInstance().flushContent(bytes);
    }

    /**
     *
     * @param id
     *            the secure random id.
     * @param bytes
     *            the buffer receiving the seed
     * @param numBytes
     *            the number of seed bytes to generate
     * @throws Exception
     *             on failure
     */
    public static void nativeGenerateSeed(int id, byte[] bytes, int numBytes) throws Exception {

        // generateSeed returns exactly numBytes bytes, so the copy fits as long as bytes is at
        // least numBytes long.
        byte[] seed = secureRandoms.get(id).generateSeed(numBytes);

        // Just to copy into the array so that MEJ already has the seed .
        // Refresh content is not necessary
        System.arraycopy(seed, 0, bytes, 0, numBytes);

        // flush -- from MEJ to native
        HIL.getInstance().flushContent(bytes);
    }

}
