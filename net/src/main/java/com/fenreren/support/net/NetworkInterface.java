/*
 * Queries the host's network interfaces through native calls and turns each native result into
 * Java values or exceptions. Every method borrows a shared I/O byte buffer from NetworkResources,
 * uses it both to pass the interface name as a C string and to receive native output, and gives it
 * back in a finally block. Each native call is repeated while it reports the
 * blocked-without-result code: the first call passes false as its last argument and each retry
 * passes true. Negative results become a SocketException carrying the matching NetErrors message,
 * except the not-implemented code, which becomes a RuntimeException.
 */
package com.fenreren.support.net;

import com.fenreren.errors.NetErrors;
import com.fenreren.support.net.natives.NetworkInterfaceNatives;

import ej.error.Message;
import ej.sni.SNI;

import java.net.SocketException;

/**
 * Default {@link INetworkInterface} implementation.
 *
 * @see INetworkInterface
 */
public final class NetworkInterface implements INetworkInterface {
	/** size returned by {@code getVMInterfaceAddress} for an IPv4 address */
	private static final int IPV4_ADDR_INFO_SIZE = 11;
	/** size returned by {@code getVMInterfaceAddress} for an IPv6 address */
	private static final int IPV6_ADDR_INFO_SIZE = 18;
	/** tag written by {@code getVMInterfaceAddress} in front of an IPv4 address */
	private static final int IPV4_ADDR_TAG = 4;
	/** tag written by {@code getVMInterfaceAddress} in front of an IPv6 address */
	private static final int IPV6_ADDR_TAG = 6;

	/**
	 * Builds one VMNetworkInterfaceData per interface index from the native count, filling the
	 * result array from the last index down to 0. For each interface it reads the name, then the
	 * number of addresses, then decodes each address record from the buffer. A native name length
	 * of 0 skips that index and leaves its slot null; the finally block still returns the buffer
	 * in that case.
	 */
	@Override
	public INetworkInterfaceData[] getVMInterfaces() throws SocketException {
		int nIfaces;
		for(nIfaces = NetworkInterfaceNatives.getVMInterfacesCount(false); nIfaces == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT; nIfaces = NetworkInterfaceNatives.getVMInterfacesCount(true)) {
			// Let's retry
		}

		// A negative count is an error code; a count of zero yields an empty array.
		if(nIfaces < 0) {
			switch (nIfaces) {
			case NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED:
				throw new RuntimeException("Not Implemented Yet");
			default:
				throw new SocketException(Message.at(NetErrors.getInstance(), nIfaces));
			}
		}

		final INetworkInterfaceData[] res = new INetworkInterfaceData[nIfaces];
		for(int i = nIfaces; --i >= 0;) {
			// Each interface borrows its own buffer and releases it before the next index, so the
			// name and all the address records of one interface pass through the same buffer in
			// turn.
			final byte[] immortal = NetworkResources.reserveIOResource();
			try {
				int ifnameLen;
				for(ifnameLen = NetworkInterfaceNatives.getVMInterface(i, immortal, 0, immortal.length, false); ifnameLen == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT; ifnameLen = NetworkInterfaceNatives.getVMInterface(i, immortal, 0, immortal.length, true)) {
					// Let's retry
				}
				if(ifnameLen < 0) {
					throw new SocketException(Message.at(NetErrors.getInstance(), ifnameLen));
				}
				if(ifnameLen == 0) {
					continue;
				}

				// Converted at once, because the address calls below overwrite the same buffer.
				final String name = SNI.toJavaString(immortal);

				int count;
				for(count = NetworkInterfaceNatives.getVMInterfaceAddressesCount(i, false); count == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT; count = NetworkInterfaceNatives.getVMInterfaceAddressesCount(i, true)) {
					// Let's retry
				}
				if(count < 0) {
					throw new SocketException(Message.at(NetErrors.getInstance(), count));
				}

				// Parallel arrays indexed by address number; the loop below fills them from count
				// - 1 down to 0, so slot k holds native address k.
				final byte[][] addresses = new byte[count][];
				final short[] prefixes = new short[count];
				final byte[][] broadcasts = new byte[count][];

				while(--count >= 0) {
					int size;
					for(size = NetworkInterfaceNatives.getVMInterfaceAddress(i, count, immortal, 0, immortal.length, false); size == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT; 
							size = NetworkInterfaceNatives.getVMInterfaceAddress(i, count, immortal, 0, immortal.length, true)) {
						// Let's retry
					}
					/*
					 * The returned size provides information about
					 * the type of the address (IPv4 or IPv6), as well
					 * as about its content (the size of the raw address
					 * and whether the broadcast address is supported or not).
					 */
					final int addrTag;
					final int addrSize;
					final boolean addrMayHaveBroadcast;
					// The record layout is a tag byte, the raw address, a prefix byte, and for
					// IPv4 also a broadcast flag byte followed by a 4-byte broadcast address. IPv4
					// gives 1 + 4 + 1 + 1 + 4 = 11 bytes, and IPv6 gives 1 + 16 + 1 = 18 bytes
					// with no broadcast part. Any other size is rejected.
					switch (size) {
					case IPV4_ADDR_INFO_SIZE:
						addrTag = IPV4_ADDR_TAG;
						addrSize = 4;
						addrMayHaveBroadcast = true;
						break;
					case IPV6_ADDR_INFO_SIZE:
						addrTag = IPV6_ADDR_TAG;
						addrSize = 16;
						addrMayHaveBroadcast = false;
						break;
					default:
						throw new SocketException("network interfaces contains an invalid address size");
					}

					if(immortal[0] != addrTag) {
						throw new SocketException("Wrong format, expected " + addrTag);
					}

					final byte[] address = new byte[addrSize];
					System.arraycopy(immortal, 1, address, 0, addrSize);
					addresses[count] = address;
					// Masked so the prefix reads as unsigned: a byte of 0x80, which Java reads as
					// -128, yields 128, the longest IPv6 prefix.
					prefixes[count] = (short) (immortal[1 + addrSize] & 0xFF);

					final byte[] broadcast;
					if(addrMayHaveBroadcast) {
						// For IPv4 the flag sits at index 6 and the broadcast address at indices 7
						// to 10; a zero flag stores null for this address.
						if(immortal[addrSize + 2] != 0) {
							broadcast = new byte[addrSize];
							System.arraycopy(immortal, addrSize + 3, broadcast, 0, addrSize);
						} else {
							broadcast = null;
						}
					} else {
						broadcast = null;
					}
					broadcasts[count] = broadcast;
				}
				res[i] = new VMNetworkInterfaceData(name, addresses, prefixes, broadcasts);
			} finally {
				NetworkResources.releaseIOResource(immortal);
			}
		}
		return res;
	}

