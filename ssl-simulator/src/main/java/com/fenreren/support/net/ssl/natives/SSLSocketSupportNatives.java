package com.fenreren.support.net.ssl.natives;

import com.fenreren.cldc.s3.NativeFileDescriptorSocket;
import com.fenreren.hil.HIL;
import com.fenreren.hil.NativeInterface;
import com.fenreren.support.net.natives.ChannelNatives;
import com.fenreren.support.net.ssl.SSLContextManager;
import com.fenreren.support.net.ssl.SSLErrorConstants;
import com.fenreren.support.net.ssl.SSLSocketManager;

import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Provide native implementation for all interaction with the SSL layer associated to a socket.
 */
public class SSLSocketSupportNatives
{
	/**
	 * Reference to low level functions.
	 * Usage: refreshContent(byte[] buf, int ofs, int size)
	 */
	static NativeInterface S3Interface = HIL.getInstance();

	/**
	 * returns 0 if library was initialized with success.
	 * @return 0
	 */
	public static int initialize()  {		// TODO: add support for provider
		return 0;
	}


	/**
	 * Creates a SSL session
	 * @param contextID
	 * @param fd
	 * @param autoclose
	 * @param retry
	 * @return the SSL session identifier, or an error code
	 */
	public static int create(int contextID, int fd, boolean autoclose, boolean retry)
	{
		if (retry) {
			try
			{
				final SSLContext context = SSLContextManager.getContext(contextID);

				// reuse standard socket management by getting the NativeFileDescriptorSocket,
				// the SSL being a layer over NativeFileDescriptorSocket
				final NativeFileDescriptorSocket sockFD = (NativeFileDescriptorSocket)ChannelNatives.getFD(fd);
				// create a SSL interface over the standard socket
				// The SSL get connected over an established connection
				final Socket socket = sockFD.getSocket();
				final SSLSocket sslSocket = (SSLSocket) context.getSocketFactory().createSocket(socket, null, -1, autoclose);
				final int sslSocketID = SSLSocketManager.addSocket(sslSocket);
				if (sslSocketID>=0) {
					return sslSocketID;
				}
				return SSLErrorConstants.J_CREATE_SSL_ERROR;
			} catch (Exception e) {
				return SSLErrorConstants.J_CREATE_SSL_ERROR;
			}
		}
		return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
	}

	/**
	 * Creates a SSL session in client or server mode.
	 * @param contextID
	 * @param fd
	 * @param autoclose
	 * @param isClientMode
	 * @param needClientAuth a server session requires the client's certificate
	 * @param retry
	 * @return the SSL session identifier, or an error code
	 */
	public static int create(int contextID, int fd, boolean autoclose, boolean isClientMode, boolean needClientAuth, boolean retry)
	{
		final int sslSocketID = create(contextID, fd, autoclose, retry);
		if (sslSocketID >= 0) {
			try
			{
				// The mode must be set before the handshake; JSSE layered sockets start in client mode.
				final SSLSocket sslSocket = SSLSocketManager.getSocket(sslSocketID);
				sslSocket.setUseClientMode(isClientMode);
				if (!isClientMode) {
					sslSocket.setNeedClientAuth(needClientAuth);
				}
			} catch (Exception e) {
				return SSLErrorConstants.J_CREATE_SSL_ERROR;
			}
		}
		return sslSocketID;
	}

	/**
	 * Closes a SSL session
	 * @param sslID
	 * @param retry
	 * @return 0, or an error code
	 */
	public static int close(int sslID, int fd, boolean autoclose, boolean retry) {
		if (retry) {
			try
			{
				final SSLSocket sslSocket = SSLSocketManager.getSocket(sslID);
				sslSocket.close();
				return 0;
			} catch (Exception e) {
				return SSLErrorConstants.J_UNKNOWN_ERROR;
			}
		}
		return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
	}

