/*
 * Native declarations that parse or fill address and host-name bytes in caller-supplied arrays at
 * the given offset and length, returning an int.
 */
package com.fenreren.support.net.natives;

public class NetworkAddressNatives {

	public static native int aton(byte[] address, int addressOffset, int addressLength, boolean silent);

	public static native int lookupInaddrAny(byte[] output, int offset, int length, boolean silent);

    public static native int getLocalHostnameNative(byte[] name_buffer, int offset, int length, boolean silent);

    public static native int loopbackAddress(byte[] output_address, int offset, int length, boolean silent);
}
