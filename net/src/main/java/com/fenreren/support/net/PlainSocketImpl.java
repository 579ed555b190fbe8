/*
 * Implements Java SE's stream and server socket operations on top of an IStreamSocketChannel
 * obtained from a factory resolved once for the class. Each instance creates its channel in the
 * constructor, initializes it once through socketCreate or serverSocketCreate, and registers with
 * the ResourceManager, which is told of reclamation on close. Local and peer addresses are cached
 * in the inherited fields and in localAddress, filled from the channel after bind, connect or
 * accept. The connected and isBound flags decide what the port getters report. Accept moves the
 * native descriptor of the accepted channel into the caller's PlainSocketImpl.
 */
package com.fenreren.support.net;

import com.fenreren.support.DependencyInjectionHelper;

import ej.lang.ResourceManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.AbstractPlainSocketImpl;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.SocketTimeoutException;

/**
 * Default {@link PlainSocketImpl} implementation based on a
 * {@link IStreamSocketChannelFactory}.
 * 
 *
 * @see Socket
 * @see ServerSocket
 * @see IStreamSocketChannelFactory
 */
public class PlainSocketImpl extends AbstractPlainSocketImpl {

	/**
	 * Resolved once, when the class is initialized, through DependencyInjectionHelper; every
	 * instance draws its channel from it.
	 */
	private static IStreamSocketChannelFactory SocketChannelFactory = (IStreamSocketChannelFactory) DependencyInjectionHelper.getImplementation(IStreamSocketChannelFactory.class);

	protected IStreamSocketChannel socketChannel;
	private boolean connected;
	private boolean isCreated = false;
	private boolean isServerSocket = false;
	private boolean isBound = false;
	/**
	 * Holds the local address read back from the channel; for a server socket, getInetAddress
	 * returns this instead of the peer address.
	 */
	private InetAddress localAddress = null;

	public PlainSocketImpl() {
		try {
			this.socketChannel = SocketChannelFactory.newStreamSocketChannel();
		} catch (IOException e) {
			// The constructor cannot throw IOException, so the factory's failure goes out unchecked.
			throw new UncheckedIOException(e);
		}
	}

	private Object LOCK = new Object();
	/**
	 * Holds the last blocking mode applied through configureBlocking. It starts true, so a request
	 * for blocking mode reaches the channel only after a switch to non-blocking.
	 */
	private boolean blocking = true;

	/**
	 * Serialized on LOCK, and skips the channel call when the requested mode already matches the
	 * cached flag.
	 */
	private final void configureBlocking(boolean blocking) throws IOException {
		synchronized (LOCK) {
			if (this.blocking != blocking) {
				this.socketChannel.setBlocking(blocking);
				this.blocking = blocking;
			}
		}
	}

	protected InetAddress getInetAddress() {
		if (isServerSocket) {
			return this.localAddress;
		}
		return this.address;
	}

	/**
	 * Returns -1 until a bind, connect or accept has stored the local port.
	 */
	protected int getLocalPort() {
		if (this.isBound) {
			return this.localport;
		}
		return -1;
	}

	/**
	 * Returns 0 until a connect or accept succeeds.
	 */
	protected int getPort() {
		if (this.connected) {
			return this.port;
		}
		return 0;
	}

	protected void socketCreate(boolean stream) throws IOException {
		// Initialize the native socket only once !
		if (this.isCreated) {
			throw new IOException("socket already created");
		}

		this.socketChannel.initSocket(stream);

		// Register with the ResourceManager
		ResourceManager rm = ResourceManager.getResourceManager();
		if (rm != null) {
			rm.resourceCreated(this);
		}
		// Default blocking mode.
		this.configureBlocking(true);

		// Set only after initialization and registration succeed, so a failed initialization
		// leaves the socket free to be created again.
		this.isCreated = true;
	}

	protected void serverSocketCreate() throws IOException {
		if (this.isCreated) {
			throw new IOException("socket already created");
		}

		this.socketChannel.initServerSocket();

		// Register with the ResourceManager
		ResourceManager rm = ResourceManager.getResourceManager();
		if (rm != null) {
			rm.resourceCreated(this);
		}
		// Default blocking mode.
		this.configureBlocking(true);
		this.isCreated = true;
		// Makes getInetAddress report the local address from now on.
		this.isServerSocket = true;
	}

	protected void socketConnect(InetAddress address, int port, int timeout) throws IOException {
		if (this.connected) {
			throw new IOException("Socket already connected");
		}

		InetSocketAddress connectAddress = new InetSocketAddress(address, port);
		if (connectAddress.isUnresolved()) {
			throw new IOException("Unresolved address");
		}

		// The channel returns false when the timeout passes without a connection; this becomes a
		// SocketTimeoutException and leaves the cached addresses unset.
		this.connected = this.socketChannel.connect(connectAddress, timeout);
		if (!this.connected) {
			throw new SocketTimeoutException("connect timed out");
		}

		this.address = address;
		this.port = port;
		// A socket connected without an explicit bind learns its local address and port from the
		// channel here.
		if (!this.isBound) {
			InetSocketAddress local = this.socketChannel.getLocalAddress();
			this.localAddress = local.getAddress();
			this.localport = local.getPort();
			this.isBound = true;
		}
	}

