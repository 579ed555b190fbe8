/*
 * Answers interface queries by calling NetworkInterfaceNatives and turning their integer results
 * into Java values or exceptions. Each native call is made once with the flag false, then repeated
 * with true for as long as it returns the blocked-without-result code. Where the result is checked
 * for errors, the not-implemented code becomes a RuntimeException and other negative codes become
 * a SocketException whose message comes from NetErrors. Names and addresses pass through buffers
 * borrowed from NetworkResources pools. The buffers are released in finally or catch blocks, and
 * results are copied into new arrays because the buffers go back to the pool.
 */
package com.fenreren.support.net;

import com.fenreren.errors.NetErrors;
import com.fenreren.support.net.natives.NetworkInterfaceNatives;

import ej.error.Message;
import ej.sni.SNI;

import java.net.SocketException;

public final class NetworkInterface implements INetworkInterface {

	/**
	 * The size of an IPV4 address.
	 */
	private static int IPV4_ADDR_SIZE = 4;

	/**
	 * The size of an IPV6 address.
	 */
	private static int IPV6_ADDR_SIZE = 16;

	@Override
	public INetworkInterfaceData[] getVMInterfaces() throws SocketException {
		// The natives return -22 until they are called again with allocation allowed
		int nIfaces = NetworkInterfaceNatives.getVMInterfacesCount(false);
		// The retry loop has no bound; it ends only when the native returns something other than
		// the blocked code.
		while (nIfaces == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			nIfaces = NetworkInterfaceNatives.getVMInterfacesCount(true);
		}

		if (nIfaces < 0) {
			switch (nIfaces) {
			case NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED:
				throw new RuntimeException("Not Implemented Yet");
			default:
				throw new SocketException(Message.at(NetErrors.getInstance(), nIfaces));
			}
		}

		// Entries are filled by native index, so res[i] describes the interface the natives know
		// as i.
		INetworkInterfaceData[] res = new INetworkInterfaceData[nIfaces];
		// Walks the indices downward; with nIfaces of 3 the order is 2, 1, 0.
		for (int i = nIfaces; --i >= 0;) {
			// A buffer is reserved for each interface and released in the finally below, so this
			// loop holds at most one I/O buffer at a time.
			byte[] immortal = NetworkResources.reserveIOResource();
			try {
				int ifnameLen = NetworkInterfaceNatives.getVMInterface(i, immortal, 0, immortal.length, false);
				while (ifnameLen == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
					ifnameLen = NetworkInterfaceNatives.getVMInterface(i, immortal, 0, immortal.length, true);
				}

				if (ifnameLen < 0) {
					throw new SocketException(Message.at(NetErrors.getInstance(), ifnameLen));
				} else if (ifnameLen == 0) {
					// An empty name skips the interface; the finally still runs, and res[i] stays
					// null in the returned array.
					continue;
				}

				// The name must be converted now because the address calls below overwrite the
				// same buffer.
				String name = SNI.toJavaString(immortal);

				int count = NetworkInterfaceNatives.getVMInterfaceAddressesCount(i, false);
				while (count == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
					count = NetworkInterfaceNatives.getVMInterfaceAddressesCount(i, true);
				}
				if (count < 0) {
					throw new SocketException(Message.at(NetErrors.getInstance(), count));
				}

				byte[][] addresses = new byte[count][];
				// Reuses count as the index and fills addresses from the last slot down to 0.
				while (--count >= 0) {
					int size = NetworkInterfaceNatives.getVMInterfaceAddress(i, count, immortal, 0, immortal.length, false);
					while (size == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
						size = NetworkInterfaceNatives.getVMInterfaceAddress(i, count, immortal, 0, immortal.length, true);
					}
					// Only 4-byte and 16-byte results are accepted; a negative code other than the
					// blocked code also ends up here and gets this generic message.
					if ((size != IPV4_ADDR_SIZE) && (size != IPV6_ADDR_SIZE)) {
						throw new SocketException("network interfaces contains an invalid address size");
					}

					byte[] addr = new byte[size];
					// Copies out of the pooled buffer, which the next address call overwrites and
					// the finally returns to the pool.
					for (int j = size; --j >= 0;) {
						addr[j] = immortal[j];
					}
					addresses[count] = addr;
				}
				res[i] = new VMNetworkInterfaceData(name, addresses);
			} finally {
				NetworkResources.releaseIOResource(immortal);
			}
		}

		return res;
	}

