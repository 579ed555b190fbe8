/*
 * Resolves host names and addresses through the DNS natives with one reserved I/O buffer per call:
 * the name or address is written in, the native writes its answer back into the same buffer, and
 * the buffer is released in a finally block. Each native call is made first with its last argument
 * false, then repeated with true for as long as it reports blocked without a result.
 */
package com.fenreren.support.net;

import com.fenreren.errors.NetErrors;
import com.fenreren.support.net.natives.NativeDNSNatives;

import ej.sni.SNI;

import java.net.UnknownHostException;

/**
 * Default {@link IDNS} implementation over {@link NativeDNSNatives}.
 */
public class NativeDNS implements IDNS {

	public byte[][] getHostByName(String host) throws UnknownHostException {
		int len = host.length();
		byte[] immortal = NetworkResources.reserveIOResource();
		try {
			SNI.toCString(host, immortal);
			// count is the number of addresses for the name; a negative count fails the lookup,
			// while zero skips the loop and returns an empty array.
			int count = NativeDNSNatives.getHostByNameCount(immortal, 0, len, false);
			while (count == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				count = NativeDNSNatives.getHostByNameCount(immortal, 0, len, true);
			}
			if (count < 0) {
				throw new UnknownHostException(host);
			}
			byte[][] addresses = new byte[count][];
			for (int i = 0; i < count; i++) {
				// Each answer overwrites the name in the buffer, so it is written again first.
				SNI.toCString(host, immortal);
				int addrLen = NativeDNSNatives.getHostByNameAt(i, immortal, 0, len, false);
				while (addrLen == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
					addrLen = NativeDNSNatives.getHostByNameAt(i, immortal, 0, len, true);
				}
				// A zero or negative length fails the whole lookup, so no partially filled array
				// is ever returned.
				if (addrLen <= 0) {
					throw new UnknownHostException(host);
				}
				System.arraycopy(immortal, 0, addresses[i] = new byte[addrLen], 0, addrLen);
			}
			return addresses;
		} finally {
			NetworkResources.releaseIOResource(immortal);
		}
	}

	public String getHostByAddr(byte[] IP_number) throws UnknownHostException {
		byte[] immortal = NetworkResources.reserveIOResource();
		try {
			// The raw address goes in; the host name comes back as a C string from index 0.
			System.arraycopy(IP_number, 0, immortal, 0, IP_number.length);
			int len = NativeDNSNatives.getHostByAddr(immortal, 0, IP_number.length, false);
			while (len == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				len = NativeDNSNatives.getHostByAddr(immortal, 0, IP_number.length, true);
			}
			// A negative result throws; otherwise the name is read back as the C string starting
			// at index 0.
			if (len < 0) {
				throw new UnknownHostException();
			}
			return SNI.toJavaString(immortal);
		} finally {
			NetworkResources.releaseIOResource(immortal);
		}
	}
}
