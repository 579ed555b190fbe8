/*
 * Sends and receives datagrams, joins or leaves multicast groups and reads or sets the TTL on the
 * native descriptor held by the inherited state. Payloads and addresses go to the natives through
 * immortal buffers reserved from NetworkResources, and those buffers are released in finally
 * blocks. Each native call is made first with its last argument false, then repeated with it true
 * for as long as it returns J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT. Calls read the descriptor
 * through nfd.getNativeFD, which throws IOException until a descriptor has been set, so
 * initDatagramSocket comes before the other operations.
 */
package com.fenreren.support.net;

import com.fenreren.errors.NetErrors;
import com.fenreren.support.net.natives.DatagramSocketChannelNatives;
import com.fenreren.support.net.util.IntRef;

import ej.bon.Immortals;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * Implementation of a generic DatagramSocket. It manages the common behavior of UDP
 * and multicast datagram sockets.
 */
public class DatagramSocketChannel extends SocketChannel implements IDatagramSocketChannel {

	public DatagramSocketChannel() throws IOException {
		super();
		// Marking the kind as datagram lets receive pass its mode check, and makes the inherited
		// close shut the socket down before closing it.
		kind = Kind.SOCK_DGRAM;
	}

	public int send(byte[] data, int offset, int length, InetSocketAddress dst) throws IOException {
		// Check address argument
		InetAddress addr = dst.getAddress();
		if (addr == null) {
			throw new NullPointerException();
		}
		byte[] srcImmortal = null;
		int srcImmortalOffset = 0;
		// A caller array that is already immortal goes to the native side as is, at the caller's
		// offset. Any other array is copied into a reserved IO buffer at offset 0.
		boolean isImmortalData = Immortals.isImmortal(data);
		if(isImmortalData) {
			srcImmortal = data;
			srcImmortalOffset = offset;
		} else {
			srcImmortal = NetworkResources.reserveIOResource();
		}
		
		// The length is capped at the length of the buffer in use. With a 1024-byte reserved
		// buffer, a 3000-byte request sends only the first 1024 bytes.
		int sendBytesLength = Math.min(length, srcImmortal.length);
		if(isImmortalData == false) {
			System.arraycopy(data, offset, srcImmortal, srcImmortalOffset, sendBytesLength);
		}
		byte [] hostAddr = addr.getAddress();
		int hostAddrOffset = 0;
		int addrLength = hostAddr.length;
		// The address buffer is reserved before the try block. The finally block still releases it
		// when the address type check below throws.
		byte[] addrImmortal = NetworkResources.reserveIPAddressResource();
		int addrImmortalOffset = 0;
		System.arraycopy(hostAddr, hostAddrOffset, addrImmortal, addrImmortalOffset, addrLength);

		try {
			int ret = 0;
			if (addr instanceof Inet4Address || addr instanceof Inet6Address) {
				int fd = nfd.getNativeFD();
				int dstPort = dst.getPort();
				ret = DatagramSocketChannelNatives.send(fd, 
						srcImmortal, srcImmortalOffset, sendBytesLength,
						addrImmortal, addrImmortalOffset, addrLength,
						dstPort, false);
				// A blocked result means the native call has not finished, so the same arguments
				// are passed again until a real result or an error comes back.
				while (ret == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
					ret = DatagramSocketChannelNatives.send(fd, 
							srcImmortal, srcImmortalOffset, sendBytesLength,
							addrImmortal, addrImmortalOffset, addrLength,
							dstPort, true);
				}
			} else {
				throw new SocketException("Unsupported Internet address");
			}
			// A negative ret becomes an exception. Otherwise ret is the count the native reported
			// as sent.
			checkError(ret);
			return ret;
		}
		finally {
			if(isImmortalData == false) {
				NetworkResources.releaseIOResource(srcImmortal);
			}
			NetworkResources.releaseIPAddressResource(addrImmortal);
		}
	}
	
