/*
 * Turns the native socket descriptor held in the inherited nfd into Java results and exceptions
 * through the SocketChannelNatives calls. Each native call follows one pattern: a first call with
 * silent false, repeated calls with silent true while the result equals
 * NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT, then negative codes mapped to exceptions
 * carrying the NetErrors message for that code. Address bytes cross the native boundary only
 * through a buffer reserved from NetworkResources, and a finally block releases it even when a
 * call throws. Each init method refuses to run when nfd is already valid and stores the new
 * descriptor through setNativeFD only after a non-negative result.
 */
package com.fenreren.support.net;

import com.fenreren.errors.NetErrors;
import com.fenreren.support.net.natives.SocketChannelNatives;

import ej.error.Message;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class SocketChannel extends Channel implements ISocketChannel {

	public SocketChannel() throws IOException {
		super();
	}

	/**
	 * Wraps an existing native descriptor; accept in StreamSocketChannel builds its result this
	 * way.
	 */
	public SocketChannel(int new_fd) throws IOException {
		super(new_fd);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean connect(InetSocketAddress saddr, int timeout) throws SocketException, SocketTimeoutException {
		// The raw address bytes (4 for IPv4, 16 for IPv6) are copied into the reserved buffer
		// because the native reads from that buffer by offset and length. The method returns true
		// only when the native result is exactly 1, so a non-negative result other than 1 returns
		// false.
		InetAddress addr = saddr.getAddress();
		int fd;
		try {
			fd = nfd.getNativeFD();
			/*
			 * nfd->native_fd >= 0 => nfd.isValid() => nfd.getNativeFD() worked.
			 */
		} catch (IOException ioe) {
			// getNativeFD reports failure as IOException, and it is rethrown as SocketException to
			// fit the declared throws clause.
			throw new SocketException(ioe.getMessage());
		}
		boolean ret = false;
		byte[] hostAddr = addr.getAddress();
		int len = hostAddr.length;
		int result = 0;
		final byte[] immortal = NetworkResources.reserveIPAddressResource();
		try {
			System.arraycopy(hostAddr, 0, immortal, 0, len);
			// Only Inet4Address and Inet6Address are passed on; any other InetAddress subclass
			// throws, and the finally block still releases the buffer.
			if (addr instanceof Inet4Address || addr instanceof Inet6Address) {
				// -22: the native call asks to be retried
				result = SocketChannelNatives.connect(fd, immortal, 0, len, saddr.getPort(), timeout, false);
				while (result == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
					result = SocketChannelNatives.connect(fd, immortal, 0, len, saddr.getPort(), timeout, true);
				}
				if (result < 0) {
					switch (result) {
					// J_ETIMEDOUT becomes SocketTimeoutException, J_NET_NATIVE_NOT_IMPLEMENTED
					// becomes an unchecked RuntimeException, and every other negative code becomes
					// a SocketException with its NetErrors message.
					case NetErrors.J_ETIMEDOUT:
						throw new SocketTimeoutException();
					case NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED:
						throw new RuntimeException("Not Implemented Yet");
					default:
						throw new SocketException(Message.at(NetErrors.getInstance(), result));
					}
				}
				ret = result == 1;
			} else {
				throw new SocketException("Unsupported Internet address");
			}
		} finally {
			NetworkResources.releaseIPAddressResource(immortal);
		}
		return ret;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InetSocketAddress getLocalAddress() throws IOException {
		// An invalid descriptor yields null rather than an exception, so callers must handle null.
		if (!nfd.isValid()) {
			return null;
		}

		InetSocketAddress ret = null;
		int port = -22;
		int namelen = -22;
		byte[] addr = null;

		/*
		 * nfd->native_fd >= 0 => nfd.isValid() => nfd.getNativeFD() worked.
		 */
		int native_fd = nfd.getNativeFD();
		byte[] immortal = NetworkResources.reserveIPAddressResource();
		try {
			// The native writes the address into the reserved buffer and returns its length. The
			// bytes are copied into a fresh array before the finally block, because the buffer
			// goes back to the pool.
			namelen = SocketChannelNatives.getLocalAddress(native_fd, immortal, 0, immortal.length, false);
			while (namelen == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				namelen = SocketChannelNatives.getLocalAddress(native_fd, immortal, 0, immortal.length, true);
			}
			if (namelen > 0) {
				addr = new byte[namelen];
				System.arraycopy(immortal, 0, addr, 0, namelen);
			}
		} finally {
			NetworkResources.releaseIPAddressResource(immortal);
		}

		// The port is queried after the buffer is released. A port of -1 is reported as "Socket
		// Not Bound", and other negative ports use their NetErrors message.
		port = SocketChannelNatives.getLocalPort(native_fd, false);
		while (port == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			port = SocketChannelNatives.getLocalPort(native_fd, true);
		}

		if (port < 0) {
			switch (port) {
			case -1:
				throw new SocketException("Socket Not Bound");
			default:
				throw new SocketException(Message.at(NetErrors.getInstance(), port));
			}
		}

		// The port check runs before this switch, so a port error wins when both calls fail. The
		// length picks the address type: 4 gives IPv4, 16 gives IPv6, 0 means not bound, a
		// negative value is an error code, and any other positive length is rejected. For example,
		// namelen 16 copies 16 bytes and builds an Inet6Address.
		switch (namelen) {
		case 0:
			throw new SocketException("Socket Not Bound");
		case 4:
			ret = new InetSocketAddress(Inet4Address.getByAddress(addr), port);
			break;
		case 16:
			ret = new InetSocketAddress(Inet6Address.getByAddress(addr), port);
			break;
		default:
			if (namelen < 0) {
				throw new SocketException(Message.at(NetErrors.getInstance(), namelen));
			}
			throw new SocketException("Invalid Address Length");
		}

		return ret;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InetSocketAddress getPeerAddress() throws IOException {
		// Mirrors getLocalAddress, except that every negative port goes through NetErrors and a
		// zero length reports "Socket Not Connected".
		if (!nfd.isValid()) {
			return null;
		}
		InetSocketAddress ret = null;
		int port = -22;

		int namelen = -22;
		byte[] addr = null;

		/*
		 * nfd->native_fd >= 0 => nfd.isValid() => nfd.getNativeFD() worked.
		 */
		int native_fd = nfd.getNativeFD();
		byte[] immortal = NetworkResources.reserveIPAddressResource();
		try {
			namelen = SocketChannelNatives.getPeerAddress(native_fd, immortal, 0, immortal.length, false);
			while (namelen == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				namelen = SocketChannelNatives.getPeerAddress(native_fd, immortal, 0, immortal.length, true);
			}
			if (namelen > 0) {
				addr = new byte[namelen];
				System.arraycopy(immortal, 0, addr, 0, namelen);
			}
		} finally {
			NetworkResources.releaseIPAddressResource(immortal);
		}

		port = SocketChannelNatives.getPeerPort(native_fd, false);
		while (port == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			port = SocketChannelNatives.getPeerPort(native_fd, true);
		}

		if (port < 0) {
			throw new SocketException(Message.at(NetErrors.getInstance(), port));
		}

		switch (namelen) {
		case 0:
			throw new SocketException("Socket Not Connected");
		case 4:
			ret = new InetSocketAddress(Inet4Address.getByAddress(addr), port);
			break;
		case 16:
			ret = new InetSocketAddress(Inet6Address.getByAddress(addr), port);
			break;
		default:
			if (namelen < 0) {
				throw new SocketException(Message.at(NetErrors.getInstance(), namelen));
			}
			throw new SocketException("Invalid Address Length");

		}

		return ret;
	}

	@Override
	protected void checkSockConnection(boolean onlyOnClose) throws SocketException {
		// A closed descriptor always throws, whatever onlyOnClose is.
		if (nfd.isClosed()) {
			throw new SocketException("Socket closed");
		}
		if (!onlyOnClose) {
			InetSocketAddress peer = null;
			try {
				// Any IOException from the peer lookup is swallowed. The throw sits in finally, so
				// a null peer (invalid descriptor or failed lookup) always ends as "Connection
				// reset".
				peer = getPeerAddress();
			} catch (IOException e) {
				// OK not connected.
			} finally {
				if (peer == null) {
					throw new SocketException("Connection reset");
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initSocket(boolean stream) throws IOException {
		// A second init on a valid descriptor throws instead of replacing it.
		if (nfd.isValid()) {
			throw new IOException("native FD already initialized");
		}
		// 0: stream, 2: datagram
		kind = stream ? Kind.SOCK_STREAM : Kind.SOCK_DGRAM;
		int fd;
		fd = SocketChannelNatives.socket(stream, false);
		while (fd == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			fd = SocketChannelNatives.socket(stream, true);
		}

		if (fd < 0) {
			throw new IOException(Message.at(NetErrors.getInstance(), fd));
		}

		// The descriptor is stored only after a non-negative result, so a failed creation leaves
		// nfd untouched.
		setNativeFD(fd);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initMulticastSocket() throws IOException {
		if (nfd.isValid()) {
			throw new IOException("native FD already initialized");
		}
		// Multicast sockets always get the datagram kind.
		kind = Kind.SOCK_DGRAM;
		int fd = SocketChannelNatives.multicastSocket(false);
		while (fd == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			fd = SocketChannelNatives.multicastSocket(true);
		}
		if (fd < 0) {
			throw new IOException(Message.at(NetErrors.getInstance(), fd));
		}

		setNativeFD(fd);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initServerSocket() throws IOException {
		if (nfd.isValid()) {
			throw new IOException("native FD already initialized");
		}
		// Unlike the other init methods, this one does not set kind, and a creation failure raises
		// SocketException instead of IOException.
		int fd;
		fd = SocketChannelNatives.serverSocket(false);
		while (fd == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			fd = SocketChannelNatives.serverSocket(true);
		}
		if (fd < 0) {
			throw new SocketException(Message.at(NetErrors.getInstance(), fd));
		}

		setNativeFD(fd);
	}
}
