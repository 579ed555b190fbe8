/*
 * Stream and server socket implementation that maps each AbstractPlainSocketImpl operation onto an
 * IStreamSocketChannel from an injected factory. Lifecycle is tracked in flags: socketCreate or
 * serverSocketCreate initialises the channel once and sets isCreated, bind or a successful connect
 * sets isBound and the local address, and a successful connect sets connected. Accept completes a
 * second PlainSocketImpl by giving it the native descriptor of the channel returned by the server
 * channel, then reading peer and local addresses back from it. Creation, accept and close register
 * and unregister sockets with the ResourceManager when one exists.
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

public class PlainSocketImpl extends AbstractPlainSocketImpl {

	/**
	 * Resolved once when the class loads; every instance, including each one filled by accept,
	 * gets its channel from this factory.
	 */
	private static IStreamSocketChannelFactory SocketChannelFactory = (IStreamSocketChannelFactory) DependencyInjectionHelper
																																					.getImplementation(IStreamSocketChannelFactory.class);

	protected IStreamSocketChannel socketChannel;

	private boolean connected;
	private boolean isCreated = false;
	private boolean isServerSocket = false;
	private boolean isBound = false;

	private InetAddress localAddress = null;

	public PlainSocketImpl() {
		try {
			socketChannel = SocketChannelFactory.newStreamSocketChannel();
		} catch (IOException e) {
			// The constructor cannot throw IOException, so the factory's failure goes out unchecked.
			throw new UncheckedIOException(e);
		}
	}

	private Object LOCK = new Object();
	/**
	 * Mirrors the mode last set on the channel and starts as true; configureBlocking calls the
	 * channel only when the requested mode differs, under LOCK.
	 */
	private boolean blocking = true;

	private final void configureBlocking(boolean blocking) throws IOException {
		synchronized (LOCK) {
			if (this.blocking != blocking) {
				socketChannel.setBlocking(blocking);
				this.blocking = blocking;
			}
		}
	}

	@Override
	protected InetAddress getInetAddress() {
		// A server socket reports its own bound address; any other socket reports the peer it is
		// connected to.
		if (isServerSocket) {
			return localAddress;
		} else {
			return address;
		}
	}

	@Override
	protected int getLocalPort() {
		// Stays -1 until bind, connect or accept sets isBound.
		if (isBound) {
			return localport;
		} else {
			return -1;
		}
	}

	@Override
	protected int getPort() {
		if (connected) {
			return port;
		} else {
			return 0;
		}
	}

	@Override
	protected void socketCreate(boolean stream) throws IOException {

		// A second create on the same instance fails before the channel is touched.
		if (isCreated) {
			throw new IOException("socket already created");
		}

		socketChannel.initSocket(stream);

		// Register the allocated socket to the resource manager for GC
		ResourceManager rm = ResourceManager.getResourceManager();
		if (rm != null) {
			rm.resourceCreated(this);
		}

		configureBlocking(true);
		isCreated = true;

	}

	@Override
	protected void serverSocketCreate() throws IOException {
		if (isCreated) {
			throw new IOException("socket already created");
		}

		socketChannel.initServerSocket();

		// Register the allocated socket to the resource manager for GC
		ResourceManager rm = ResourceManager.getResourceManager();
		if (rm != null) {
			rm.resourceCreated(this);
		}

		configureBlocking(true);
		isCreated = true;
		isServerSocket = true;
	}

	@Override
	protected void socketConnect(InetAddress address, int port, int timeout) throws IOException {

		if (connected) {
			throw new IOException("Socket already connected");
		}

		InetSocketAddress connectAddress = new InetSocketAddress(address, port);
		// An unresolved host stops the connect with IOException before the channel is called.
		if (connectAddress.isUnresolved()) {
			throw new IOException("Unresolved address");
		} else {
			// The channel returns false when the timeout elapses, which becomes
			// SocketTimeoutException; connected stays false, so a later connect is not refused by
			// the check above.
			connected = socketChannel.connect(connectAddress, timeout);
			if (connected) {
				this.address = address;
				this.port = port;

				// If the Socket was not bound beforehand, the local address and port the channel
				// chose during connect are recorded.
				if (!getSocket().isBound()) {
					InetSocketAddress local = socketChannel.getLocalAddress();
					localAddress = local.getAddress();
					localport = local.getPort();
					isBound = true;
				}
			} else {
				throw new SocketTimeoutException("connect timed out");
			}

		}

	}

	@Override
	protected void socketBind(InetAddress address, int port) throws IOException {
		socketChannel.bind(new InetSocketAddress(address, port));
		InetSocketAddress local = socketChannel.getLocalAddress();
		// The port is read back, so binding to port 0 records the port the channel reports.
		localport = local.getPort();
		localAddress = local.getAddress();
		isBound = true;
	}

	@Override
	protected void socketListen(int count) throws IOException {
		socketChannel.listen(count);
	}

	@Override
	protected void socketAccept(SocketImpl impl) throws IOException {
		// Only a PlainSocketImpl can receive the accepted connection, because its channel is
		// written to directly.
		if (!(impl instanceof PlainSocketImpl)) {
			throw new IOException("incompatible SocketImpl: " + impl.getClass().getName());
		}

		PlainSocketImpl that = (PlainSocketImpl) impl;
		IStreamSocketChannel ssch = this.socketChannel.accept();

		// Register the allocated socket to the resource manager for GC
		ResourceManager rm = ResourceManager.getResourceManager();
		if (rm != null) {
			rm.resourceCreated(that);
		}

		// The accepted socket adopts the descriptor of the channel returned by accept, then gets
		// SO_REUSEADDR on and SO_TIMEOUT 0, meaning no read timeout.
		that.socketChannel.setNativeFD(ssch.getState().getNativeFD());
		that.setOption(SO_REUSEADDR, Boolean.TRUE);
		that.setOption(SO_TIMEOUT, 0);

		InetSocketAddress thatPeer = that.socketChannel.getPeerAddress();
		InetSocketAddress thatLocal = that.socketChannel.getLocalAddress();

		that.address = thatPeer.getAddress();
		that.port = thatPeer.getPort();

		that.localAddress = thatLocal.getAddress();
		that.localport = thatLocal.getPort();

		// Flags are set last, so the accepted socket reports itself created, connected and bound
		// only after its addresses are filled in.
		that.isCreated = true;
		that.connected = true;
		that.isBound = true;
	}

	@Override
	protected int socketAvailable() throws IOException {
		return socketChannel.available();
	}

	@Override
	protected void socketClose0(boolean useDeferredClose) throws IOException {

		// Close and unregister happen only while the channel state is valid, so a channel that is
		// already invalid is neither closed nor unregistered again.
		if (socketChannel.getState().isValid()) {
			socketChannel.close();

			// Unregister the socket from the resource manager
			ResourceManager rm = ResourceManager.getResourceManager();
			if (rm != null) {
				rm.resourceReclaimed(this);
			}
		}

	}

	@Override
	protected void socketSetOption(int cmd, boolean on, Object value) throws SocketException {

		switch (cmd) {
		case SO_TIMEOUT:
		case SO_RCVBUF:
		case SO_SNDBUF:
		case SO_REUSEADDR:
		case TCP_NODELAY:
		case SO_KEEPALIVE:
		case IP_TOS:
		case IP_MULTICAST_LOOP:
		case SO_BROADCAST:
			socketChannel.setOption(cmd, value);
			break;
		default:
			throw new SocketException("Unrecognized TCP option: " + cmd);
		}

	}

	@Override
	protected Object socketGetOption(int opt) throws SocketException {

		// SO_BINDADDR is answered from the channel's local address, and an IOException is wrapped
		// as the cause of a SocketException; other options must be in the list below.
		if (opt == SO_BINDADDR) {
			try {
				return socketChannel.getLocalAddress().getAddress();
			} catch (IOException ioe) {
				SocketException se = new SocketException();
				se.initCause(ioe);
				throw se;
			}
		}

		switch (opt) {
		case SO_TIMEOUT:
		case SO_RCVBUF:
		case SO_SNDBUF:
		case SO_REUSEADDR:
		case TCP_NODELAY:
		case SO_KEEPALIVE:
		case IP_TOS:
		case IP_MULTICAST_LOOP:
		case SO_BROADCAST:
			return socketChannel.getOption(opt);
		default:
			throw new SocketException("Unrecognized TCP option: " + opt);
		}

	}

	@Override
	protected int socketRead(byte[] b, int off, int len) throws IOException {
		// Reads and writes are refused with SocketException once the socket is closed or a close
		// is pending.
		if (isClosedOrPending()) {
			throw new SocketException("Socket closed");
		}

		return socketChannel.read(b, off, len);

	}

	@Override
	protected void socketWrite(byte[] b, int off, int len) throws IOException {
		if (isClosedOrPending()) {
			throw new SocketException("Socket closed");
		}

		socketChannel.write(b, off, len);
	}

	/**
	 * Returns -1 when the channel state cannot be read.
	 */
	public int getNativeFD() {
		try {
			return socketChannel.getState().getNativeFD();
		} catch (IOException e) {
			return -1;
		}
	}

}