	public SocketAddress receive(byte[] data, int offset, int length, IntRef readLength) throws IOException {
		// Check mode before attempting to read
		if (kind != Kind.SOCK_DGRAM) {
			throw new SocketException("not a datagram socket");
		}
		// Use the caller's buffer if it is immortal, otherwise reserve one
		byte[] dstImmortal = null;
		int dstImmortalOffset = 0;
		// The same choice as in send: an immortal caller array is filled in place, otherwise a
		// reserved buffer receives the data and it is copied back afterwards.
		boolean isImmortalData = Immortals.isImmortal(data);
		if(isImmortalData) {
			dstImmortal = data;
			dstImmortalOffset = offset;
		} else {
			dstImmortal = NetworkResources.reserveIOResource();
		}
		
		// Allocate immortal address
		byte [] hostPort = NetworkResources.reserveIPAddressResource();

		try {
			int fd = nfd.getNativeFD();
			int dstLength = Math.min(length, dstImmortal.length);
			// Call native receive method
			int hostlen = 0;
			int receiveLength = 0;
			{		
				long ret = DatagramSocketChannelNatives.receive(fd, 
						dstImmortal, dstImmortalOffset, dstLength,
						hostPort, 0, hostPort.length,
						false);
				while(ret == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
					ret = DatagramSocketChannelNatives.receive(fd, 
							dstImmortal, dstImmortalOffset, dstLength,
							hostPort, 0, hostPort.length,
							true);
				}
				// Low 32 bits: sender address length (or error), high 32 bits: received length
				hostlen = (int) (ret & 0xffffffffL);
				// One long carries both results. For ret 0x0000020000000004, hostlen is 4 (an IPv4
				// sender) and receiveLength is 512.
				receiveLength = (int) ((ret >> 32) & 0xffffffffL);
			}
			// An error code sits in the low 32 bits and keeps its sign once cast. For example, ret
			// -15 gives hostlen -15, so the exception is thrown before readLength or the caller's
			// buffer is touched.
			checkError(hostlen);
			// Update read length
			readLength.setValue(receiveLength);
			// Copy received data back to the caller's buffer
			if(isImmortalData == false) {
				// Only the bytes actually received are copied back, starting at the caller's
				// offset.
				System.arraycopy(dstImmortal, dstImmortalOffset, data, offset, receiveLength);
			}
			// Return senders address (or null if none)
			if (hostlen == 0) {
				// A zero-length sender address means the native side gave no source. readLength is
				// still set and the data is still copied.
				return null;
			} else {
				byte [] addr = new byte[hostlen];
				int addrLength = addr.length;
				System.arraycopy(hostPort, 0, addr, 0, addrLength);
				// The port follows the address bytes with its low byte first. For example, the
				// bytes 0x90 and 0x1F give 0x1F90, which is port 8080.
				int port = (hostPort[addrLength] & 0xff) + ((hostPort[addrLength+1] & 0xff) << 8);
				InetAddress inetAddress;
				// The address length picks the family: 4 bytes for IPv4, 16 for IPv6. Any other
				// length throws.
				if (hostlen == 4) {
					inetAddress = Inet4Address.getByAddress(addr);
				} else if (hostlen == 16) {
					inetAddress = Inet6Address.getByAddress(addr);
				} else {
					throw new SocketException("host address received with invalid length: "+hostlen);
				}
				return new InetSocketAddress(inetAddress, port);
			}
		}
		finally {
			if(isImmortalData == false) {
				NetworkResources.releaseIOResource(dstImmortal);
			}
			NetworkResources.releaseIPAddressResource(hostPort);
		}
	}
	
	/** 
	 * disconnect from host 
	 * @throws IOException
	 * @see DatagramSocketChannelNatives#disconnect(int, boolean)
	 */
	public void disconnect() throws IOException {
		// The native result goes through checkError, so failures surface as IOException
		// subclasses, not as raw codes.
		int err = DatagramSocketChannelNatives.disconnect(nfd.getNativeFD(), false);
		while (err == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			err = DatagramSocketChannelNatives.disconnect(nfd.getNativeFD(), true);
		}
		checkError(err);
	}

	/**
	 * A multicast request opens the socket through initMulticastSocket. Otherwise
	 * initSocket(false) opens a plain datagram socket.
	 */
	public void initDatagramSocket(boolean isMulticast) throws IOException {
		if (isMulticast) {
			initMulticastSocket();
		} else {
			initSocket(false);
		}
	}

	public int getTimeToLive() throws IOException {
		int ttl = DatagramSocketChannelNatives.getTimeToLive(nfd.getNativeFD(), false);
		while (ttl == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			ttl = DatagramSocketChannelNatives.getTimeToLive(nfd.getNativeFD(), true);
		}
		// Any non-negative result is the TTL itself and is returned unchanged.
		checkError(ttl);
		return ttl;
	}

	public void setTimeToLive(int ttl) throws IOException {
		int err = DatagramSocketChannelNatives.setTimeToLive(nfd.getNativeFD(), ttl, false);
		while (err == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			err = DatagramSocketChannelNatives.setTimeToLive(nfd.getNativeFD(), ttl, true);
		}
		checkError(err);
	}

	public void join(InetAddress group, NetworkInterface netIf) throws IOException {
		joinOrLeave(true, group, netIf);
	}

	public void leave(InetAddress group, NetworkInterface netIf) throws IOException {
		joinOrLeave(false, group, netIf);
	}

	/**
	 * The interface is passed as one of its addresses; an empty address means the default
	 * interface.
	 */
	private void joinOrLeave(boolean join, InetAddress group, NetworkInterface netIf) throws IOException {
		byte[] groupAddr = group.getAddress();
		// An empty array is passed with length 0 when no interface is given.
		byte[] ifAddr = new byte[0];
		if (netIf != null) {
			// This throws SocketException when the interface has no address at all.
			ifAddr = interfaceAddress(netIf);
		}
		byte[] groupImmortal = NetworkResources.reserveIPAddressResource();
		byte[] ifImmortal = NetworkResources.reserveIPAddressResource();
		try {
			System.arraycopy(groupAddr, 0, groupImmortal, 0, groupAddr.length);
			System.arraycopy(ifAddr, 0, ifImmortal, 0, ifAddr.length);
			int fd = nfd.getNativeFD();
			// The group and the interface are each sent as buffer, offset and length, and the same
			// join flag selects joining or leaving.
			int err = DatagramSocketChannelNatives.joinOrLeave(fd, join, groupImmortal, 0, groupAddr.length, ifImmortal, 0, ifAddr.length, false);
			while (err == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				err = DatagramSocketChannelNatives.joinOrLeave(fd, join, groupImmortal, 0, groupAddr.length, ifImmortal, 0, ifAddr.length, true);
			}
			checkError(err);
		} finally {
			NetworkResources.releaseIPAddressResource(groupImmortal);
			NetworkResources.releaseIPAddressResource(ifImmortal);
		}
	}
}