	/**
	 * Writes the name into a pooled buffer as a C string and passes name.length() as its length.
	 * On failure the catch releases the buffer before rethrowing; on success it is released just
	 * before returning.
	 */
	@Override
	public boolean isUp(String name) throws SocketException {
		byte[] immortal = NetworkResources.reserveIOResource();

		int ret;
		try {
			SNI.toCString(name, immortal);
			ret = NetworkInterfaceNatives.isUp(immortal, 0, name.length(), false);
			while (ret == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				ret = NetworkInterfaceNatives.isUp(immortal, 0, name.length(), true);
			}

			if (ret < 0) {
				switch (ret) {
				case NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED:
					throw new RuntimeException("Not Implemented Yet");
				default:
					throw new SocketException(Message.at(NetErrors.getInstance(), ret));
				}
			}
		} catch (Throwable e) {
			NetworkResources.releaseIOResource(immortal);
			throw e;
		}

		// A result of 0 means the flag holds; any positive result means it does not.
		boolean result = ret == 0;
		NetworkResources.releaseIOResource(immortal);
		return result;
	}

	/**
	 * Follows the same pattern as isUp, asking the loopback native.
	 */
	@Override
	public boolean isLoopback(String name) throws SocketException {
		byte[] immortal = NetworkResources.reserveIOResource();

		int ret;
		try {
			SNI.toCString(name, immortal);
			ret = NetworkInterfaceNatives.isLoopback(immortal, 0, name.length(), false);
			while (ret == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				ret = NetworkInterfaceNatives.isLoopback(immortal, 0, name.length(), true);
			}

			if (ret < 0) {
				switch (ret) {
				case NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED:
					throw new RuntimeException("Not Implemented Yet");
				default:
					throw new SocketException(Message.at(NetErrors.getInstance(), ret));
				}
			}
		} catch (Throwable e) {
			NetworkResources.releaseIOResource(immortal);
			throw e;
		}

		boolean result = ret == 0;
		NetworkResources.releaseIOResource(immortal);
		return result;
	}

	@Override
	public boolean isPointToPoint(String name) throws SocketException {
		byte[] immortal = NetworkResources.reserveIOResource();

		int ret;
		try {
			SNI.toCString(name, immortal);
			ret = NetworkInterfaceNatives.isPointToPoint(immortal, 0, name.length(), false);
			while (ret == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				ret = NetworkInterfaceNatives.isPointToPoint(immortal, 0, name.length(), true);
			}

			if (ret < 0) {
				switch (ret) {
				case NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED:
					throw new RuntimeException("Not Implemented Yet");
				default:
					throw new SocketException(Message.at(NetErrors.getInstance(), ret));
				}
			}
		} catch (Throwable e) {
			NetworkResources.releaseIOResource(immortal);
			throw e;
		}

		boolean result = ret == 0;
		NetworkResources.releaseIOResource(immortal);
		return result;
	}

	@Override
	public boolean supportsMulticast(String name) throws SocketException {
		byte[] immortal = NetworkResources.reserveIOResource();

		int ret;
		try {
			SNI.toCString(name, immortal);
			ret = NetworkInterfaceNatives.supportsMulticast(immortal, 0, name.length(), false);
			while (ret == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				ret = NetworkInterfaceNatives.supportsMulticast(immortal, 0, name.length(), true);
			}

			if (ret < 0) {
				switch (ret) {
				case NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED:
					throw new RuntimeException("Not Implemented Yet");
				default:
					throw new SocketException(Message.at(NetErrors.getInstance(), ret));
				}
			}
		} catch (Throwable e) {
			NetworkResources.releaseIOResource(immortal);
			throw e;
		}

		boolean result = ret == 0;
		NetworkResources.releaseIOResource(immortal);
		return result;
	}

	/**
	 * Borrows an I/O buffer for the name and a hardware-address buffer, 6 bytes by default in
	 * NetworkResources, for the result. A positive return is taken as the number of valid bytes in
	 * that buffer.
	 */
	@Override
	public byte[] getHardwareAddress(String name) throws SocketException {
		byte[] immortal = NetworkResources.reserveIOResource();
		byte[] hwAddr = NetworkResources.reserveHWAddressResource();

		byte[] resHwAddr;

		try {
			SNI.toCString(name, immortal);
			int ret = NetworkInterfaceNatives.getHardwareAddress(immortal, 0, name.length(), hwAddr, 0, hwAddr.length, false);
			while (ret == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				ret = NetworkInterfaceNatives.getHardwareAddress(immortal, 0, name.length(), hwAddr, 0, hwAddr.length, true);
			}

			if (ret < 0) {
				switch (ret) {
				case NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED:
					throw new RuntimeException("Not Implemented Yet");
				default:
					throw new SocketException(Message.at(NetErrors.getInstance(), ret));
				}
			} else if (ret == 0) {
				// A zero result returns null; the finally still releases both buffers.
				return null;
			}

			// The copy outlives the pooled buffer; with ret 6, the first six bytes of hwAddr are
			// copied.
			resHwAddr = new byte[ret];
			System.arraycopy(hwAddr, 0, resHwAddr, 0, ret);
		} finally {
			NetworkResources.releaseIOResource(immortal);
			NetworkResources.releaseHWAddressResource(hwAddr);
		}

		return resHwAddr;
	}
}
