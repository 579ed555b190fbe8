/*
 * Datagram socket implementation that forwards each AbstractPlainDatagramSocketImpl operation to
 * an IDatagramSocketChannel from the factory supplied by DependencyInjectionHelper. The
 * constructor creates one channel per instance, and datagramSocketCreate initialises it as a
 * non-stream socket. Creation and close register and unregister the instance with the
 * ResourceManager when one exists. Sends and receives are serialised through separate lock
 * objects, so one send and one receive can run at the same time. Where a signature allows only
 * SocketException, checked IOExceptions from the channel are wrapped as the cause of a new
 * SocketException.
 */
package com.fenreren.support.net;

import com.fenreren.support.DependencyInjectionHelper;
import com.fenreren.support.net.util.IntRef;

import ej.lang.ResourceManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.AbstractPlainDatagramSocketImpl;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public final class PlainDatagramSocketImpl extends AbstractPlainDatagramSocketImpl {

	/**
	 * Resolved once when the class loads; every instance gets its channel from this factory.
	 */
	private static IDatagramSocketChannelFactory SocketChannelFactory = (IDatagramSocketChannelFactory) DependencyInjectionHelper
																																				.getImplementation(IDatagramSocketChannelFactory.class);

	private IDatagramSocketChannel channel;

	static IDatagramSocketChannel newDatagramSocketChannel() throws IOException {
		return SocketChannelFactory.newDatagramSocketChannel();
	}

	private final Object RECEIVE_LOCK = new Object();
	private final Object SEND_LOCK = new Object();
	/**
	 * Set only after bind0 succeeds; until then getLocalPort reports 0.
	 */
	private boolean isBound = false;

	public PlainDatagramSocketImpl() throws IOException {
		channel = newDatagramSocketChannel();
	}

	/**
	 * Returns -1 once closed, the port recorded by bind0 after binding, and 0 otherwise.
	 */
	@Override
	protected int getLocalPort() {
		if (isClosed()) {
			return -1;
		}

		else if (isBound) {
			return localPort;
		} else {
			return 0;
		}
	}

	@Override
	protected void send(DatagramPacket p) throws IOException {
		synchronized (SEND_LOCK) {
			InetAddress remote = p.getAddress();
			int port = p.getPort();

			// A null address raises NullPointerException, and a port of 0 or below raises
			// SocketException, before anything reaches the channel.
			if (remote == null) {
				throw new NullPointerException();
			} else if (port <= 0) {
				throw new SocketException("invalid port " + port);
			}

			try {
				// An InterruptedIOException from the channel is caught and ignored, and send then
				// returns normally.
				channel.send(p.getData(), p.getOffset(), p.getLength(), new InetSocketAddress(remote, port));
			} catch (InterruptedIOException ioe) {
			}
		}
	}

	@Override
	protected void bind0(int lport, InetAddress laddr) throws SocketException {
		try {
			channel.bind(new InetSocketAddress(laddr, lport));
			// The port is read back from the channel, so a requested port of 0 is replaced by
			// whatever port the channel reports.
			localPort = channel.getLocalAddress().getPort();
			isBound = true;
		} catch (SocketException se) {
			throw se;
		} catch (IOException ioe) {
			SocketException se = new SocketException();
			se.initCause(ioe);
			throw se;
		}
	}

	@Override
	protected void receive0(DatagramPacket p) throws IOException {
		synchronized (RECEIVE_LOCK) {

			if (isClosed()) {
				throw new SocketException("Socket is closed");
			}

			SocketAddress addr = null;
			IntRef readLength = new IntRef(-1);
			// SocketTimeoutException is a subclass of InterruptedIOException and must be caught
			// first; it is rethrown, while other interruptions retry the receive.
			while (true) {
				try {
					addr = channel.receive(p.getData(), p.getOffset(), p.getBufLength(), readLength);
				} catch (SocketTimeoutException ste) {
					throw ste;
				} catch (InterruptedIOException iioe) {
					continue;
				}

				// If the channel returns a null address, the packet is left unchanged and the
				// method still returns.
				if (addr != null) {
					// attach metadata
					p.setSocketAddress(addr);

					// attach read length
					p.setReceivedLength(readLength.getValue());
				}
				return;
			}
		}
	}

	@Override
	protected void datagramSocketCreate() throws SocketException {
		try {
			channel.initSocket(false);

			// Register the allocated socket to the resource manager for GC
			ResourceManager rm = ResourceManager.getResourceManager();
			if (rm != null) {
				rm.resourceCreated(this);
			}

		} catch (SocketException se) {
			throw se;
		} catch (IOException ioe) {
			SocketException se = new SocketException();
			se.initCause(ioe);
			throw se;
		}
	}

	@Override
	protected void datagramSocketClose() {
		try {
			// Only a channel whose state is still valid is closed. If close throws, the
			// IOException is swallowed and the unregister step below is skipped.
			if (channel.getState().isValid()) {
				channel.close();
			}

			// Unregister the socket from the resource manager
			ResourceManager rm = ResourceManager.getResourceManager();
			if (rm != null) {
				rm.resourceReclaimed(this);
			}
		} catch (IOException ioe) {
		}
	}

	@Override
	protected void socketSetOption(int opt, Object val) throws SocketException {

		// Only these options reach the channel; any other option number raises SocketException.
		switch (opt) {
		case SO_TIMEOUT:
		case SO_RCVBUF:
		case SO_BROADCAST:
		case SO_REUSEADDR:
		case SO_SNDBUF:
		case IP_TOS:
		case IP_MULTICAST_LOOP:
			channel.setOption(opt, val);
			break;
		default:
			throw new SocketException("cannot set option " + opt);
		}
	}

	@Override
	protected Object socketGetOption(int opt) throws SocketException {
		// SO_BINDADDR is answered from the channel's local address, or null when it has none;
		// every other option goes to the channel unfiltered.
		if (opt == SO_BINDADDR) {
			try {
				InetSocketAddress local = channel.getLocalAddress();
				if (local == null) {
					return null;
				} else {
					return local.getAddress();
				}
			} catch (SocketException se) {
				throw se;
			} catch (IOException ioe) {
				SocketException se = new SocketException();
				se.initCause(ioe);
				throw se;
			}
		} else {
			return channel.getOption(opt);
		}
	}

	@Override
	protected void connect0(InetAddress address, int port) throws SocketException {

		try {
			// Passes a timeout of 0; a SocketTimeoutException is caught and ignored, so connect0
			// returns normally.
			channel.connect(new InetSocketAddress(address, port), 0);
		} catch (SocketTimeoutException e) {

		}

	}

	@Override
	protected void disconnect0(int family) {
		// Locks on the instance itself, not on either of the send or receive locks.
		synchronized (this) {
			try {
				if (channel.getState().isValid()) {
					channel.disconnect();
				}
			} catch (IOException ioe) {
			}
		}
	}

}
