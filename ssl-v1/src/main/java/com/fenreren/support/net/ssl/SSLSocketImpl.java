package com.fenreren.support.net.ssl;

import com.fenreren.support.net.PlainSocketImpl;

import ej.lang.Resource;
import ej.lang.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

/**
 * SSL socket.
 */
public class SSLSocketImpl extends SSLSocket implements Resource {
	/**
	 * The socket that carries the traffic. It is this object when it connects itself, or the
	 * wrapped socket given to the layering constructor. Every "self != this" test below delegates
	 * to the wrapped socket.
	 */
	private Socket self;

	/** Wrapped SSL Socket identifier. */
	private int sslID=0;

	/** SSL context the socket is running in. */
	private AbstractSSLContext context;

	/** Indicates whether the underlying socket is automatically closed. */
	private boolean autoClose = true;

	/** Indicates whether a wrapper was created for the underlying socket. */
	private boolean created;

	/** Indicates whether the initial handshake has been done. */
	private boolean initialHandshakeDone=false;

	/** Whether the socket is closed. */
	private boolean closed=false;

	/**
	 * Native descriptor of the carrying socket. It stays -1 until a connection is made.
	 */
	private int fd=-1;

	/** Input stream to be returned by {@link #getInputStream()}. */
	private SSLSocketInputStream input;

	/** Ouput stream to be returned by {@link #getOutputStream()}. */
	private SSLSocketOuputStream output;

	/** Used to ensure the handshake is done only once. */
	private Object handshakeLock=new Object();

	/**
	 * Used to ensure SSL Engine initialization is done only once. Also to
	 * ensure SSL Engine release is done once.
	 */
	private Object closeLock=new Object();

	/**
	 * Creates a SSL socket on the given Socket
	 *
	 * @param context
	 *            the context from which this socket is created
	 * @throws IOException
	 *             if the underlying socket is not connected
	 */
	SSLSocketImpl(AbstractSSLContext context,Socket s,String host,int port,boolean autoClose) throws IOException {
		// initialize a created socket
		init(context, s);

		// The wrapped socket must already be connected, because doneConnect reads its descriptor
		// at once.
		if (!s.isConnected())
			throw new SocketException("The underlying socket is not connected");

		// Set the autoclose property
		this.autoClose = autoClose;

		doneConnect();
	}

	/**
	 * In the constructors that connect themselves, init sets self to this, so bind and connect
	 * reach the superclass.
	 */
	SSLSocketImpl(AbstractSSLContext context, String host, int port) throws IOException {
		init(context, this);
		SocketAddress remoteAddr;
		// A null host resolves through InetAddress.getByName(null), which gives the loopback
		// address.
		if (host != null)
			remoteAddr = new InetSocketAddress(host, port);
		else
			remoteAddr = new InetSocketAddress(InetAddress.getByName(null), port);
		// A timeout of 0 means no connect timeout.
		connect(remoteAddr, 0);
	}

	SSLSocketImpl(AbstractSSLContext context, String host, int port, InetAddress localHost, int localPort) throws IOException {
		init(context, this);
		// Binding happens before connecting. The bind override allows it only when this socket is
		// not layered.
		bind(new InetSocketAddress(localHost, localPort));
		SocketAddress remoteAddr;
		if (host != null)
			remoteAddr = new InetSocketAddress(host, port);
		else
			remoteAddr = new InetSocketAddress(InetAddress.getByName(null), port);

		connect(remoteAddr, 0);
	}

	/**
	 * Left unconnected, so fd stays -1 until connect is called.
	 */
	SSLSocketImpl(AbstractSSLContext context) throws IOException {
		init(context, this);
	}

	SSLSocketImpl(AbstractSSLContext context, InetAddress host, int port) throws IOException {
		init(context, this);
		SocketAddress remoteAddr = new InetSocketAddress(host, port);
		connect(remoteAddr, 0);
	}

	SSLSocketImpl(AbstractSSLContext context, InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		init(context, this);
		bind(new InetSocketAddress(localAddress, localPort));
		SocketAddress socketAddress = new InetSocketAddress(address, port);
		connect(socketAddress, 0);
	}

	/**
	 * A null context throws SSLException before any field is set.
	 */
	private void init(AbstractSSLContext context, Socket self) throws IOException {
		if (context == null)
			throw new SSLException("No SSL authentification context");

		this.context = context;
		this.self = self;
	}

	@Override
	public void startHandshake() throws IOException {
		doHandShake(true);
	}

