/*
 * Exercises UDP over loopback through DatagramSocket and MulticastSocket: plain send and receive,
 * connect and disconnect, filtering by a connected peer, and multicast join, send, receive and
 * leave on the loopback interface.
 */
package com.fenreren.support.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.Test;

/**
 * UDP and multicast through java.net.DatagramSocket and MulticastSocket.
 */
public class DatagramTest {

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	@Test
	public void sendAndReceive() throws Exception {
		// Port 0 lets each socket take a free ephemeral port, read back later with getLocalPort.
		try (DatagramSocket a = new DatagramSocket(0, LOOPBACK); DatagramSocket b = new DatagramSocket(0, LOOPBACK)) {
			// The timeout turns a lost datagram into a test failure rather than a hang.
			b.setSoTimeout(5000);
			a.send(new DatagramPacket(new byte[] { 7, 8, 9 }, 3, LOOPBACK, b.getLocalPort()));
			DatagramPacket received = new DatagramPacket(new byte[16], 16);
			b.receive(received);
			assertArrayEquals(new byte[] { 7, 8, 9 }, Arrays.copyOf(received.getData(), received.getLength()));
			// The sender's bound address and port appear as the source of the received packet.
			assertEquals(new InetSocketAddress(LOOPBACK, a.getLocalPort()), received.getSocketAddress());

			// A connected socket sends to its peer without an address in the packet.
			a.connect(LOOPBACK, b.getLocalPort());
			a.send(new DatagramPacket(new byte[] { 1 }, 1));
			b.receive(received);
			assertEquals(1, received.getLength());
			a.disconnect();
			assertFalse(a.isConnected());
			a.send(new DatagramPacket(new byte[] { 2, 2 }, 2, LOOPBACK, b.getLocalPort()));
			// The previous receive shrank the packet length to 1, so without this reset the 2-byte
			// datagram would be cut to 1 byte.
			received.setLength(16);
			b.receive(received);
			assertEquals(2, received.getLength());
		}
	}

	@Test
	public void connectedSocketReceivesFromItsPeerOnly() throws Exception {
		try (DatagramSocket a = new DatagramSocket(0, LOOPBACK); DatagramSocket peer = new DatagramSocket(0, LOOPBACK);
				DatagramSocket third = new DatagramSocket(0, LOOPBACK)) {
			a.setSoTimeout(2000);
			a.connect(LOOPBACK, peer.getLocalPort());
			// While a is connected to peer, third's datagram must not reach it: the first receive
			// yields peer's datagram and the next one times out after 2000 ms.
			third.send(new DatagramPacket(new byte[] { 3 }, 1, LOOPBACK, a.getLocalPort()));
			peer.send(new DatagramPacket(new byte[] { 1 }, 1, LOOPBACK, a.getLocalPort()));
			DatagramPacket received = new DatagramPacket(new byte[16], 16);
			a.receive(received);
			assertEquals(new InetSocketAddress(LOOPBACK, peer.getLocalPort()), received.getSocketAddress());
			assertThrows(SocketTimeoutException.class, () -> a.receive(received));

			a.disconnect();
			third.send(new DatagramPacket(new byte[] { 3 }, 1, LOOPBACK, a.getLocalPort()));
			a.receive(received);
			// After disconnect a accepts any sender again, so a datagram from third arrives.
			assertEquals(new InetSocketAddress(LOOPBACK, third.getLocalPort()), received.getSocketAddress());
		}
	}

	@Test
	public void multicastOnTheLoopbackInterface() throws Exception {
		NetworkInterface loopback = NetworkInterface.getByInetAddress(LOOPBACK);
		// The port 0 is only filler: joinGroup uses the address, and the send below targets the
		// receiver's own port.
		InetSocketAddress group = new InetSocketAddress(InetAddress.getByName("239.255.42.99"), 0);
		try (MulticastSocket receiver = new MulticastSocket(0); MulticastSocket sender = new MulticastSocket(0)) {
			// Selects loopback as the receiver's multicast interface and reads it back.
			receiver.setNetworkInterface(loopback);
			assertEquals(loopback, receiver.getNetworkInterface());
			receiver.joinGroup(group, loopback);
			// The sender picks its outgoing interface by address, the older InetAddress form, so
			// the datagram leaves on loopback where the receiver joined.
			sender.setInterface(LOOPBACK);
			assertEquals(LOOPBACK, sender.getInterface());
			sender.send(new DatagramPacket(new byte[] { 4 }, 1, group.getAddress(), receiver.getLocalPort()));
			receiver.setSoTimeout(5000);
			DatagramPacket received = new DatagramPacket(new byte[16], 16);
			receiver.receive(received);
			// The source port shows the datagram came from the sender.
			assertEquals(sender.getLocalPort(), received.getPort());
			receiver.leaveGroup(group, loopback);
		}
	}

	/**
	 * The InetAddress forms join and leave on the default interface. The all-hosts group is joined
	 * without any report leaving the machine.
	 */
	@Test
	@SuppressWarnings("deprecation")
	public void multicastTimeToLiveJoinAndLeave() throws Exception {
		InetAddress group = InetAddress.getByName("224.0.0.1");
		try (MulticastSocket socket = new MulticastSocket(0)) {
			socket.setTimeToLive(3);
			assertEquals(3, socket.getTimeToLive());
			socket.joinGroup(group);
			socket.leaveGroup(group);
			// Leaving a group a second time, after membership has ended, throws an IOException.
			assertThrows(IOException.class, () -> socket.leaveGroup(group));
		}
	}
}
