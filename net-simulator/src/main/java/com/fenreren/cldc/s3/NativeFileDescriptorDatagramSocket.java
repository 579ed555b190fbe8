/*
 * Adapts a DatagramSocket to the shared descriptor and socket-option interface, so callers can
 * bind, connect, set options by CPNET id and move packets through send and receive. Option ids are
 * mapped in switch statements onto the matching DatagramSocket or MulticastSocket calls, with
 * boolean options carried as the ints 1 and 0. Multicast options, time to live and group
 * membership cast the wrapped socket to MulticastSocket, so they throw ClassCastException unless
 * the instance given to the constructor is one.
 */
package com.fenreren.cldc.s3;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.DatagramChannel;

/**
 * File descriptor for {@link DatagramSocket}.
 * 
 *
 */
public class NativeFileDescriptorDatagramSocket extends NativeFileDescriptor implements CommonSocketFeatures {

	/**
	 * The one socket every method acts on; it is never null because the constructor rejects null.
	 */
	private final DatagramSocket datagramSocket;

	public NativeFileDescriptorDatagramSocket(DatagramSocket datagramSocket) {
		if (datagramSocket == null) {
			throw new IllegalArgumentException();
		}
		this.datagramSocket = datagramSocket;
	}

	/**
	 * No stream is created, so inputStream and outputStream stay null; datagrams travel through
	 * send and receive instead of the inherited read and write.
	 */
	@Override
	protected void initInputStream() throws IOException {}

	@Override
	protected void initOutputStream() throws IOException {}

	/**
	 * The timeout argument is unused here; any IOException from the socket is rethrown as a
	 * SocketException carrying the same message.
	 */
	@Override
	public boolean connect(String hostname, int port, int timeout) throws SocketException {
		SocketAddress addr = new InetSocketAddress(hostname,port); 
		try {
			this.datagramSocket.connect(addr);
			return true;
		} catch (IOException e) {
			throw new SocketException(e.getMessage());
		}
	}
	
	/**
	 * Returns true when the socket reports that it is no longer connected after the call.
	 */
	public boolean disconnect() {
		this.datagramSocket.disconnect();
		return !this.datagramSocket.isConnected();
	}

	@Override
	public void bind(String hostname, int port) throws IOException {
		// A port outside 0 to 65535 makes the InetSocketAddress constructor throw
		// IllegalArgumentException before bind runs.
		SocketAddress addr = new InetSocketAddress(hostname,port);
		this.datagramSocket.bind(addr);
	}

