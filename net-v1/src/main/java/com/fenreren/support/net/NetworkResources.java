package com.fenreren.support.net;

import ej.sni.PoolOfImmortalByteBuffers;

/**
 * Shared pools of immortal byte buffers for the native network calls. Every reserve must be paired
 * with a release to the same pool.
 */
public class NetworkResources {

	private static final String NETWORK_RESOURCES_PACKAGE_PREFIX = "com.fenreren.net.embedded.";

	/**
	 * Buffers for I/O operations.
	 */
	public static PoolOfImmortalByteBuffers buffers;

	/**
	 * Buffers for IP address in C format operations.
	 */
	public static PoolOfImmortalByteBuffers ipAddressBuffers;

	/**
	 * Buffers for hardware address in C format operations.
	 */
	public static PoolOfImmortalByteBuffers hwAddressBuffer;

	private static final int DEFAULT_MAX_IO_OPERATION_ACCESS = 4;
	private static final int DEFAULT_MAX_IO_BUFFER_SIZE = 4096;

	private static final int DEFAULT_MAX_IP_ADDRESS_ACCESS = 2;
	private static int DEFAULT_MAX_HW_ADDR_ACCESS = 1;

	private static final int MAX_IP_ADDRESS_SIZE = 18; // 16 + 2 bytes (IPV6 addresses are 16 bytes long).

	/**
	 * Hardware address results from the natives must fit in these 6 bytes.
	 */
	private static final int MAX_HW_ADDRESS_SIZE = 6;

	static {
		initialize();
	}

	public static void initialize() {
		// Pool sizes come from "com.fenreren.net.embedded.*" system properties. With no properties
		// set, the I/O pool is 4 buffers of 4096 bytes, the IP pool is 2 of 18 and the hardware
		// pool is 1 of 6.
		buffers = new PoolOfImmortalByteBuffers(getMaxRW(), getRWBufferSize());
		ipAddressBuffers = new PoolOfImmortalByteBuffers(getMaxIPAddressAccess(), MAX_IP_ADDRESS_SIZE);
		hwAddressBuffer = new PoolOfImmortalByteBuffers(getMaxHwAddr(), MAX_HW_ADDRESS_SIZE);
	}

	private static int getMaxRW() {
		return Integer.getInteger(NETWORK_RESOURCES_PACKAGE_PREFIX + "io.max.rw", DEFAULT_MAX_IO_OPERATION_ACCESS);
	}

	private static int getMaxIPAddressAccess() {
		return Integer.getInteger(NETWORK_RESOURCES_PACKAGE_PREFIX + "ip.address.max.access", DEFAULT_MAX_IP_ADDRESS_ACCESS);
	}

	private static int getRWBufferSize() {
		return Integer.getInteger(NETWORK_RESOURCES_PACKAGE_PREFIX + "io.rw.buffer.size", DEFAULT_MAX_IO_BUFFER_SIZE);
	}

	private static int getMaxHwAddr() {
		return Integer.getInteger(NETWORK_RESOURCES_PACKAGE_PREFIX + "hw.address.max.access", DEFAULT_MAX_HW_ADDR_ACCESS);
	}

	public static byte[] reserveIOResource() {
		return (byte[]) buffers.reserve();
	}

	public static void releaseIOResource(byte[] resource) {
		buffers.release(resource);
	}

	public static byte[] reserveIPAddressResource() {
		return (byte[]) ipAddressBuffers.reserve();
	}

	public static void releaseIPAddressResource(byte[] resource) {
		ipAddressBuffers.release(resource);
	}

	public static byte[] reserveHWAddressResource() {
		return (byte[]) hwAddressBuffer.reserve();
	}

	public static void releaseHWAddressResource(byte[] resource) {
		hwAddressBuffer.release(resource);
	}

}
