/*
 * Declares native entry points for descriptor-level operations such as options, bind, blocking
 * mode, close, shutdown and listen. Each returns an int status, and every one except initialize
 * ends with a silent flag like the natives called in SocketChannel.
 */
package com.fenreren.support.net.natives;

public class ChannelNatives {

	public static native int initialize();

	public static native int getOption(int fd, int optname, boolean silent);

	public static native int setOption(int fd, int optname, int value, boolean silent);

	public static native int getOption(int fd, int optname, byte[] value, int offset, int length, boolean silent);

	public static native int setOption(int fd, int optname, byte[] value, int offset, int length, boolean silent);

	public static native int bind(int fd, byte[] addr, int offset, int length, int port, boolean silent);

	public static native int setBlocking(int fd, boolean value, boolean silent);

	public static native int closeNative(int fd, boolean silent);

    public static native int shutdown(int fd, boolean silent);

	public static native int listen(int fd, int backlog, boolean silent);

}