	/**
	 * The name is passed with length str.length() + 1, which covers the terminating byte of the C
	 * string. The method returns true only when the native call returns 0; any other non-negative
	 * value gives false.
	 */
	@Override
	public boolean isUp(String str) throws SocketException {
		final byte[] immortal = NetworkResources.reserveIOResource();
		final int ret;

		try {
			SNI.toCString(str, immortal);
			int r;
			for(r = NetworkInterfaceNatives.isUp(immortal, 0, str.length() + 1, false); r == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT; r = NetworkInterfaceNatives.isUp(immortal, 0, str.length() + 1, true)) {
				// Let's retry
			}
			if(r < 0) {
				switch (r) {
				case NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED:
					throw new RuntimeException("Not Implemented Yet");
				default:
					throw new SocketException(Message.at(NetErrors.getInstance(), r));
				}
			}
			ret = r;
		} finally {
			NetworkResources.releaseIOResource(immortal);
		}

		return ret == 0;
	}

	/**
	 * Uses the same call pattern as isUp, giving true only for a native result of 0.
	 */
	@Override
	public boolean isLoopback(String str) throws SocketException {
		final byte[] immortal = NetworkResources.reserveIOResource();
		final int ret;

		try {
			SNI.toCString(str, immortal);
			int r;
			for(r = NetworkInterfaceNatives.isLoopback(immortal, 0, str.length() + 1, false); r == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT; r = NetworkInterfaceNatives.isLoopback(immortal, 0, str.length() + 1, true)) {
				// Let's retry
			}
			if(r < 0) {
				switch (r) {
				case NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED:
					throw new RuntimeException("Not Implemented Yet");
				default:
					throw new SocketException(Message.at(NetErrors.getInstance(), r));
				}
			}
			ret = r;
		} finally {
			NetworkResources.releaseIOResource(immortal);
		}

		return ret == 0;
	}

