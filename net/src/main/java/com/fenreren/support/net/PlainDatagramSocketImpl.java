/*
 * Implements Java SE's datagram socket operations by delegating to an IDatagramSocketChannel that
 * each instance creates from a factory resolved once for the class. The constructor only obtains
 * the channel; datagramSocketCreate initializes it as a plain or multicast socket and registers
 * this object with the ResourceManager, and datagramSocketClose closes the channel and reports the
 * object reclaimed. Sends and receives lock on separate monitors, so a send and a receive can run
 * at the same time, while calls of the same kind run one after another. Channel IOExceptions are
 * rewrapped as SocketException where the overridden signature allows only that type.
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

/**
 * Default {@link PlainDatagramSocketImpl} implementation based on a {@link IDatagramSocketChannelFactory}.
 * 
 * @see IDatagramSocketChannelFactory
 */
public final class PlainDatagramSocketImpl extends AbstractPlainDatagramSocketImpl {
	
	/**
	 * Resolved once, when the class is initialized, through DependencyInjectionHelper; every
	 * instance draws its channel from it.
	 */
	private static IDatagramSocketChannelFactory SocketChannelFactory = (IDatagramSocketChannelFactory) DependencyInjectionHelper.getImplementation(IDatagramSocketChannelFactory.class);

	private IDatagramSocketChannel channel;
	private final Object RECEIVE_LOCK = new Object();
	private final Object SEND_LOCK = new Object();
	/**
	 * Set only by a successful bind0; until then getLocalPort reports 0.
	 */
	private boolean isBound = false;
	private final boolean isMulticast;

	/**
	 * isMulticast is kept for datagramSocketCreate, which passes it to the channel's
	 * initialization.
	 */
	public PlainDatagramSocketImpl(boolean isMulticast) throws IOException {
		this.isMulticast = isMulticast;
		this.channel = SocketChannelFactory.newDatagramSocketChannel();
	}

	/**
	 * Returns -1 once the socket is closed, 0 while it is unbound, and otherwise the port read
	 * back from the channel at bind time.
	 */
	protected int getLocalPort() {
		if (isClosed()) {
			return -1;
		}
		if (isBound) {
			return this.localPort;
		}
		return 0;
	}

	protected void send(DatagramPacket p) throws IOException {
		synchronized (SEND_LOCK) {
			InetAddress remote = p.getAddress();
			int port = p.getPort();

			if (remote == null) {
				throw new NullPointerException();
			}

			// Port 0 and negative ports are rejected before any data reaches the channel.
			if (port <= 0) {
				throw new SocketException("invalid port " + port);
			}
			// send data
			try {
				this.channel.send(p.getData(), p.getOffset(), p.getLength(), new InetSocketAddress(remote, port));
			} catch (InterruptedIOException ioe) {
				// Ignored
			}
		}
	}

	protected void bind0(int lport, InetAddress laddr) throws SocketException {
		try {
			channel.bind(new InetSocketAddress(laddr, lport));
			// The port is read back from the channel because lport may be 0, in which case the
			// channel chooses the actual port.
			this.localPort = channel.getLocalAddress().getPort();
			this.isBound = true;
		} catch (SocketException se) {
			throw se;
		} catch (IOException ioe) {
			// Any other IOException is wrapped with the original kept as its cause, because bind0
			// may only throw SocketException.
			SocketException se = new SocketException();
			se.initCause(ioe);
			throw se;
		}
	}

	protected void receive0(DatagramPacket p) throws IOException {
		synchronized (RECEIVE_LOCK) {
			if (isClosed()) {
				throw new SocketException("Socket is closed");
			}

			SocketAddress addr = null;
			// The channel fills this holder with the received byte count; it starts at -1.
			IntRef readLength = new IntRef(-1);
			boolean validPackage;
			do {
				validPackage = true;
				try {
					addr = channel.receive(p.getData(), p.getOffset(), p.getLength(), readLength);
				} catch (SocketTimeoutException ste) {
					// Propagate exception
					throw ste;
				} catch (InterruptedIOException iioe) {
					// Interrupted: receive again
					validPackage = false;
				}
			} while (!validPackage);

			// When the source address is null, the packet keeps its previous address and length.
			if (addr != null) {
				p.setSocketAddress(addr);
				p.setLength(readLength.getValue());
			}
		}
	}

	protected void datagramSocketCreate() throws SocketException {
		try {
			this.channel.initDatagramSocket(this.isMulticast);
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

	protected void datagramSocketClose() {
		try {
			// The channel is closed only while its state is valid. The ResourceManager is notified
			// whenever no IOException occurs.
			if (this.channel.getState().isValid()) {
				this.channel.close();
			}
			ResourceManager rm = ResourceManager.getResourceManager();
			if (rm != null) {
				rm.resourceReclaimed(this);
			}
		} catch (IOException ioe) {
			// nothing to do
		}
	}

	/**
	 * Only the listed options reach the channel; any other code throws without changing state.
	 */
	protected void socketSetOption(int opt, Object val) throws SocketException {
		switch (opt) {
		case SO_TIMEOUT:
		case SO_SNDBUF:
		case SO_RCVBUF:
		case SO_REUSEADDR:
		case SO_BROADCAST:
		case IP_MULTICAST_IF:
		case IP_MULTICAST_LOOP:
		case IP_MULTICAST_IF2:
		case IP_TOS:
			this.channel.setOption(opt, val);
			break;
		default:
			throw new SocketException("cannot set option " + opt);
		}
	}

	protected Object socketGetOption(int opt) throws SocketException {
		// SO_BINDADDR is answered from the channel's local address instead of getOption, and gives
		// null when no local address is known.
		if (opt == SO_BINDADDR) {
			try {
				InetSocketAddress local = this.channel.getLocalAddress();
				if (local == null) {
					return null;
				}
				return local.getAddress();
			} catch (SocketException se) {
				throw se;
			} catch (IOException ioe) {
				SocketException se = new SocketException();
				se.initCause(ioe);
				throw se;
			}
		}
		return this.channel.getOption(opt);
	}

	/**
	 * Declared on this class so that Java SE treats it as a current implementation and lets
	 * connect reach {@link #connect0}.
	 */
	protected int peekData(DatagramPacket p) throws IOException {
		throw new SocketException("peek not supported");
	}

	protected void connect0(InetAddress address, int port) throws SocketException {
		try {
			// A timeout of 0 is passed to the channel.
			this.channel.connect(new InetSocketAddress(address, port), 0);
		} catch (SocketTimeoutException e) {
			// No-op
		}
	}

	protected void disconnect0(int family) {
		// Synchronizes on this object rather than on the send or receive locks; a channel whose
		// state is no longer valid is left untouched.
		synchronized (this) {
			try {
				if (this.channel.getState().isValid()) {
					this.channel.disconnect();
				}
			} catch (IOException ioe) {
				// No-op
			}
		}
	}

	/**
	 * The TTL and multicast group calls go straight to the channel, with no state checks here.
	 */
	@SuppressWarnings("deprecation")
	protected void setTimeToLive(int ttl) throws IOException {
		this.channel.setTimeToLive(ttl);
	}

	@SuppressWarnings("deprecation")
	protected int getTimeToLive() throws IOException {
		return this.channel.getTimeToLive();
	}

	@SuppressWarnings("deprecation")
	protected void join(InetAddress inetaddr, java.net.NetworkInterface netIf) throws IOException {
		this.channel.join(inetaddr, netIf);
	}

	@SuppressWarnings("deprecation")
	protected void leave(InetAddress inetaddr, java.net.NetworkInterface netIf) throws IOException {
		this.channel.leave(inetaddr, netIf);
	}
}
