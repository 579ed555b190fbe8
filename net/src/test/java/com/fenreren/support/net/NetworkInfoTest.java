/*
 * Looks up the platform's interface, address and DNS implementations and checks each answer
 * against the JDK on the same host: every interface's addresses and flags, the set of interface
 * names, the local host name and address forms, and forward and reverse lookups.
 */
package com.fenreren.support.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.fenreren.support.DependencyInjectionHelper;

/**
 * Interfaces, addresses and DNS through the implementations the platform's java.net looks up,
 * compared with what the JDK reports on the same machine.
 */
public class NetworkInfoTest {

	private static final byte[] LOOPBACK = { 127, 0, 0, 1 };

	@Test
	public void interfacesMatchTheJdk() throws Exception {
		// DependencyInjectionHelper returns the implementation configured for the requested
		// interface type.
		INetworkInterface interfaces = (INetworkInterface) DependencyInjectionHelper.getImplementation(INetworkInterface.class);
		Set<String> names = new HashSet<>();
		for (INetworkInterfaceData data : interfaces.getVMInterfaces()) {
			String name = data.getName();
			names.add(name);
			java.net.NetworkInterface jdk = java.net.NetworkInterface.getByName(name);
			Set<String> addresses = new HashSet<>();
			// Addresses are compared as sets of text forms, so the order each side lists them in
			// does not matter.
			for (byte[] address : data.getAddresses()) {
				addresses.add(InetAddress.getByAddress(address).getHostAddress());
			}
			Set<String> jdkAddresses = new HashSet<>();
			for (InetAddress address : Collections.list(jdk.getInetAddresses())) {
				// Rebuilding from the raw bytes drops any IPv6 scope, so the JDK's text carries no
				// percent suffix and matches the text made from the platform's raw bytes.
				jdkAddresses.add(InetAddress.getByAddress(address.getAddress()).getHostAddress());
			}
			assertEquals(jdkAddresses, addresses);
			assertEquals(jdk.isUp(), interfaces.isUp(name));
			assertEquals(jdk.isLoopback(), interfaces.isLoopback(name));
			assertEquals(jdk.isPointToPoint(), interfaces.isPointToPoint(name));
			assertEquals(jdk.supportsMulticast(), interfaces.supportsMulticast(name));
			// assertArrayEquals also passes when both sides give null, as for an interface without
			// a hardware address.
			assertArrayEquals(jdk.getHardwareAddress(), interfaces.getHardwareAddress(name));
			assertEquals(jdk.getMTU(), interfaces.getMTU(name));
		}
		List<String> jdkNames = new ArrayList<>();
		for (java.net.NetworkInterface jdk : Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
			jdkNames.add(jdk.getName());
		}
		// Comparing the name sets catches an interface the platform misses as well as one it adds.
		assertEquals(new HashSet<>(jdkNames), names);
	}

	@Test
	public void addresses() throws Exception {
		INetworkAddress address = (INetworkAddress) DependencyInjectionHelper.getImplementation(INetworkAddress.class);
		assertEquals(InetAddress.getLocalHost().getHostName(), address.getLocalHostname());
		assertArrayEquals(LOOPBACK, address.loopbackAddress());
		// The any address is expected as four zero bytes, the IPv4 wildcard.
		assertArrayEquals(new byte[4], address.lookupInaddrAny());
		assertArrayEquals(new byte[] { 10, 1, 2, (byte) 200 }, address.aton("10.1.2.200"));
		// Text that is not a dotted address yields null rather than an exception.
		assertNull(address.aton("not an address"));
	}

	@Test
	public void dns() throws Exception {
		IDNS dns = (IDNS) DependencyInjectionHelper.getImplementation(IDNS.class);
		List<String> resolved = new ArrayList<>();
		// The results are compared as ordered lists, so the platform must return addresses in the
		// same order as the JDK.
		for (byte[] address : dns.getHostByName("localhost")) {
			resolved.add(Arrays.toString(address));
		}
		List<String> jdk = new ArrayList<>();
		for (InetAddress address : InetAddress.getAllByName("localhost")) {
			jdk.add(Arrays.toString(address.getAddress()));
		}
		assertEquals(jdk, resolved);
		assertTrue(resolved.contains(Arrays.toString(LOOPBACK)));
		assertEquals(InetAddress.getByAddress(LOOPBACK).getHostName(), dns.getHostByAddr(LOOPBACK));
		// A name under the reserved .invalid domain never resolves, so the lookup must throw.
		assertThrows(UnknownHostException.class, () -> dns.getHostByName("no-such-host.invalid"));
	}
}
