/*
 * Adapts a ServerSocket to the shared descriptor and socket-option interface: it binds, reports
 * its local address and port, maps three CPNET option ids onto ServerSocket calls and hands out
 * accepted connections as plain Socket objects. Peer queries and byte-array options have no
 * meaning for a listening socket, so they return fixed values or throw.
 */
package com.fenreren.cldc.s3;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.ServerSocketChannel;

/**
 * File descriptor for {@link ServerSocket}.
 * 
 *
 */
public class NativeFileDescriptorServerSocket extends NativeFileDescriptor implements CommonSocketFeatures{
	
	private ServerSocket server;

	public NativeFileDescriptorServerSocket(ServerSocket server) {
		if (server == null) {
			throw new IllegalArgumentException("server must not be null");
		}
		this.server = server;
	}
	
	@Override
	public void bind(String hostname, int port) throws IOException {
		SocketAddress addr = new InetSocketAddress(hostname,port);
		server.bind(addr);
	}

	@Override
	public boolean connect(String hostname, int port, int timeout) throws SocketException {
		// A listening socket cannot connect, so every call throws.
		throw new SocketException("can only connect socket channel");
	}
	
	@Override
	public byte[] getLocalAddress() {
		try{
			// For a server socket this is the local bound address; the bytes are copied into a 4-
			// or 16-byte array by family, and an unbound socket's null address ends as a null
			// result through the caught NullPointerException.
			InetAddress inetAddress = server.getInetAddress();
			byte[] addr = inetAddress.getAddress();
			this.server.getLocalPort();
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
	public byte[] getPeerAddress() {
		// Fixed value because a listening socket has no peer; getPeerPort likewise answers 0.
		return null;
	}

	@Override
	public int getPeerPort() {
		return 0;
	}

	@Override
	public int getLocalPort() {
		return this.server.getLocalPort();
	}

	@Override
	public boolean isBound() {
		return this.server.isBound();
	}
	
	@Override
	public void setOption(int optID, int value) throws IOException {
		// Only SO_TIMEOUT, SO_RCVBUF and SO_REUSEADDR are applied; other ids are ignored, and
		// SO_REUSEADDR is turned on only by the value 1.
		switch (optID) {
		case CommonSocketFeatures.CPNET_SO_TIMEOUT:
			server.setSoTimeout(value);
			break;
		case CommonSocketFeatures.CPNET_SO_RCVBUF:
			server.setReceiveBufferSize(value);
			break;
		case CommonSocketFeatures.CPNET_SO_REUSEADDR:
			server.setReuseAddress(value == 1);
			break;
		}
	}
	
	@Override
	public int getOption(int optID) throws IOException {
		// Unknown ids read back as 0, and SO_REUSEADDR as 1 or 0.
		switch (optID) {
		case CommonSocketFeatures.CPNET_SO_TIMEOUT:
			return server.getSoTimeout();
		case CommonSocketFeatures.CPNET_SO_RCVBUF:
			return server.getReceiveBufferSize();
		case CommonSocketFeatures.CPNET_SO_REUSEADDR:
			return server.getReuseAddress() ? 1 : 0;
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

	@Override
	protected void initInputStream() throws IOException {
		// nothing to do
	}

	@Override
	protected void initOutputStream() throws IOException {
		// nothing to do
	}
	
	/**
	 * Blocks until a client connects, or throws SocketTimeoutException once a nonzero SO_TIMEOUT
	 * has passed.
	 */
	public Socket accept() throws IOException {
		return server.accept();
	}
	
	public ServerSocket getServerSocket() {
		return this.server;
	}

	@Override
	public void close() throws IOException{
		this.server.close();
	}

	@Override
	public void setBlocking(boolean block) throws IOException {
		// No channel exists unless the server socket came from a ServerSocketChannel; otherwise
		// nothing changes.
		ServerSocketChannel channel = server.getChannel();
		if (channel != null) {
			channel.configureBlocking(block);
		}		
	}
}