	protected void socketBind(InetAddress address, int port) throws IOException {
		this.socketChannel.bind(new InetSocketAddress(address, port));
		// address & port are not stored as they may be zero.
		InetSocketAddress local = this.socketChannel.getLocalAddress();
		this.localport = local.getPort();
		this.localAddress = local.getAddress();
		this.isBound = true;
	}

	protected void socketListen(int count) throws IOException {
		this.socketChannel.listen(count);
	}

	protected void socketAccept(SocketImpl impl) throws IOException {
		// The target must be a PlainSocketImpl because its channel receives the accepted native
		// descriptor.
		if (!(impl instanceof PlainSocketImpl)) {
			throw new IOException("incompatible SocketImpl: " + impl.getClass().getName());
		}
		PlainSocketImpl that = (PlainSocketImpl) impl;

		IStreamSocketChannel ssch = this.socketChannel.accept();
		// Register the accepted socket with the ResourceManager
		ResourceManager rm = ResourceManager.getResourceManager();
		if (rm != null) {
			rm.resourceCreated(that);
		}
		// Hands the accepted connection's native descriptor to the target's channel; the options
		// and addresses below are then read through that channel.
		that.socketChannel.setNativeFD(ssch.getState().getNativeFD());
		// Set option SO_REUSEADDR to true in order to use the address
		// immediately.
		that.setOption(SO_REUSEADDR, Boolean.TRUE);
		// Back to blocking mode
		that.setOption(SO_TIMEOUT, Integer.valueOf(0));

		// Set the peer and local address & port
		InetSocketAddress thatPeer = that.socketChannel.getPeerAddress();
		InetSocketAddress thatLocal = that.socketChannel.getLocalAddress();
		that.address = thatPeer.getAddress();
		that.port = thatPeer.getPort();
		that.localAddress = thatLocal.getAddress();
		that.localport = thatLocal.getPort();

		// The flags are set last, after all addresses are filled in, so an exception above leaves
		// the target marked neither created nor connected.
		that.isCreated = true;
		that.connected = true;
		that.isBound = true;
	}

	protected int socketAvailable() throws IOException {
		return this.socketChannel.available();
	}

	protected void socketClose0(boolean useDeferredClose) throws IOException {
		// Only a valid channel is closed, and the ResourceManager is told only in that case.
		if (this.socketChannel.getState().isValid()) {
			this.socketChannel.close();
			ResourceManager rm = ResourceManager.getResourceManager();
			if (rm != null) {
				rm.resourceReclaimed(this);
			}
		}
	}

	/**
	 * The switch only checks that the code is known; the channel then receives the value object as
	 * given.
	 */
	protected void socketSetOption(int cmd, boolean on, Object value) throws SocketException {
		switch (cmd) {
		/* SocketOptions options supported */
		case TCP_NODELAY:
		case IP_TOS:
		case SO_REUSEADDR:
		case SO_KEEPALIVE:
		case IP_MULTICAST_LOOP:
		case SO_BROADCAST:
		case SO_LINGER:
		case SO_SNDBUF:
		case SO_RCVBUF:
		case SO_OOBINLINE:
		case SO_TIMEOUT:
			break;
		default:
			throw new SocketException("Unrecognized TCP option: " + cmd);
		}
		this.socketChannel.setOption(cmd, value);
	}

	protected Object socketGetOption(int opt) throws SocketException {
		// SO_BINDADDR comes from the channel's local address, and an IOException is wrapped as
		// SocketException with the original as its cause.
		if (opt == SO_BINDADDR) {
			try {
				return this.socketChannel.getLocalAddress().getAddress();
			} catch (IOException ioe) {
				SocketException se = new SocketException();
				se.initCause(ioe);
				throw se;
			}
		}
		/* SocketOptions options supported */
		switch (opt) {
		case TCP_NODELAY:
		case IP_TOS:
		case SO_REUSEADDR:
		case SO_KEEPALIVE:
		case IP_MULTICAST_LOOP:
		case SO_BROADCAST:
		case SO_LINGER:
		case SO_SNDBUF:
		case SO_RCVBUF:
		case SO_OOBINLINE:
		case SO_TIMEOUT:
			break;
		default:
			throw new SocketException("Unrecognized TCP option: " + opt);
		}
		return this.socketChannel.getOption(opt);
	}

	protected int socketRead(byte[] b, int off, int len) throws IOException {
		// Fails with SocketException before touching the channel whenever isClosedOrPending
		// reports true; socketWrite does the same.
		if (isClosedOrPending()) {
			throw new SocketException("Socket closed");
		}
		return this.socketChannel.read(b, off, len);
	}

	protected void socketWrite(byte[] b, int off, int len) throws IOException {
		if (isClosedOrPending()) {
			throw new SocketException("Socket closed");
		}
		this.socketChannel.write(b, off, len);
	}

	/**
	 * Returns -1 when the channel's state cannot be read.
	 */
	public int getNativeFD() {
		try {
			return this.socketChannel.getState().getNativeFD();
		} catch (IOException e) {
			return -1;
		}
	}
}
