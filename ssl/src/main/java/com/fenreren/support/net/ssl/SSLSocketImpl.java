package com.fenreren.support.net.ssl;

import com.fenreren.support.net.PlainSocketImpl;

import ej.lang.Resource;
import ej.lang.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.AbstractPlainSocketImpl;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Low-level implementation of Socket over SSL.
 */
public class SSLSocketImpl extends SSLSocket implements Resource {

	/**
	 * Id of socket in native layer
	 */
	private int sslID = 0;
	/**
	 * Client or Server mode.
	 */
	private boolean useClientMode = true;
	/**
	 * Reference on associated emulated security context.
	 */
	private AbstractSSLContext context;
	/**
	 * Must the socket be closed when calling close() or not.
	 */
	private boolean autoClose = true;
	/**
	 * true when the socked has been created in the native layer.
	 */
	private boolean created;
	/**
	 * Tell us if the initial handshake has been done
	 */
	private boolean initialHandshakeDone = false;
	/**
	 * Tell us if any handshake has begun
	 */
	private boolean handshakingBegun = false;
	/**
	 * true if socket has been closed
	 */
	private boolean closed = false;
	/**
	 * Must the server ask for the client credentials
	 */
	private boolean needClientAuth;

	/**
	 * Native file descriptor of the underlying socket
	 */
	private int fd = -1;

	/**
	 * Socket where i/o is made.
	 */
	private Socket self;

	/**
	 * InpuStream
	 */
	private SSLSocketInputStream input;
	/**
	 * OutputStream
	 */
	private SSLSocketOuputStream output;