	@Override
	public byte[] getLocalAddress() {
		try{
			// The bytes are copied into a fresh array sized by address family, 4 for IPv4 and 16
			// for IPv6; any other InetAddress type gives null, and a null address from the socket
			// raises a NullPointerException here that is turned into a null result.
			InetAddress localAddress = this.datagramSocket.getLocalAddress();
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
			// Same copy as getLocalAddress, but for the connected peer; an unconnected socket
			// gives a null address and so a null result.
			InetAddress inetAddress = this.datagramSocket.getInetAddress();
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
		return this.datagramSocket.getPort();
	}

	@Override
	public int getLocalPort() {
		return this.datagramSocket.getLocalPort();
	}

	public void send(DatagramPacket p) throws IOException {
		this.datagramSocket.send(p);
	}
	
	public void receive(DatagramPacket p) throws IOException {
		this.datagramSocket.receive(p);
	}

	@Override
	public void setOption(int optID, int value) throws IOException {
		// Ids not listed in the switch are ignored without error. Boolean options treat only 1 as
		// true, so a value of 2 turns SO_BROADCAST off.
		switch (optID) {
		case CommonSocketFeatures.CPNET_SO_TIMEOUT:
			this.datagramSocket.setSoTimeout(value);
			break;
		case CommonSocketFeatures.CPNET_IP_TTL:
			((MulticastSocket) this.datagramSocket).setTimeToLive(value);
			break;
		case CPNET_IP_MULTICAST_LOOP:
			((MulticastSocket) this.datagramSocket).setLoopbackMode(value != 1);
			break;
		case CommonSocketFeatures.CPNET_IP_TOS:
			this.datagramSocket.setTrafficClass(value);
			break;
		case CommonSocketFeatures.CPNET_SO_BROADCAST:
			this.datagramSocket.setBroadcast(value == 1);
			break;
		case CommonSocketFeatures.CPNET_SO_REUSEADDR:
			this.datagramSocket.setReuseAddress(value == 1);
			break;
		case CommonSocketFeatures.CPNET_SO_SNDBUF:
			this.datagramSocket.setSendBufferSize(value);
			break;
		case CommonSocketFeatures.CPNET_SO_RCVBUF:
			this.datagramSocket.setReceiveBufferSize(value);
			break;
		}
	}
	
	@Override
	public int getOption(int optID) throws SocketException, IOException {
		// Reverse of setOption, returning booleans as 1 or 0 and any unknown id as 0.
		switch (optID) {
		case CommonSocketFeatures.CPNET_SO_TIMEOUT:
			return this.datagramSocket.getSoTimeout();
		case CommonSocketFeatures.CPNET_IP_TTL:
			return ((MulticastSocket) this.datagramSocket).getTimeToLive();
		case CPNET_IP_MULTICAST_LOOP:
			// Inverted to match setOption, so loopback disabled reads back as 0.
			return ((MulticastSocket) this.datagramSocket).getLoopbackMode() ? 0 : 1;
		case CommonSocketFeatures.CPNET_IP_TOS:
			return this.datagramSocket.getTrafficClass();
		case CommonSocketFeatures.CPNET_SO_BROADCAST:
			return this.datagramSocket.getBroadcast() ? 1 : 0;
		case CommonSocketFeatures.CPNET_SO_REUSEADDR:
			return this.datagramSocket.getReuseAddress() ? 1 : 0;
		case CommonSocketFeatures.CPNET_SO_SNDBUF:
			return this.datagramSocket.getSendBufferSize();
		case CommonSocketFeatures.CPNET_SO_RCVBUF:
			return this.datagramSocket.getReceiveBufferSize();
		default:
			return 0;
		}
	}
	
	@Override
	public void setOption(int optID, byte[] value) throws IOException {
		// The address is built before the option id is checked, so a value whose length is neither
		// 4 nor 16 fails with UnknownHostException even for an unsupported id.
		InetAddress inetAddr = InetAddress.getByAddress(value);
		switch(optID) {
			case CommonSocketFeatures.CPNET_IP_MULTICAST_IF2:
				// IF2 selects the network interface that owns the given address, while IF sets the
				// outgoing interface by the address directly.
				NetworkInterface ni = NetworkInterface.getByInetAddress(inetAddr);
				((MulticastSocket) this.datagramSocket).setNetworkInterface(ni);
				break; 
			case CommonSocketFeatures.CPNET_IP_MULTICAST_IF:
				((MulticastSocket) this.datagramSocket).setInterface(inetAddr);
				break; 
			default:
				throw new UnsupportedOperationException("Unsupported option:"+optID);	
		}
	}
	
	@Override
	public byte[] getOptionBytes(int optID) throws IOException {
		// Retrieve multicast information.
		switch(optID) {
		case CommonSocketFeatures.CPNET_IP_MULTICAST_IF2:
		case CommonSocketFeatures.CPNET_IP_MULTICAST_IF:
			// Both ids answer with the raw bytes of the current multicast interface address.
			return ((MulticastSocket) this.datagramSocket).getInterface().getAddress();
		default:
			throw new UnsupportedOperationException("Unsupported option:"+optID);	
		}
	}
	
	public void setTimeToLive(int ttl) throws IOException {
		((MulticastSocket) this.datagramSocket).setTimeToLive(ttl);
	}

	public int getTimeToLive() throws IOException {
		return ((MulticastSocket) this.datagramSocket).getTimeToLive();
	}

	public void setMulticastInterface(InetAddress inf) throws SocketException {
		((MulticastSocket) this.datagramSocket).setInterface(inf);
	}
	
	public InetAddress getMulticastInterface() throws SocketException {
		return ((MulticastSocket) this.datagramSocket).getInterface();
	}

	public void joinGroup(SocketAddress mcastaddr, NetworkInterface netif) throws IOException {
		((MulticastSocket) this.datagramSocket).joinGroup(mcastaddr, netif);
	}
	
	public void leaveGroup(SocketAddress mcastaddr, NetworkInterface netif) throws IOException {
		((MulticastSocket) this.datagramSocket).leaveGroup(mcastaddr, netif);
	}

	@Override
	public boolean isBound() {
		return this.datagramSocket.isBound();
	}

	/**
	 * Closes the socket itself rather than the base-class streams, which this class never opens.
	 */
	@Override
	public void close() throws IOException{
		this.datagramSocket.close();
	}

	@Override
	public void setBlocking(boolean block) throws IOException {
		// Only a socket created from a DatagramChannel has a channel; for any other socket the
		// blocking mode is left unchanged.
		DatagramChannel channel = this.datagramSocket.getChannel();
		if (channel != null) {
			channel.configureBlocking(block);
		}
	}
}
