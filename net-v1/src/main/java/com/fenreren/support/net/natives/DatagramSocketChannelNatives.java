/*
 * Native declarations for datagram send, receive, disconnect, time-to-live and multicast group
 * membership. Addresses travel as byte arrays with offset and length, and send also takes the
 * port.
 */
package com.fenreren.support.net.natives;

/**
 * receive returns long.
 */
public class DatagramSocketChannelNatives {

	public static native long receive(int fd, byte[] data, int offset, int length, byte[] addr, int addrOffset, int addrLen, boolean silent);

	public static native int send(int fd, byte[] buffer, int offset, int message_length, byte[] addr, int addrOffset, int addrLen, int port, boolean silent);

	public static native int disconnect(int fd, boolean silent);

	public static native int getTimeToLive(int fd, boolean silent);

	public static native int setTimeToLive(int fd, int ttl, boolean silent);

	public static native int joinOrLeave(int fd, boolean join, byte[] group, int groupOffset, int groupLength, byte[] ifAddr, int ifAddrOffset, int ifAddrLength, boolean silent);


}
