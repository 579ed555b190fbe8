package com.fenreren.support.net.ssl.natives;

public class SSLSocketSupportNatives {
	
	public static native int initialize();
	
	/**
	 * The contextId argument takes the same kind of id as the context methods in
	 * SSLContextSupportNatives.
	 */
	public static native int create(int contextId, int fd, boolean autoclose, boolean retry);
	
	public static native int close(int sslId, int fd, boolean autoclose, boolean retry);
	
	public static native int freeSSL(int sslId, boolean retry);
	
	public static native int initialClientHandShake(int sslId, int fd, boolean retry);

	/**
	 * Creates the SSL socket over the socket with the given file descriptor, in client or server
	 * mode; a server socket asks for the client's certificate when needClientAuth is set.
	 */
	public static native int create(int contextId, int fd, boolean autoclose, boolean isClientMode, boolean needClientAuth, boolean retry);

	public static native int initialServerHandShake(int sslId, int fd, boolean retry);

	public static native int read(int sslId, int fd, byte[] buffer, int offset, int len, boolean retry);

	public static native int available(int sslId, boolean retry);

	public static native int write(int sslId, int fd, byte[] buffer, int offset, int len, boolean retry);

}
