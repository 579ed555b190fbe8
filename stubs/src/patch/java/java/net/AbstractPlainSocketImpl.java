/*
 * Stand-in for the platform class library's AbstractPlainSocketImpl: maps Java SE's SocketImpl onto
 * the socketXxx hooks that the device's PlainSocketImpl implements. Patched into java.base.
 */
package java.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the device's stream socket implementation.
 */
public abstract class AbstractPlainSocketImpl extends SocketImpl {

	private boolean serverSide;
	private volatile boolean closePending;
	private InputStream input;
	private OutputStream output;

	/**
	 * Marks an implementation made for a {@link ServerSocket}; Java SE creates both kinds with
	 * create(true).
	 *
	 * @param impl
	 *            the implementation
	 * @return the implementation
	 */
	public static SocketImpl serverSide(SocketImpl impl) {
		((AbstractPlainSocketImpl) impl).serverSide = true;
		return impl;
	}

	/**
	 * @param socket
	 *            a socket
	 * @return the implementation the socket runs on
	 * @throws SocketException
	 *             if it cannot be created
	 */
	public static SocketImpl getImpl(Socket socket) throws SocketException {
		return socket.getImpl();
	}

	protected abstract void socketCreate(boolean stream) throws IOException;

	protected abstract void serverSocketCreate() throws IOException;

	protected abstract void socketConnect(InetAddress address, int port, int timeout) throws IOException;

	protected abstract void socketBind(InetAddress address, int port) throws IOException;

	protected abstract void socketListen(int count) throws IOException;

	protected abstract void socketAccept(SocketImpl impl) throws IOException;

	protected abstract int socketAvailable() throws IOException;

	protected abstract void socketClose0(boolean useDeferredClose) throws IOException;

	protected abstract void socketSetOption(int cmd, boolean on, Object value) throws SocketException;

	protected abstract Object socketGetOption(int opt) throws SocketException;

	protected abstract int socketRead(byte[] b, int off, int len) throws IOException;

	protected abstract void socketWrite(byte[] b, int off, int len) throws IOException;

	/**
	 * @return true once close has begun
	 */
	protected boolean isClosedOrPending() {
		return this.closePending;
	}

	@Override
	protected void create(boolean stream) throws IOException {
		if (this.serverSide) {
			serverSocketCreate();
		} else {
			socketCreate(stream);
		}
	}

	@Override
	protected void connect(String host, int port) throws IOException {
		socketConnect(InetAddress.getByName(host), port, 0);
	}

	@Override
	protected void connect(InetAddress address, int port) throws IOException {
		socketConnect(address, port, 0);
	}

	@Override
	protected void connect(SocketAddress address, int timeout) throws IOException {
		InetSocketAddress endpoint = (InetSocketAddress) address;
		if (endpoint.isUnresolved()) {
			throw new UnknownHostException(endpoint.getHostName());
		}
		socketConnect(endpoint.getAddress(), endpoint.getPort(), timeout);
	}

	@Override
	protected void bind(InetAddress host, int port) throws IOException {
		socketBind(host, port);
	}

	@Override
	protected void listen(int backlog) throws IOException {
		socketListen(backlog);
	}

	@Override
	protected void accept(SocketImpl s) throws IOException {
		socketAccept(s);
	}

	@Override
	protected synchronized InputStream getInputStream() throws IOException {
		if (this.input == null) {
			// Closing this stream does nothing, whereas Java SE closes the socket when its input
			// stream is closed. Reads here also make no closed check.
			this.input = new InputStream() {
				@Override
				public int read() throws IOException {
					byte[] one = new byte[1];
					return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
				}

				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					if (len == 0) {
						return 0;
					}
					return socketRead(b, off, len);
				}

				@Override
				public int available() throws IOException {
					return socketAvailable();
				}
			};
		}
		return this.input;
	}

	@Override
	protected synchronized OutputStream getOutputStream() throws IOException {
		if (this.output == null) {
			// Closing this stream does not close the socket, unlike the output stream of a Java SE
			// socket.
			this.output = new OutputStream() {
				@Override
				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					socketWrite(b, off, len);
				}
			};
		}
		return this.output;
	}

	@Override
	protected int available() throws IOException {
		return socketAvailable();
	}

	@Override
	protected void close() throws IOException {
		this.closePending = true;
		socketClose0(false);
	}

	@Override
	protected void sendUrgentData(int data) throws IOException {
		// Java SE sends one byte of urgent data, but this stub always throws.
		throw new SocketException("Urgent data not supported");
	}

	@Override
	public void setOption(int optID, Object value) throws SocketException {
		// Java SE rejects this with SocketException once the socket is closed, but here the value
		// goes to the hook unchecked.
		socketSetOption(optID, !Boolean.FALSE.equals(value), value);
	}

	@Override
	public Object getOption(int optID) throws SocketException {
		return socketGetOption(optID);
	}
}
