/*
 * Answers local host queries and parses textual IP addresses through native calls. Each method
 * reserves a shared IO buffer, lets the native side write into it and copies the result out. The
 * buffer is released in a finally block. Calls are made with a last argument of false, then
 * repeated with true while they return J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT. Native failures
 * become UnknownHostException, except in aton, which returns null.
 */
package com.fenreren.support.net;

import com.fenreren.errors.NetErrors;
import com.fenreren.support.net.natives.NetworkAddressNatives;

import ej.error.Message;
import ej.sni.SNI;

import java.net.UnknownHostException;

public class NetworkAddress implements INetworkAddress {

	public String getLocalHostname() throws UnknownHostException {
		byte[] immortal = NetworkResources.reserveIOResource();
		try {
			int err = NetworkAddressNatives.getLocalHostnameNative(immortal, 0, immortal.length, false);
			while(err == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				err = NetworkAddressNatives.getLocalHostnameNative(immortal, 0, immortal.length, true);
			}
			if (err < 0) {
				throw new UnknownHostException();
			}
			// The native result is used only as an error check. The hostname is read from the
			// bytes the native wrote into the buffer.
			return SNI.toJavaString(immortal);
		}
		finally {
			NetworkResources.releaseIOResource(immortal);
		}
	}


	public byte[] lookupInaddrAny() throws UnknownHostException {
		byte[] immortal = NetworkResources.reserveIOResource();
		try {
			int len = NetworkAddressNatives.lookupInaddrAny(immortal, 0, immortal.length, false);
			while(len == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				len = NetworkAddressNatives.lookupInaddrAny(immortal, 0, immortal.length, true);
			}
			if (len < 0) {
				throw new UnknownHostException(Message.at(NetErrors.getInstance(), len));
			}
			byte[] addr;
			// The native result is the address length, so only that many bytes are copied. A
			// result of 4 yields a 4-byte array.
			System.arraycopy(immortal, 0, addr = new byte[len], 0, len);
			return addr;
		}
		finally {
			NetworkResources.releaseIOResource(immortal);
		}
	}
	
	public byte[] aton(String addr) {
		// The string's character count is the input length passed to the native. The string is
		// written into the buffer as a C string first.
		int len = addr.length();
		byte[] immortal = NetworkResources.reserveIOResource();
		try {
			SNI.toCString(addr, immortal);
			int resLen = NetworkAddressNatives.aton(immortal, 0, len, false);
			while(resLen == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				resLen = NetworkAddressNatives.aton(immortal, 0, len, true);
			}
			// Zero and negative results, including error codes, both give null, so parse failures
			// never throw here.
			if (resLen <= 0) {
				return null;
			}
			byte[] res = new byte[resLen];
			System.arraycopy(immortal, 0, res, 0, resLen);
			return res;
		}
		finally {
			NetworkResources.releaseIOResource(immortal);
		}
	}
	
	/**
	 * Uses the same reserve, call, retry and copy steps as lookupInaddrAny, and copies out as many
	 * bytes as the native reports.
	 */
	public byte[] loopbackAddress() throws UnknownHostException {
		byte[] immortal = NetworkResources.reserveIOResource();
		try {
			int len = NetworkAddressNatives.loopbackAddress(immortal, 0, immortal.length, false);
			while(len == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				len = NetworkAddressNatives.loopbackAddress(immortal, 0, immortal.length, true);
			}
			if (len < 0) {
				throw new UnknownHostException(Message.at(NetErrors.getInstance(), len));
			}
			byte[] addr;
			System.arraycopy(immortal, 0, addr = new byte[len], 0, len);
			return addr;
		}
		finally {
			NetworkResources.releaseIOResource(immortal);
		}
	}
}
