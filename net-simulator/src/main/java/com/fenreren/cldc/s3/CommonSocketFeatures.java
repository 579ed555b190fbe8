package com.fenreren.cldc.s3;

import java.io.IOException;
import java.net.SocketException;

/**
 * Common interface for commands related to socket features.
 *
 */
public interface CommonSocketFeatures {
	
	/**
	 * See {@link java.net.SocketOptions#SO_KEEPALIVE}.
	 */
    public static final int CPNET_SO_KEEPALIVE = 0x0008; 
	
	/**
	 * See {@link java.net.SocketOptions#SO_LINGER}.
	 */
    public static final int CPNET_SO_LINGER = 0x0080;
	
	/**
	 * See {@link java.net.SocketOptions#SO_TIMEOUT}.
	 */
    public static final int CPNET_SO_TIMEOUT = 0x1006;
	
	/**
	 * Socket option for IpAddress as int (network order)
	 * See {@link java.net.SocketOptions#SO_BINDADDR}.
	 */
    public static final int CPNET_SO_BINDADDR = 0x000F;
	
	/**
	 * See {@link java.net.SocketOptions#SO_SNDBUF}.
	 */
    public static final int CPNET_SO_SNDBUF = 0x1001;
	
	/**
	 * See {@link java.net.SocketOptions#SO_RCVBUF}.
	 */
     public static final int CPNET_SO_RCVBUF = 0x1002;
	
	/**
	 * See {@link java.net.SocketOptions#SO_REUSEADDR}.
	 */
    public static final int CPNET_SO_REUSEADDR = 0x0004;
	
	/**
	 * See {@link java.net.SocketOptions#SO_BROADCAST}.
	 */
    public static final int CPNET_SO_BROADCAST = 0x0020;
	
	/**
	 * See {@link java.net.SocketOptions#SO_OOBINLINE}.
	 */
    public static final int CPNET_SO_OOBINLINE = 0x1003;
	
	/**
	 * See {@link java.net.SocketOptions#TCP_NODELAY}.
	 */
    public static final int CPNET_TCP_NODELAY = 0x0001;
	
	/**
	 * See {@link java.net.SocketOptions#IP_MULTICAST_IF}.
	 */
    public static final int CPNET_IP_MULTICAST_IF = 0x0010;
	
	/**
	 * See {@link java.net.SocketOptions#IP_MULTICAST_IF2}.
	 */
    public static final int CPNET_IP_MULTICAST_IF2 = 0x001F;
	
	/**
	 * See {@link java.net.SocketOptions#IP_MULTICAST_LOOP}.
	 */
    public static final int CPNET_IP_MULTICAST_LOOP = 0x0012;
	
	/**
	 * See {@link java.net.SocketOptions#IP_TOS}.
	 */
    public static final int CPNET_IP_TOS = 0x0003;

	/**
	 * Pseudo socket option for the multicast time to live.
	 */
    public final static int CPNET_IP_TTL = 7777;
    
	/**
	 * See {@link java.net.PlainSocketImpl#bind}.
	 */
	public void bind(String hostname, int port) throws java.io.IOException;

	/**
	 * See {@link java.net.PlainSocketImpl#connect}.
	 */
	public boolean connect(String hostname, int port, int timeout) throws java.net.SocketException;
	
	/**
	 * Return the local address this socket is bounded to as a array of bytes.
	 * The array size is 4 (IPv4 form) or 16 (IPv6 form). 
	 * @return the array bytes, null if not available. 
	 * @see java.net.InetAddress#getAddress.
	 */
	public byte[] getLocalAddress();

	/**
	 * Return the peer(remote) address this socket is connected to as a array of bytes.
	 * The array size is 4 (IPv4 form) or 16 (IPv6 form). 
	 * @return the array bytes, null if not connected. 
	 * @see java.net.InetAddress#getAddress.
	 */
	public byte[] getPeerAddress();

	/**
	 * Return the remote port this socket is connected to.
	 * @return the port.
	 */
	public int getPeerPort();
	
	/**
	 * Return the local port this socket is bounded to.
	 * @return the port, -1 if not bounded.
	 */
	public int getLocalPort();

	/**
	 * Return information if this socket is bounded, ie the 
	 * method {@link #bind(String hostname, int port)} method 
	 * was called or not.
	 * @return true is this socket is bounded, otherwise false
	 *         if bind hasn't been called.
	 */
	public boolean isBound();

	
	/**
	 * Set the int option. See the CPNET_xxx settings to check 
	 * which option are supported or not.  
	 * @param optID the option ID.
	 * @param value the option value.
	 * @throws IOException if one the option values is not valid.
	 */
	public void setOption(int optID, int value) throws IOException;
	
	/**
	 * Get the int option. See {@link #setOption} for more info.
	 * @param optID the option ID.
	 * @return optID the option value.
	 * @throws IOException if one the option values is not valid.
	 * @throws SocketException if the socket is not valid.
	 */
	public int getOption(int optID) throws IOException;

	/**
	 * Set the array of bytes option. See the CPNET_xxx settings to check 
	 * which option are supported or not.  
	 * @param optID the option ID.
	 * @param value the option value.
	 * @throws IOException if one the option values is not valid.
	 */
	public void setOption(int optID, byte[] value) throws IOException ;
	
	/**
	 * Get the array of bytes option. See {@link #setOption} for more info.
	 * @param optID the option ID.
	 * @return an array with option information
	 * @throws IOException if one the option values is not valid.
	 */
	public byte[] getOptionBytes(int optID) throws IOException;
}
