/*
 * Stand-in for the platform class library's AbstractPlainDatagramSocketImpl: maps Java SE's
 * DatagramSocketImpl onto the xxx0 hooks that the device's PlainDatagramSocketImpl implements.
 * Patched into java.base.
 */
package java.net;

import java.io.IOException;

/**
 * Base of the device's datagram socket implementation.
 */
public abstract class AbstractPlainDatagramSocketImpl extends DatagramSocketImpl {

	private volatile boolean closed;

	protected abstract void bind0(int lport, InetAddress laddr) throws SocketException;

	protected abstract void receive0(DatagramPacket p) throws IOException;

	protected abstract void datagramSocketCreate() throws SocketException;

	protected abstract void datagramSocketClose();

	protected abstract void socketSetOption(int opt, Object val) throws SocketException;

	protected abstract Object socketGetOption(int opt) throws SocketException;

	protected abstract void connect0(InetAddress address, int port) throws SocketException;

	protected abstract void disconnect0(int family);

	protected abstract void join(InetAddress inetaddr, NetworkInterface netIf) throws IOException;

	protected abstract void leave(InetAddress inetaddr, NetworkInterface netIf) throws IOException;

	/**
	 * @return true once closed
	 */
	protected boolean isClosed() {
		return this.closed;
	}

	/**
	 * Read by Java SE's datagram socket before it connects.
	 *
	 * @return false: connect always reaches the implementation
	 */
	boolean nativeConnectDisabled() {
		return false;
	}

	@Override
	protected void create() throws SocketException {
		datagramSocketCreate();
	}

	@Override
	protected void bind(int lport, InetAddress laddr) throws SocketException {
		bind0(lport, laddr);
	}

	@Override
	protected void connect(InetAddress address, int port) throws SocketException {
		connect0(address, port);
	}

	@Override
	protected void disconnect() {
		disconnect0(0);
	}

	@Override
	protected int peek(InetAddress i) throws IOException {
		// Java SE's implementation peeks at the next packet and returns its sender's port, but
		// this stub always throws.
		throw new SocketException("peek not supported");
	}

	@Override
	protected void receive(DatagramPacket p) throws IOException {
		receive0(p);
	}

	@Override
	@Deprecated
	protected void setTTL(byte ttl) throws IOException {
		setTimeToLive(ttl & 0xFF);
	}

	@Override
	@Deprecated
	protected byte getTTL() throws IOException {
		return (byte) getTimeToLive();
	}

	@Override
	protected void join(InetAddress inetaddr) throws IOException {
		join(inetaddr, null);
	}

	@Override
	protected void leave(InetAddress inetaddr) throws IOException {
		leave(inetaddr, null);
	}

	@Override
	protected void joinGroup(SocketAddress group, NetworkInterface netIf) throws IOException {
		// A group that is not an InetSocketAddress fails here with ClassCastException, where Java
		// SE throws IllegalArgumentException.
		join(((InetSocketAddress) group).getAddress(), netIf);
	}

	@Override
	protected void leaveGroup(SocketAddress group, NetworkInterface netIf) throws IOException {
		leave(((InetSocketAddress) group).getAddress(), netIf);
	}

	@Override
	protected void close() {
		this.closed = true;
		datagramSocketClose();
	}

	@Override
	public void setOption(int optID, Object value) throws SocketException {
		// There is no closed check here, unlike Java SE, which throws SocketException once the
		// socket is closed.
		socketSetOption(optID, value);
	}

	@Override
	public Object getOption(int optID) throws SocketException {
		return socketGetOption(optID);
	}
}