	/**
	 * A lock when doing handshake
	 */
	private final Object handshakeLock = new Object();
	/**
	 * A lock when changing the mode
	 */
	private final Object modeLock = new Object();

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the secure context
	 * @param s
	 *            socket
	 * @param host
	 *            remote host
	 * @param port
	 *            remote port
	 * @param autoClose
	 *            true if the socket must be closed with the outer socket.
	 * @throws IOException
	 *             some problem occured
	 */
	SSLSocketImpl(AbstractSSLContext context, Socket s, String host, int port, boolean autoClose) throws IOException {
		// The context check runs first, so a null context fails before the underlying socket is
		// looked at.
		init(context, s);
		// The wrapped socket must already be connected, because the native descriptor is read from
		// it at once and bind() and connect() refuse to act on a wrapper.
		if (!s.isConnected()) {
			throw new SocketException("The underlying socket is not connected");
		}

		this.autoClose = autoClose;
		doneConnect();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the secure context
	 * @param host
	 *            Host
	 * @param port
	 *            Distant port
	 * @throws IOException
	 *             IO Exception
	 */
	SSLSocketImpl(AbstractSSLContext context, String host, int port) throws IOException {
		init(context, this);
		// A null host resolves to InetAddress.getByName(null), the loopback address; timeout 0
		// means connect waits with no limit.
		SocketAddress sa = host != null ? new InetSocketAddress(host, port) : new InetSocketAddress(InetAddress.getByName(null), port);
		connect(sa, 0);
	}

	/**
	 * Creates a socket bound to the given local address and connected to the given host.
	 */
	SSLSocketImpl(AbstractSSLContext context, String host, int port, InetAddress localHost, int localPort) throws IOException {
		init(context, this);
		bind(new InetSocketAddress(localHost, localPort));
		SocketAddress sa = host != null ? new InetSocketAddress(host, port) : new InetSocketAddress(InetAddress.getByName(null), port);
		connect(sa, 0);
	}

	/**
	 * Creates an unconnected socket.
	 */
	SSLSocketImpl(AbstractSSLContext context) throws IOException {
		init(context, this);
	}

	/**
	 * Creates a socket connected to the given address.
	 */
	SSLSocketImpl(AbstractSSLContext context, InetAddress host, int port) throws IOException {
		init(context, this);
		SocketAddress sa = new InetSocketAddress(host, port);
		connect(sa, 0);
	}

	/**
	 * Creates a socket bound to the given local address and connected to the given address.
	 */
	SSLSocketImpl(AbstractSSLContext context, InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		init(context, this);
		bind(new InetSocketAddress(localAddress, localPort));
		SocketAddress sa = new InetSocketAddress(address, port);
		connect(sa, 0);
	}

	/**
	 * Creates an unconnected socket in the given mode, for ServerSocket.implAccept to connect.
	 */
	SSLSocketImpl(AbstractSSLContext context, boolean serverMode, boolean needClientAuth) throws IOException {
		// The mode and the client-auth flag are fixed here, before any handshake.
		super();
		init(context, this);
		useClientMode = !serverMode;
		this.needClientAuth = needClientAuth;
	}

	/**
	 * Initializes the context and the socket where i/o is made.
	 * 
	 * @param context
	 * @param s
	 * @throws IOException
	 */
	private void init(AbstractSSLContext context, Socket s) throws IOException {
		if (context == null) {
			throw new SSLException("No SSL authentification context");
		}
		this.context = context;
		self = s;
	}

	/**
	 * @see javax.net.ssl.SSLSocket#startHandshake()
	 */
	@Override
	public void startHandshake() throws IOException {
		doHandShake(true);
	}

	/**
	 * Do the handshake
	 * 
	 * @param renegociate
	 *            true if handshake is done due to an explicit demand.
	 * @throws IOException
	 *             some problem occured
	 */
	void doHandShake(boolean renegociate) throws IOException {
		// handshakingBegun is set before the native handshake and stays set if it fails, so the
		// mode and client-auth flag can no longer change.
		synchronized (handshakeLock) {
			checkConnection();
			if (!initialHandshakeDone) {
				/* Initial handshake is mandatory */
				handshakingBegun = true;

				// Holding modeLock keeps setUseClientMode from switching the mode while the
				// handshake runs.
				synchronized (modeLock) {
					if (useClientMode)
						SSLSocketSupport.initialClientHandShake(this);
					else
						SSLSocketSupport.initialServerHandShake(this);
				}
				initialHandshakeDone = true;
			} else if (renegociate) {
				// Only an explicit startHandshake after the first handshake throws; implicit calls
				// from reads return quietly.
				throw new SSLHandshakeException("handshake renegotiation is not supported");
			}
		}
	}

	/**
	 * Find the native ID of the socket.
	 * 
	 * @return the id
	 * @throws SSLException
	 *             some problem occured.
	 */
	int getSSLID() throws SSLException {
		// The native socket is created lazily on first use, under closeLock, so it cannot be
		// created while close runs.
		synchronized (closeLock) {
			if (closed) {
				throw new SSLException("socket is closed");
			}

			if (!created) {
				final boolean isServer = !useClientMode;

				// Locking the context keeps each before/after callback pair and the context ID
				// together, even with several sockets on one context.
				synchronized (context) {
					context.beforeCreateSocketCallback(isServer);

					final int contextID = context.getContextID(isServer);

					try {
						sslID = SSLSocketSupport.create(contextID, fd, autoClose, !isServer, needClientAuth);
						created = true;
						context.afterCreateSocketCallback(isServer, false);

						ResourceManager rm = ResourceManager.getResourceManager();
						if (rm != null) {
							rm.resourceCreated(this);
						}
					} catch (SSLException e) {
						// The callback is told that creation failed, and the socket is not
						// registered with the ResourceManager.
						context.afterCreateSocketCallback(isServer, true);
						throw e;
					}
				}
			}
		}
		return sslID;
	}

	/**
	 * Indicates if the sslsocket is or has been created
	 * 
	 * @return true if it is created.
	 */
	boolean isCreated() {
		return created;
	}

	/**
	 * Return the socket native file descriptor.
	 * 
	 * @return the file descriptor.
	 */
	int getFD() {
		return fd;
	}

	/**
	 * Compute the socket FD.
	 * 
	 * @throws IOException
	 *             problem occured
	 */
	void doneConnect() throws IOException {
		fd = fd();
	}

	/**
	 * Compute the FD.
	 * 
	 * @return the File Descriptor
	 * @throws IOException
	 *             something is wrong occured
	 */
	private int fd() throws IOException {
		// An SSL socket layered on another SSLSocketImpl reuses that socket's native descriptor;
		// any other socket must use a PlainSocketImpl.
		if (self != this && self instanceof SSLSocketImpl) {
			return ((SSLSocketImpl) self).fd();
		} else {
			SocketImpl impl = AbstractPlainSocketImpl.getImpl(self);
			if (impl instanceof PlainSocketImpl) {
				return ((PlainSocketImpl) impl).getNativeFD();
			}
			throw new IOException("incompatible SocketImpl: " + impl.getClass().getName());
		}
	}

	/**
	 * Is the initial handshake done
	 * 
	 * @return true if done, false otherwise
	 */
	boolean isHandshakeDone() {
		return initialHandshakeDone;
	}

	/**
	 * Check if the socket is connected.
	 * 
	 * @throws SocketException
	 *             some problem occured
	 */
	private void checkConnection() throws SocketException {
		if (isClosed())
			throw new SocketException("Socket is closed");
		if (!isConnected())
			throw new SocketException("Socket is not connected");
	}

	// ---------------------------------------------------------------------
	// Socket overrides
	// ---------------------------------------------------------------------

	@Override
	public void bind(SocketAddress bindpoint) throws IOException {
		// Only a socket made by this class can bind or connect; a wrapped socket is already
		// connected.
		if (self != this) {
			throw new IOException("Underlying socket should already be connected");
		} else {
			super.bind(bindpoint);
		}
	}

	@Override
	public void connect(SocketAddress endpoint) throws IOException {
		connect(endpoint, 0);
	}

	@Override
	public void connect(SocketAddress endpoint, int timeout) throws IOException {
		if (self != this) {
			throw new IOException("Socket is already connected");
		} else {
			super.connect(endpoint, timeout);
			// fd stays -1 until a connect succeeds.
			doneConnect();
		}
	}

	@Override
	public InetAddress getInetAddress() {
		// The address, port and option overrides below read the wrapped socket, because this
		// object's own Socket state is never connected when it wraps one.
		if (self != this) {
			return self.getInetAddress();
		} else {
			return super.getInetAddress();
		}
	}

	@Override
	public InetAddress getLocalAddress() {
		if (self != this) {
			return self.getLocalAddress();
		} else {
			return super.getLocalAddress();
		}
	}

	@Override
	public int getPort() {
		if (self != this) {
			return self.getPort();
		} else {
			return super.getPort();
		}
	}

	@Override
	public int getLocalPort() {
		if (self != this) {
			return self.getLocalPort();
		} else {
			return super.getLocalPort();
		}
	}

	@Override
	public SocketAddress getRemoteSocketAddress() {
		if (self != this) {
			return self.getRemoteSocketAddress();
		} else {
			return super.getRemoteSocketAddress();
		}
	}

	@Override
	public SocketAddress getLocalSocketAddress() {
		if (self != this) {
			return self.getLocalSocketAddress();
		} else {
			return super.getLocalSocketAddress();
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Streams are created once and the same instance is returned, but only while the socket is
		// open and connected.
		checkConnection();
		synchronized (this) {
			if (input == null) {
				input = new SSLSocketInputStream(this);
			}

		}
		return input;
	}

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
		if (self != this) {
			self.setTcpNoDelay(on);
		} else {
			super.setTcpNoDelay(on);
		}
	}

	@Override
	public boolean getTcpNoDelay() throws SocketException {
		if (self != this) {
			return self.getTcpNoDelay();
		} else {
			return super.getTcpNoDelay();
		}
	}

	@Override
	public synchronized void setSoTimeout(int timeout) throws SocketException {
		if (self != this) {
			self.setSoTimeout(timeout);
		} else {
			super.setSoTimeout(timeout);
		}
	}

	@Override
	public synchronized int getSoTimeout() throws SocketException {
		if (self != this) {
			return self.getSoTimeout();
		} else {
			return super.getSoTimeout();
		}
	}

	@Override
	public synchronized void setSendBufferSize(int size) throws SocketException {
		if (self != this) {
			self.setSendBufferSize(size);
		} else {
			super.setSendBufferSize(size);
		}
	}

	@Override
	public synchronized int getSendBufferSize() throws SocketException {
		if (self != this) {
			return self.getSendBufferSize();
		} else {
			return super.getSendBufferSize();
		}
	}

	@Override
	public synchronized void setReceiveBufferSize(int size) throws SocketException {
		if (self != this) {
			self.setReceiveBufferSize(size);
		} else {
			super.setReceiveBufferSize(size);
		}
	}

	@Override
	public synchronized int getReceiveBufferSize() throws SocketException {
		if (self != this) {
			return self.getReceiveBufferSize();
		} else {
			return super.getReceiveBufferSize();
		}
	}

	@Override
	public void setKeepAlive(boolean on) throws SocketException {
		if (self != this) {
			self.setKeepAlive(on);
		} else {
			super.setKeepAlive(on);
		}
	}

	@Override
	public boolean getKeepAlive() throws SocketException {
		if (self != this) {
			return self.getKeepAlive();
		} else {
			return super.getKeepAlive();
		}
	}

	@Override
	public void setTrafficClass(int tc) throws SocketException {
		if (self != this) {
			self.setTrafficClass(tc);
		} else {
			super.setTrafficClass(tc);
		}
	}

	@Override
	public int getTrafficClass() throws SocketException {
		if (self != this) {
			return self.getTrafficClass();
		} else {
			return super.getTrafficClass();
		}
	}

	/**
	 * Lock for close() & isClosed()
	 */
	private final Object closeLock = new Object();

	/**
	 * @see java.net.Socket#close()
	 */
	@Override
	public synchronized void close() throws IOException {
		// Closing twice has no effect. Native SSL close runs before the plain socket is closed; a
		// wrapped socket is closed only when autoClose is set.
		synchronized (closeLock) {
			if (closed) {
				return;
			}

			try {
				if (created) {
					SSLSocketSupport.close(this, autoClose);
				}
				if (self == this) {
					super.close();
				} else if (autoClose) {
					self.close();
				}
			} catch (SSLException ssl) {
				// If the native close fails, the plain socket is still closed and the SSLException
				// is not passed on.
				if (self == this) {
					super.close();
				} else if (autoClose) {
					self.close();
				}
			} finally {
				if (created) {
					// do not raise IOException
					try {
						// freeSSL calls getSSLID, which throws once closed is set, so closed must
						// be set only after this call.
						SSLSocketSupport.freeSSL(this);
					} catch (Exception e) {
					}
					context.closeSocketCallback(!useClientMode);
				}

				ResourceManager rm = ResourceManager.getResourceManager();
				if (rm != null) {
					rm.resourceReclaimed(this);
				}
				// closed is set last, for the same reason.
				sslID = -1;
				closed = true;

			}
		}
	}

	@Override
	public boolean isConnected() {
		return self != this ? self.isConnected() : super.isConnected();
	}

	@Override
	public boolean isBound() {
		return self != this ? self.isBound() : super.isBound();
	}

	@Override
	public boolean isClosed() {
		synchronized (closeLock) {
			return closed;
		}
	}

	/**
	 * Return the source resource.
	 * 
	 * @return this
	 */
	@Override
	public Object getSource() {
		return this;
	}

	@Override
	public void reclaim() {
		// The ResourceManager reclaims through close(); close errors are dropped.
		try {
			close();
		} catch (IOException e) {
			// ignore
		}
	}

	// ---------------------------------------------------------------------
	// SSLSocket overrides
	// ---------------------------------------------------------------------

	@Override
	public void setNeedClientAuth(boolean need) {
		// In client mode or once handshaking has begun, the call is ignored silently, unlike
		// setUseClientMode, which throws.
		if (!useClientMode && !handshakingBegun) {
			needClientAuth = need;
		}
	}

	@Override
	public boolean getNeedClientAuth() {
		return needClientAuth;
	}

	@Override
	public void setUseClientMode(boolean mode) {
		synchronized (modeLock) {
			if (handshakingBegun) {
				throw new IllegalArgumentException("handshaking has begun");
			}
			useClientMode = mode;
		}
	}

	@Override
	public boolean getUseClientMode() {
		return useClientMode;
	}

	// ---------------------------------------------------------------------
	// SSLSocket members the native layer does not expose
	// ---------------------------------------------------------------------

	/**
	 * Not supported: the native layer chooses the cipher suites.
	 */
	@Override
	public String[] getSupportedCipherSuites() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the native layer chooses the cipher suites.
	 */
	@Override
	public String[] getEnabledCipherSuites() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the native layer chooses the cipher suites.
	 */
	@Override
	public void setEnabledCipherSuites(String[] suites) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the context fixes the protocol.
	 */
	@Override
	public String[] getSupportedProtocols() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the context fixes the protocol.
	 */
	@Override
	public String[] getEnabledProtocols() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the context fixes the protocol.
	 */
	@Override
	public void setEnabledProtocols(String[] protocols) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the native layer keeps the session.
	 */
	@Override
	public SSLSession getSession() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the handshake is not reported to listeners.
	 */
	@Override
	public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the handshake is not reported to listeners.
	 */
	@Override
	public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: client authentication is needed or not asked for.
	 */
	@Override
	public void setWantClientAuth(boolean want) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: client authentication is needed or not asked for.
	 */
	@Override
	public boolean getWantClientAuth() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the native layer decides on session creation.
	 */
	@Override
	public void setEnableSessionCreation(boolean flag) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the native layer decides on session creation.
	 */
	@Override
	public boolean getEnableSessionCreation() {
		throw new UnsupportedOperationException();
	}
}
