/*
 * Answers DNS requests from native code through the JDK resolver: reverse lookup of raw address
 * bytes to a hostname, and forward lookup of a null-terminated name to either an address count or
 * one address picked by index. Each method refreshes its byte array from the native side before
 * reading it. The two lookups that return data write it from index 0, add a zero byte and flush
 * those bytes back. A resolution failure returns -21.
 */
package com.fenreren.support.net.natives;

import com.fenreren.hil.HIL;
import com.fenreren.hil.NativeInterface;

import ej.sni.SNI;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NativeDNSNatives {

    static NativeInterface S3Interface = HIL.getInstance();


	static public int getHostByAddr( byte[ ] host,  int offset, int length, boolean validate) {

		try {
			S3Interface.refreshImmortalContent(host, offset, length);
			// The length raw bytes at offset are the address, so they must be 4 or 16 bytes or -21
			// is returned.
			byte[] rawAddress = new byte[length];
			System.arraycopy(host, offset, rawAddress, 0, length);
			InetAddress addressFromBytes = InetAddress.getByAddress(rawAddress);
            // getHostName falls back to the textual form of the address when no name is found, so
            // a reverse-lookup miss still yields a string rather than -21.
            String hostname = addressFromBytes.getHostName();
            // write the null-terminated hostname back into the buffer
            int hostnamelen = hostname.length();
            System.arraycopy(hostname.getBytes(), 0, host, 0, hostnamelen);
            host[hostnamelen] = 0;
    		S3Interface.flushContent(host, 0, hostnamelen+1);
	        return hostnamelen;
		} catch (UnknownHostException e){
			return -21;
		}

	}
	
	/**
	 * Each call resolves the name again, so callers walk positions 0 to getHostByNameCount()-1; a
	 * position outside the result array returns -21.
	 */
	static public int getHostByNameAt(int position, byte[] name,  int offset, int length, boolean validate) {
		S3Interface.refreshContent(name, offset, length+1);
		try{
			String hostname = SNI.toJavaString(name);
			InetAddress[] inetAddresses = InetAddress.getAllByName(hostname);
			
			byte[] returned_bytes = inetAddresses[position].getAddress();
			
			int addresslen = returned_bytes.length;
			// Writes 4 bytes for IPv4 or 16 for IPv6 over the start of name, so name must hold
			// addresslen+1 bytes.
			System.arraycopy(returned_bytes, 0, name, 0, addresslen);
			name[addresslen] = 0;
			
			S3Interface.flushContent(name, 0, addresslen+1);
	        return addresslen;
		} catch (UnknownHostException e){
			return -21;
		} catch (ArrayIndexOutOfBoundsException e) {
			return -21;
		}
	}
	
	static public int getHostByNameCount (byte[] name, int offset, int length, boolean validate) {
		
		S3Interface.refreshContent(name, offset, length+1); //makes sure the lowlevel byte array ref is up to date

		try {
			String hostname = SNI.toJavaString(name);
			InetAddress[] addrs = InetAddress.getAllByName(hostname);
			return addrs.length;
			
		} catch (UnknownHostException e){
			return -21;
		}
	}
	
}
