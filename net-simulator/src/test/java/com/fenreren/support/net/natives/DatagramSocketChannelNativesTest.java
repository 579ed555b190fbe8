/*
 * Opens a multicast datagram descriptor through the natives and closes it, then checks that
 * receive, send, both time-to-live calls and joinOrLeave all answer -3 on that closed descriptor
 * instead of acting on it.
 */
package com.fenreren.support.net.natives;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The datagram natives called as the engine calls them.
 */
public class DatagramSocketChannelNativesTest {

	private static final byte[] LOOPBACK = { 127, 0, 0, 1 };

	private static final byte[] GROUP = { (byte) 239, (byte) 255, 42, 99 };

	@Test
	public void closedDescriptorGivesMinus3() {
		int fd = SocketChannelNatives.multicastSocket(true);
		// Close answers 0 on success; from here on fd names a closed descriptor.
		assertEquals(0, ChannelNatives.closeNative(fd, true));
		byte[] data = new byte[8];
		byte[] address = new byte[18];
		assertEquals(-3, DatagramSocketChannelNatives.receive(fd, data, 0, data.length, address, 0, address.length, true));
		assertEquals(-3, DatagramSocketChannelNatives.send(fd, data, 0, data.length, LOOPBACK, 0, LOOPBACK.length, 9, true));
		assertEquals(-3, DatagramSocketChannelNatives.getTimeToLive(fd, true));
		assertEquals(-3, DatagramSocketChannelNatives.setTimeToLive(fd, 1, true));
		assertEquals(-3, DatagramSocketChannelNatives.joinOrLeave(fd, true, GROUP, 0, GROUP.length, LOOPBACK, 0, 0, true));
	}
}