	/**
	 * Uses the same call pattern as isUp, giving true only for a native result of 0.
	 */
	@Override
	public boolean isPointToPoint(String str) throws SocketException {
		final byte[] immortal = NetworkResources.reserveIOResource();
		final int ret;

		try {
			SNI.toCString(str, immortal);
			int r;
			for(r = NetworkInterfaceNatives.isPointToPoint(immortal, 0, str.length() + 1, false); r == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT; r = NetworkInterfaceNatives.isPointToPoint(immortal, 0, str.length() + 1, true)) {
				// Let's retry
			}
			if(r < 0) {
				switch (r) {
				case NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED:
					throw new RuntimeException("Not Implemented Yet");
				default:
					throw new SocketException(Message.at(NetErrors.getInstance(), r));
				}
			}
			ret = r;
		} finally {
			NetworkResources.releaseIOResource(immortal);
		}

		return ret == 0;
	}

	/**
	 * Uses the same call pattern as isUp, giving true only for a native result of 0.
	 */
	@Override
	public boolean supportsMulticast(String str) throws SocketException {
		final byte[] immortal = NetworkResources.reserveIOResource();
		final int ret;

		try {
			SNI.toCString(str, immortal);
			int r;
			for(r = NetworkInterfaceNatives.supportsMulticast(immortal, 0, str.length() + 1, false); r == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT; 
					r = NetworkInterfaceNatives.supportsMulticast(immortal, 0, str.length() + 1, true)) {
				// Let's retry
			}
			if(r < 0) {
				switch (r) {
				case NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED:
					throw new RuntimeException("Not Implemented Yet");
				default:
					throw new SocketException(Message.at(NetErrors.getInstance(), r));
				}
			}
			ret = r;
		} finally {
			NetworkResources.releaseIOResource(immortal);
		}

		return ret == 0;
	}

	/**
	 * Uses a second borrowed buffer for the raw hardware address and passes its capacity to the
	 * native call. A native result of 0 means there is no hardware address and returns null. A
	 * positive result is the byte count: for example, 6 copies the first 6 bytes into a new array.
	 * Both buffers are released in the finally block on every path, including the early return.
	 */
	@Override
	public byte[] getHardwareAddress(String str) throws SocketException {
		final byte[] immortal = NetworkResources.reserveIOResource();
		final byte[] hwAddr = NetworkResources.reserveHWAddressResource();
		final int size;

		try {
			SNI.toCString(str, immortal);
			int r;
			for(r = NetworkInterfaceNatives.getHardwareAddress(immortal, 0, str.length() + 1, hwAddr, 0, hwAddr.length, false); 
					r == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT; r = NetworkInterfaceNatives.getHardwareAddress(immortal, 0, str.length() + 1, hwAddr, 0, hwAddr.length, true)) {
				// Let's retry
			}
			if(r < 0) {
				switch (r) {
				case NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED:
					throw new RuntimeException("Not Implemented Yet");
				default:
					throw new SocketException(Message.at(NetErrors.getInstance(), r));
				}
			}
			if(r == 0) {
				return null;
			}
			size = r;

			final byte[] resHwAddr = new byte[size];
			System.arraycopy(hwAddr, 0, resHwAddr, 0, size);
			return resHwAddr;
		} finally {
			NetworkResources.releaseIOResource(immortal);
			NetworkResources.releaseHWAddressResource(hwAddr);
		}
	}

	@Override
	public int getMTU(String str) throws SocketException {
		final byte[] immortal = NetworkResources.reserveIOResource();
		final int mtu;

		try {
			SNI.toCString(str, immortal);
			int r;
			for(r = NetworkInterfaceNatives.getMTU(immortal, 0, str.length() + 1, false); r == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT; r = NetworkInterfaceNatives.getMTU(immortal, 0, str.length() + 1, true)) {
				// Let's retry
			}
			// Unlike the other queries, only results below -1 count as errors here, so a native -1
			// is returned to the caller as the MTU.
			if(r < -1) {
				switch (r) {
				case NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED:
					throw new RuntimeException("Not Implemented Yet");
				default:
					throw new SocketException(Message.at(NetErrors.getInstance(), r));
				}
			}
			mtu = r;
		} finally {
			NetworkResources.releaseIOResource(immortal);
		}

		return mtu;
	}
}