	/**
	 * Performs the SSL handshake with server if not done yet.
	 *
	 * @throws IOException
	 *             if an error occurred with handshake
	 */
	void doHandShake(boolean renegociate) throws IOException {
		// Only one thread runs the handshake. The others wait and then see initialHandshakeDone.
		synchronized (handshakeLock) {
			checkConnection();

			// Stream reads and writes pass false, so they only trigger the first handshake. A
			// second startHandshake throws.
			if (!initialHandshakeDone) {
				SSLSocketSupport.initialClientHandShake(this);
				// Set only after the native handshake returns. A failure leaves it false, so the
				// next call tries again.
				initialHandshakeDone = true;
			} else if (renegociate) {
				throw new SSLHandshakeException("handshake renegotiation is not supported");
			}
		}
	}

	/**
	 * Returns the id of the SSL socket handler on native side.
	 *
	 * @return the id of the SSL socket handler on native side.
	 * @throws SSLException if the native socket cannot be created.
	 */
	int getSSLID() throws SSLException {
		// The native SSL socket is created lazily on first use, under closeLock, so creation and
		// close never overlap. After close this throws instead of recreating.
		synchronized (closeLock) {
			if (closed) {

				throw new SSLException("socket is closed");
			}

			if (!created) {
				int contextID = this.context.getClientContextID();
				// Uses the descriptor captured at connect time.
				this.sslID = SSLSocketSupport.create(contextID, fd, autoClose);

				ResourceManager rm = ResourceManager.getResourceManager();
				if (rm != null) {
					// Registered with the resource manager once created, so reclaim can close it.
					rm.resourceCreated(this);
				}

				created = true;
			}
		}
		// Read outside the lock. After close it is -1.
		return sslID;
	}

	/**
	 * Returns the FD for the socket
	 * 
	 * @return the FD for the socket
	 */
	int getFD() {
		return fd;
	}

	private void doneConnect() throws IOException {
		this.fd = fd();
	}

	private int fd() throws IOException {
		// For a layered SSLSocketImpl, the descriptor comes from the innermost socket.
		if ((self != this) && (self instanceof SSLSocketImpl))
			return ((SSLSocketImpl) self).fd();

		SocketImpl impl = self.getImpl();

		// Only PlainSocketImpl exposes a native descriptor. Any other implementation is rejected.
		if (impl instanceof PlainSocketImpl)
			return ((PlainSocketImpl) impl).getNativeFD();
		else
			throw new IOException("incompatible SocketImpl: " + impl.getClass().getName());
	}

	/**
	 * Indicates whether the initial handshake has been done.
	 *
	 * @return <tt>true</tt> if the initial handshake has been done, <tt>false</tt> otherwise.
	 */
	boolean isHandshakeDone() {
		return initialHandshakeDone;
	}

	/**
	 * Checks that the socket is not closed and is connected.
	 */
	private void checkConnection() throws SocketException {
		if (isClosed())
			throw new SocketException("Socket is closed");
		if (!isConnected())
			throw new SocketException("Socket is not connected");
	}

	@Override
	public void bind(SocketAddress bindpoint) throws IOException {
		// For a layered socket, the wrapped socket has already bound and connected, so bind and
		// connect both throw here.
		if (self != this)
			throw new IOException("Underlying socket should already be connected");
		super.bind(bindpoint);
	}

	@Override
	public void connect(SocketAddress endpoint) throws IOException {
		connect(endpoint, 0);
	}

	@Override
	public void connect(SocketAddress endpoint, int timeout) throws IOException {
		if (self != this)
			throw new IOException("Socket is already connected");
		super.connect(endpoint, timeout);

		// The descriptor is captured right after connecting, so getSSLID can pass it to the native
		// side.
		doneConnect();
	}

	@Override
	public InetAddress getInetAddress() {
		if (self != this)
			return self.getInetAddress();
		return super.getInetAddress();
	}

	@Override
	public InetAddress getLocalAddress() {
		if (self != this)
			return self.getLocalAddress();
		return super.getLocalAddress();
	}

	@Override
	public int getPort() {
		if (self != this)
			return self.getPort();
		return super.getPort();
	}

	@Override
	public int getLocalPort() {
		if (self != this)
			return self.getLocalPort();
		return super.getLocalPort();
	}

	@Override
	public SocketAddress getRemoteSocketAddress() {
		if (self != this)
			return self.getRemoteSocketAddress();
		return super.getRemoteSocketAddress();
	}

	@Override
	public SocketAddress getLocalSocketAddress() {
		if (self != this)
			return self.getLocalSocketAddress();
		return super.getLocalSocketAddress();
	}