	/** Performs the client side handshake of a SSL session.
	 * @param sslID SSL session identifier
	 * @param fd
	 * @param retry
	 * @return 0, an error code, or -4 if a retry is needed
	 */
	public static int initialClientHandShake(int sslID, int fd, boolean retry)
	{
		if (retry) {
			try
			{
				final SSLSocket sslSocket = SSLSocketManager.getSocket(sslID);
				// perform handshake client side
				sslSocket.startHandshake();
				return 0;
			}
			catch (Exception e)
			{
				return SSLErrorConstants.J_UNKNOWN_ERROR;
			}
		}
		//TODO: with "retry" implementation, startHandshake will block.
		return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
	}

	/** Performs the server side handshake of a SSL session.
	 * @param sslID SSL session identifier
	 * @param fd
	 * @param retry
	 * @return 0, an error code, or -4 if a retry is needed
	 */
	public static int initialServerHandShake(int sslID, int fd, boolean retry)
	{
		// The session is in server mode since its creation, so startHandshake runs the server side.
		return initialClientHandShake(sslID, fd, retry);
	}

	/** Read at most length bytes on the SSL session identified by sslID.
	 * @param sslID SSL session identifier
	 * @param buf buffer to read.
	 * @param offset first byte
	 * @param length number of bytes to read.
	 * @return number of bytes read, -3 on timeout, or another error code
	 */
	public static int read(int sslID, int fd, byte[] buf, int offset, int length, boolean retry)
	{
		if (retry)
		{
			try
			{
				// read socket directly
				final SSLSocket sslSocket = SSLSocketManager.getSocket(sslID);
				final int nbRead =  sslSocket.getInputStream().read(buf, offset, length);
				if (nbRead>0) {
					S3Interface.flushContent(buf, offset, nbRead);
				}
				return nbRead;
			}
			catch (SocketTimeoutException ste)
			{
				return SSLErrorConstants.J_SOCKET_TIMEOUT;
			}
			catch (Exception e)
			{
				return SSLErrorConstants.J_UNKNOWN_ERROR;
			}
		}
		return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
	}

	/** Determines the number of bytes that can be read without blocking
	 * on a already opened SSL session.
	 * @param sslID SSL session identifier
	 * @return roughly the number of bytes available, or an error code
	 */
	public static int available(int sslID, boolean retry)
	{
		if (retry) {
			try
			{
				final SSLSocket sslSocket = SSLSocketManager.getSocket(sslID);
				return  sslSocket.getInputStream().available();
			}
			catch (Exception e)
			{
				return SSLErrorConstants.J_UNKNOWN_ERROR;
			}
		}
		return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
	}

	/** Write length bytes on the SSL session identified by sslID.
	 * @param sslID SSL session identifier
	 * @param buf buffer to write.
	 * @param offset first byte
	 * @param length number of bytes to write.
	 * @return number of bytes written, -3 on timeout, or another error code
	 */
	public static int write(int sslID, int fd, byte[] buf, int offset, int length, boolean retry)
	{
		if (retry) {
			// reflect buffer change to java
			S3Interface.refreshContent(buf, offset, length);
			try
			{
				// write socket directly
				final SSLSocket sslSocket = SSLSocketManager.getSocket(sslID);
				sslSocket.getOutputStream().write(buf, offset, length);

			}
			catch (SocketTimeoutException ste)
			{
				return SSLErrorConstants.J_SOCKET_TIMEOUT;
			}
			catch (Exception e)
			{
				return SSLErrorConstants.J_UNKNOWN_ERROR;
			}
			return length;
		}
		return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
	}

	/**
	 * Releases the SSL session.
	 * 
	 * @param sslID
	 * @param retry
	 * 
	 * @return 0, an error code, or -4 if a retry is needed.
	 */
	public static int freeSSL(int sslID, boolean retry)
	{
		if (retry)
		{
			try
			{
				SSLSocketManager.removeSocket(sslID);
				return 0;
			}
			catch (Exception e)
			{
				return SSLErrorConstants.J_UNKNOWN_ERROR;
			}
		}
		return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
	}
}
