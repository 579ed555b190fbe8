/*
 * Natives called by SocketChannel, once with silent false and again with silent true while they
 * return J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT. The address methods return the written length,
 * and the socket creators return a descriptor or a negative code.
 */
package com.fenreren.support.net.natives;

public class SocketChannelNatives {

	public static native int connect(int fd, byte[] addr, int offset, int length, int port, int timeout, boolean silent);

	public static native int getLocalPort(int fd, boolean silent);

	public static native int getPeerPort(int fd, boolean silent);

	public static native int getLocalAddress(int fd, byte[] output_addr, int offset, int length, boolean silent);

	public static native int getPeerAddress(int fd, byte[] output_addr, int offset, int length, boolean silent);

	public static native int socket(boolean stream, boolean silent);

	public static native int serverSocket(boolean silent);

	public static native int multicastSocket(boolean silent);

}
