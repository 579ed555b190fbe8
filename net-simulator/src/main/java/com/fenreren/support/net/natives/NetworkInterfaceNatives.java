/*
 * Exposes host network interfaces to native code. getVMInterfacesCount snapshots the interface
 * list into IfaceCache. The id-based calls (name, address count, address record) index that
 * snapshot: they return 0 until it has been taken and -9 for an out-of-range id. The name-based
 * calls instead look up the interface by its null-terminated name on each call. They report flags
 * as 0 for true and 1 for false, or -9 when no interface has that name. Results go into caller
 * arrays, which are flushed so the native side sees them.
 */
package com.fenreren.support.net.natives;

import com.fenreren.hil.HIL;
import com.fenreren.hil.NativeInterface;

import ej.sni.SNI;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class NetworkInterfaceNatives {
	
    static NativeInterface S3Interface = HIL.getInstance();
    /**
     * Replaced only by getVMInterfacesCount; the ids passed to the id-based calls are positions in
     * this array.
     */
    static public  NetworkInterface[] IfaceCache = null;

    /**
     * Record sizes written by getVMInterfaceAddress. IPv4 is tag 1 + address 4 + prefix 1 +
     * broadcast flag 1 + broadcast 4 = 11. IPv6 is tag 1 + address 16 + prefix 1 = 18, with no
     * broadcast fields.
     */
    private static final int IPV4_ADDR_INFO_SIZE = 11;
    private static final int IPV6_ADDR_INFO_SIZE = 18;
    /**
     * Stored in byte 0 of an address record to tell the reader which layout follows.
     */
    private static final int IPV4_ADDR_TAG       = 4;
    private static final int IPV6_ADDR_TAG       = 6;
        
    
    static public int getVMInterface( int id, byte[] networkItf, int offset, int length, boolean validate) {
        	if ( IfaceCache == null ){
        		return 0;
        	}

			try {
				/* Get the Vm network item name */ 
	            String name = IfaceCache[id].getName(); 	
	            int nameLen = name.length();
	            System.arraycopy(name.getBytes(), 0, networkItf, 0, nameLen);
	            // networkItf needs nameLen+1 bytes from index 0, for the name and its terminating
	            // zero.
	            networkItf[nameLen] = 0x00;
	            S3Interface.flushContent(networkItf, 0, nameLen+1);	
	            return nameLen;
			} catch (ArrayIndexOutOfBoundsException e) {
				return -9;
			} catch (IllegalArgumentException e) {
				return -9;
			}
	}
	
	static public int getVMInterfaceAddressesCount(int itfId, boolean validate) {
       		if ( IfaceCache == null )
        		return 0;

       		
			try {
				/* Count the addresses of the Vm network item */
				int addrNb = 0;
	            // Counts by draining the enumeration, since getInetAddresses gives no size.
	            Enumeration<InetAddress> itfAddresses = IfaceCache[itfId].getInetAddresses();
	            while (itfAddresses.hasMoreElements()){
	            	addrNb++;
	            	itfAddresses.nextElement();
	            }
	            return addrNb;
			} catch (ArrayIndexOutOfBoundsException e) {
				return -9;
			}
		}
	
	static public int getVMInterfaceAddress(int itfId, int addrIdx, byte[] nattab, int offset, int length, boolean validate) {
        	if ( IfaceCache == null )        		
        		return 0;
        	
			try {				
				/* Get the Vm network item address */
	            List<InterfaceAddress> addrs = IfaceCache[itfId].getInterfaceAddresses();
	            // An addrIdx outside the list throws IndexOutOfBoundsException, which gives -9.
	            InterfaceAddress itfAddr = addrs.get(addrIdx);
	        	int returnedSz = 0;
	        	boolean broadcastApplicable = true;
	        	InetAddress addr = itfAddr.getAddress();
	        	// The class of the address decides the tag and the record size; any other address
	        	// type returns -255 before anything is written.
	        	if(addr instanceof Inet4Address){
	        		// IPV4 address
	        		nattab[0] = IPV4_ADDR_TAG;
	        		returnedSz = IPV4_ADDR_INFO_SIZE;
	        	} else if(addr instanceof Inet6Address){
	        		// IPV6 address, no broadcast
	        		nattab[0] = IPV6_ADDR_TAG;
	        		returnedSz = IPV6_ADDR_INFO_SIZE;
	        		broadcastApplicable = false;
	        	} else {
	        		// Unexpected addr type
	        		return -255;
	        	}
	        	final byte[] addrBytes = addr.getAddress();
	        	
	        	System.arraycopy(addrBytes, 0, nattab, 1,addrBytes.length);
	        	// The prefix byte follows the address: index 5 for IPv4, index 17 for IPv6.
	        	nattab[1+addrBytes.length] = (byte)itfAddr.getNetworkPrefixLength();

	        	// Set the broadcast flag to 0 if unavailable
	        	if(broadcastApplicable){
	        		InetAddress broadcastAddr = itfAddr.getBroadcast();
	        		if(broadcastAddr != null){
	        			// For IPv4 the flag sits at index 6 and the broadcast address at indexes 7
	        			// to 10. When no broadcast exists, those four bytes are left as they were,
	        			// yet all 11 bytes are still flushed.
	        			nattab[addrBytes.length+2] = 1;
	        			byte[] broadcastBytes = broadcastAddr.getAddress();
	        			System.arraycopy(broadcastBytes, 0, nattab, addrBytes.length+3, broadcastBytes.length);
	        		}
	        		else{
	        			nattab[addrBytes.length+2] = 0;
	        		}
	        	}
	        	S3Interface.flushContent(nattab, 0, returnedSz);
	            return returnedSz; // IPV4 case: 1(tag)+4(address)+1(prefix length)+1(broadcast flag)+4(broadcast)
			} catch (IndexOutOfBoundsException e) {
				return -9;
			} catch (IllegalArgumentException e) {
				return -9;
			}
		}
	/* Refreshes the interface cache and returns the number of interfaces */
    static public synchronized int getVMInterfacesCount(boolean validate) {
            Enumeration<NetworkInterface> interfaces = null;
            try {
                    interfaces = NetworkInterface.getNetworkInterfaces();
            } catch (SocketException e) {
                    return -255;
            }
            if (interfaces == null ){
            	return 0;
            }
            
            Vector<NetworkInterface> interfaceslist = new Vector<NetworkInterface>();
            while (interfaces.hasMoreElements()){
                    interfaceslist.add(interfaces.nextElement());
            }

            // The cache is replaced only after the whole enumeration is read; a SocketException or
            // a null enumeration leaves the previous snapshot in place.
            IfaceCache = new NetworkInterface[interfaceslist.size()];
            interfaceslist.copyInto(IfaceCache);
            return IfaceCache.length;
    }
    
    static public int isUp(byte[] name, int offset, int length, boolean validate) {
    	// name is read as a null-terminated string; getByName returns null for an unknown name,
    	// which is mapped to -9.
    	S3Interface.refreshImmortalContent(name, offset, length);
    	String nameStr = SNI.toJavaString(name);
		try {
			NetworkInterface nif = NetworkInterface.getByName(nameStr);
			if(nif == null){ 
				return -9;
			}
	        // 0 means up and 1 means down; the other flag queries below follow the same
	        // convention.
	        return (nif.isUp())?0:1;
		} catch (SocketException e) {
			return -255;
		}
    }
    
    static public int isLoopback(byte[] name, int offset, int length, boolean validate) {
    	S3Interface.refreshImmortalContent(name, offset, length);
    	String nameStr = SNI.toJavaString(name);
		try {
			NetworkInterface nif = NetworkInterface.getByName(nameStr);
			if(nif == null){ 
				return -9;
			}
	        return (nif.isLoopback())?0:1;
		} catch (SocketException e) {
			return -255;
		}
    }
    
	static public int isPointToPoint(byte[] name, int offset, int length, boolean validate) {
		S3Interface.refreshImmortalContent(name, offset, length);
    	String nameStr = SNI.toJavaString(name);
		try {
			NetworkInterface nif = NetworkInterface.getByName(nameStr);
			if(nif == null){ 
				return -9;
			}
	        return (nif.isPointToPoint())?0:1;
		} catch (SocketException e) {
			return -255;
		}
	}
	
	static public int supportsMulticast(byte[] name, int offset, int length, boolean validate) {
		S3Interface.refreshImmortalContent(name, offset, length);
    	String nameStr = SNI.toJavaString(name);
		try {
			NetworkInterface nif = NetworkInterface.getByName(nameStr);
			if(nif == null){ 
				return -9;
			}
	        return (nif.supportsMulticast())?0:1;
		} catch (SocketException e) {
			return -255;
		}
	}
	
	/**
	 * Unlike the flag queries, every miss returns 0: an unknown interface, no hardware address, or
	 * a hwAddrMaxSize smaller than the address, such as 4 for a 6-byte MAC.
	 */
	static public int getHardwareAddress( byte[ ] name, int offset, int length, byte[ ] hardwareAddress, int hwAddrOffset, int hwAddrMaxSize, boolean validate) {
		S3Interface.refreshImmortalContent(name, offset, length);
    	String nameStr = SNI.toJavaString(name);
		try {
			NetworkInterface nif = NetworkInterface.getByName(nameStr);
			if(nif == null){ 
				return 0;
			}
	        byte[] tmpHwAddr = nif.getHardwareAddress();
	        if (tmpHwAddr == null)
	  	        return 0;
	        int lenHwAddr = tmpHwAddr.length;
	        if (hwAddrMaxSize < tmpHwAddr.length)
	        	return 0;
	        // Copies at hwAddrOffset, whereas the other natives here write from index 0, and
	        // returns the byte count, 6 for a typical Ethernet MAC.
	        System.arraycopy(tmpHwAddr, 0, hardwareAddress, hwAddrOffset, lenHwAddr);
	        S3Interface.flushContent(hardwareAddress, hwAddrOffset, lenHwAddr);
	        return lenHwAddr;
		} catch (SocketException e) {
			return -255;
		}

		
	}
	
	static public int getMTU(byte[] name, int offset, int length, boolean validate) {
		S3Interface.refreshImmortalContent(name, offset, length);
    	String nameStr = SNI.toJavaString(name);
		try {
			NetworkInterface nif = NetworkInterface.getByName(nameStr);
			if(nif == null){ 
				return -9;
			}
	        // Any negative MTU outside the Windows loopback case is returned as is.
	        int mtu = nif.getMTU();
	        //Workaround for the Windows loopback interface reporting an MTU of -1
	        if (mtu < 0  && System.getProperty("os.name").startsWith("Windows") && nif.isLoopback() && mtu == -1 ){
	        	mtu = 65536;
	        }
	        return mtu;
		} catch (SocketException e) {
			return -255;
		}
	} 
}
