package com.fenreren.support.net.natives;

/**
 * Host names travel as zero-terminated C strings; results are written back into the same array
 * from index 0.
 */
public class NativeDNSNatives {

	public static native int getHostByAddr(byte[] host, int offset, int length, boolean silent);

	public static native int getHostByNameAt(int position, byte[] name, int offset, int length, boolean silent);

	public static native int getHostByNameCount(byte[] name, int offset, int length, boolean silent);
}
