/*
 * Natives behind StreamSocketChannel. Read and write take the descriptor, the channel kind and a
 * buffer window, and return a byte count or a negative code. accept returns a new descriptor.
 */
package com.fenreren.support.net.natives;

public class StreamSocketChannelNatives {

    /**
     * Implements read and write operations for ByteBuffer.
     */

	public static native int readByteBufferNative(int fd, int type, byte[] buffer, int offset, int length, boolean silent);

	public static native int writeByteBufferNative(int fd, int type, byte[] buffer, int offset, int length, boolean silent);

	public static native int accept(int fd, boolean silent);

	public static native int available(int fd, boolean silent);

}