	/**
	 * Returns the input stream for this socket.
	 *
	 * @return the input stream
	 */
	@Override
	public InputStream getInputStream() throws IOException {

		// The stream is created once and shared. Both checks throw on a closed or unconnected
		// socket. The handshake waits for the first read or write.
		checkConnection();

		synchronized (this) {
			if (input == null) {
				input = new SSLSocketInputStream(this);
			}
		}
		return input;
	}

	/**
	 * Returns the output stream of this socket.
	 *
	 * @return the output stream
	 */
	@Override
	public OutputStream getOutputStream() throws IOException {
		checkConnection();
		synchronized (this) {
			if (output == null) {
				output = new SSLSocketOuputStream(this);
			}
		}
		return output;
	}
	@Override
	public void setTcpNoDelay(boolean on) throws SocketException {
		if (self != this)
			self.setTcpNoDelay(on);
		else
			super.setTcpNoDelay(on);
	}

	@Override
	public boolean getTcpNoDelay() throws SocketException {
		if (self != this)
			return self.getTcpNoDelay();
		else
			return super.getTcpNoDelay();
	}

	@Override
	public synchronized void setSoTimeout(int timeout) throws SocketException {
		if (self != this)
			self.setSoTimeout(timeout);
		else
			super.setSoTimeout(timeout);
	}

	@Override
	public synchronized int getSoTimeout() throws SocketException {
		if (self != this)
			return self.getSoTimeout();
		else
			return super.getSoTimeout();
	}

	@Override
	public synchronized void setSendBufferSize(int size) throws SocketException {
		if (self != this)
			self.setSendBufferSize(size);
		else
			super.setSendBufferSize(size);
	}

	@Override
	public synchronized int getSendBufferSize() throws SocketException {
		if (self != this)
			return self.getSendBufferSize();
		return super.getSendBufferSize();
	}

	@Override
	public synchronized void setReceiveBufferSize(int size) throws SocketException {
		if (self != this)
			self.setReceiveBufferSize(size);
		else
			super.setReceiveBufferSize(size);
	}

	@Override
	public synchronized int getReceiveBufferSize() throws SocketException {
		if (self != this)
			return self.getReceiveBufferSize();
		return super.getReceiveBufferSize();
	}

	@Override
	public void setKeepAlive(boolean on) throws SocketException {
		if (self != this)
			self.setKeepAlive(on);
		else
			super.setKeepAlive(on);
	}

	@Override
	public boolean getKeepAlive() throws SocketException {
		if (self != this)
			return self.getKeepAlive();
		return super.getKeepAlive();
	}

	@Override
	public void setTrafficClass(int tc) throws SocketException {
		if (self != this)
			self.setTrafficClass(tc);
		else
			super.setTrafficClass(tc);
	}

	@Override
	public int getTrafficClass() throws SocketException {
		if (self != this)
			return self.getTrafficClass();
		return super.getTrafficClass();
	}

	/**
	 * Closes the socket and release its resources.
	 */
	@Override
	public synchronized void close() throws IOException {
		// Under closeLock, close runs its body only once and cannot overlap getSSLID.
		synchronized (closeLock) {
			if (closed)
				return;

			// The native SSL socket is released only if it was created, and autoClose is passed
			// along.
			if (created)
				SSLSocketSupport.close(this, autoClose);

			// A socket that connected itself is always closed. A wrapped socket is closed only
			// when autoClose is set.
			if (self == this) {
				super.close();
			} else if (autoClose) {
				self.close();
			}

			ResourceManager rm = ResourceManager.getResourceManager();
			if (rm != null) {
				rm.resourceReclaimed(this);
			}

			// Marked closed last. If an earlier step throws, closed stays false and close can run
			// again.
			sslID = -1;
			closed = true;
		}
	}

	@Override
	public boolean isConnected() {
		if (self != this)
			return self.isConnected();
		return super.isConnected();
	}

	@Override
	public boolean isBound() {
		if (self != this)
			return self.isBound();
		return super.isBound();
	}

	@Override
	public boolean isClosed() {
		// Reflects only this object's close, not the state of a wrapped socket.
		synchronized (closeLock) {
			return closed;
		}
	}

	@Override
	public Object getSource() {
		return this;
	}

	@Override
	public void reclaim() {
		// Called by the resource manager. IOException is swallowed.
		try {
			close();
		} catch (IOException io) {
			// Clean up errors are ignored.
		}
	}
}
