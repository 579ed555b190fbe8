/*
 * Adapts a Socket to the shared descriptor interface, adding the stream I/O that the datagram and
 * server variants lack. The input and output streams are fetched from the socket the first time
 * the base class's read, write, available or flush needs them, and then stay cached in the
 * inherited fields. Options are translated by CPNET id to Socket setters and getters, with boolean
 * options as 1 or 0 and linger as a count of seconds where -1 means off.
 */
package com.fenreren.cldc.s3;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.SocketChannel;

/**
 * File descriptor for {@link Socket}.
 * 
 *
 */
public class NativeFileDescriptorSocket extends NativeFileDescriptor implements CommonSocketFeatures{
	
	private Socket socket;

	public NativeFileDescriptorSocket(Socket socket) {
		if (socket == null) {
			throw new IllegalArgumentException();
		}
		this.socket = socket;
	}

	@Override
	public void initInputStream() throws IOException {
		// Called by the base class only while inputStream is null, so the socket's stream is
		// fetched once per descriptor.
		inputStream = socket.getInputStream();
	}

	@Override
	public void initOutputStream() throws IOException {
		outputStream = socket.getOutputStream();
	}

	@Override
	public boolean connect(String hostname, int port, int timeout) throws SocketException {
		// A timeout of 0 waits without limit. Expiry is reported as false rather than as an
		// exception; every other IOException becomes a SocketException with the same message.
		SocketAddress addr = new InetSocketAddress(hostname,port);
		try {
			socket.connect(addr, timeout);
		} catch(SocketTimeoutException e) {
			return false;
		} catch (IOException e) {
			throw new SocketException(e.getMessage());
		}
		return true;
	}

	@Override
	public void close() throws IOException{
		// Closes the socket, which also closes any streams taken from it.
		socket.close();
	}

	@Override
	public void bind(String hostname, int port) throws IOException {
		SocketAddress addr = new InetSocketAddress(hostname,port);
		socket.bind(addr);
	}
	
	@Override
	public byte[] getLocalAddress() {
		try{
			// Copied into a 4- or 16-byte array by address family; a null address gives null
			// through the caught NullPointerException.
			InetAddress localAddress = this.socket.getLocalAddress();
			byte[] addr = localAddress.getAddress();
			if (localAddress instanceof Inet4Address){
				System.arraycopy(addr, 0, (addr = new byte[4]), 0, 4);
				return addr;
			}
			else if (localAddress instanceof Inet6Address) {
				System.arraycopy(addr, 0, (addr = new byte[16]), 0, 16);
				return addr;
			}
			return null;
		}catch(NullPointerException ex) {
			return null;
		}
	}

	@Override
	public byte[] getPeerAddress() {
		try{
			// Peer address bytes copied the same way; the result is null while the socket is not
			// connected.
			InetAddress inetAddress = this.socket.getInetAddress();
			byte[] addr = inetAddress.getAddress();
			if (inetAddress instanceof Inet4Address){
				System.arraycopy(addr, 0, (addr = new byte[4]), 0, 4);
				return addr;
			}
			else if (inetAddress instanceof Inet6Address) {
				System.arraycopy(addr, 0, (addr = new byte[16]), 0, 16);
				return addr;
			}
			return null;
		}catch(NullPointerException ex) {
			return null;
		}
	}

	@Override
	public int getPeerPort() {
		return socket.getPort();
	}

	@Override
	public int getLocalPort() {
		return socket.getLocalPort();
	}
	
	@Override
	public void setOption(int optID, int value) throws SocketException {
		// Ids outside the switch are ignored. Boolean options count only the value 1 as true.
		switch (optID) {
		case CommonSocketFeatures.CPNET_SO_TIMEOUT:
			socket.setSoTimeout(value);
			break;
		case CommonSocketFeatures.CPNET_SO_OOBINLINE:
			socket.setOOBInline(value == 1);
			break;
		case CommonSocketFeatures.CPNET_SO_LINGER:
			// -1 turns linger off; any other value turns it on with that many seconds, so 5
			// becomes setSoLinger(true, 5).
			socket.setSoLinger(value != -1, value);
			break;
		case CommonSocketFeatures.CPNET_SO_RCVBUF:
			socket.setReceiveBufferSize(value);
			break;
		case CommonSocketFeatures.CPNET_SO_SNDBUF:
			socket.setSendBufferSize(value);
			break;
		case CommonSocketFeatures.CPNET_SO_KEEPALIVE:
			socket.setKeepAlive(value == 1);
			break;
		case CommonSocketFeatures.CPNET_IP_TOS:
			socket.setTrafficClass(value);
			break;
		case CommonSocketFeatures.CPNET_TCP_NODELAY:
			socket.setTcpNoDelay(value == 1);
			break;
		case CommonSocketFeatures.CPNET_SO_REUSEADDR:
			socket.setReuseAddress(value == 1);
			break;
		}
	}
	
	@Override
	public int getOption(int optID) throws SocketException, IOException {
		switch (optID) {
		case CommonSocketFeatures.CPNET_SO_TIMEOUT:
			return socket.getSoTimeout();
		case CommonSocketFeatures.CPNET_SO_OOBINLINE:
			return socket.getOOBInline() ? 1 : 0;
		case CommonSocketFeatures.CPNET_SO_LINGER:
			// Reads -1 while linger is off, matching the -1 that setOption uses to turn it off.
			return socket.getSoLinger();
		case CommonSocketFeatures.CPNET_SO_RCVBUF:
			return socket.getReceiveBufferSize();
		case CommonSocketFeatures.CPNET_SO_SNDBUF:
			return socket.getSendBufferSize();
		case CommonSocketFeatures.CPNET_SO_KEEPALIVE:
			return socket.getKeepAlive() ? 1 : 0;
		case CommonSocketFeatures.CPNET_IP_TOS:
			return socket.getTrafficClass();
		case CommonSocketFeatures.CPNET_TCP_NODELAY:
			return socket.getTcpNoDelay() ? 1 : 0;
		case CommonSocketFeatures.CPNET_SO_REUSEADDR:
			return socket.getReuseAddress() ? 1 : 0;
		default:
			return 0;
		}
	}
	
	@Override
	public void setOption(int optID, byte[] value) throws IOException {
		throw new UnsupportedOperationException();	
	}
	
	@Override
	public byte[] getOptionBytes(int optID) throws IOException {
		throw new UnsupportedOperationException();	
	}

	public Socket getSocket() {
		return this.socket;
	}

	public void sendUrgentData(int data) throws IOException {
		this.socket.sendUrgentData(data);
	}
	
	public void shutdownOutput() throws IOException {
		this.socket.shutdownOutput();
	}

	public void shutdownInput() throws IOException {
		this.socket.shutdownInput();
	}

	@Override
	public boolean isBound() {
		return this.socket.isBound();
	}

	@Override
	public void setBlocking(boolean block) throws IOException {
		// Only a socket opened through a SocketChannel has a channel; otherwise the call changes
		// nothing.
		SocketChannel channel = socket.getChannel();
		if (channel != null) {
			channel.configureBlocking(block);
		}
	}
	
	@Override
	public int read() throws IOException {
		// Routed through the base class, which fetches the socket's stream on first use.
		return super.read();
	}

	@Override
	public int read(byte[] buf, int offset, int length) throws IOException {
		return super.read(buf, offset, length);
	}

	@Override
	public void write(int b) throws IOException {
		super.write(b);
	}

	@Override
	public void write(byte[] buf, int offset, int length) throws IOException {
		super.write(buf, offset, length);
	}
}
