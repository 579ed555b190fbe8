/*
 * Native queries about network interfaces. They address an interface either by index or by its
 * name passed as bytes with offset and length. The count methods bound the index loops; for
 * example, the addresses of interface ifIdx run over addrIdx up to
 * getVMInterfaceAddressesCount(ifIdx). Each returns an int and ends with a silent flag.
 */
package com.fenreren.support.net.natives;

public class NetworkInterfaceNatives {

    public static native int getHardwareAddress(byte[] name, int nameOffset, int nameLen, byte[] output, int outOffset, int outLength, boolean silent);

    public static native int getVMInterface(int idx, byte[] output, int offset, int length, boolean silent);

    public static native int getVMInterfaceAddressesCount(int ifIdx, boolean silent);

    public static native int getVMInterfaceAddress(int ifIdx, int addrIdx, byte[] output, int offset, int length, boolean silent);

    public static native int getVMInterfacesCount(boolean silent);

    public static native int isLoopback(byte[] name, int offset, int length, boolean silent);

    public static native int isPointToPoint(byte[] name, int offset, int length, boolean silent);

    public static native int isUp(byte[] name, int offset, int length, boolean silent);

    public static native int supportsMulticast(byte[] name, int offset, int length, boolean silent);

    public static native int getMTU(byte[] name, int offset, int length, boolean silent);

}
