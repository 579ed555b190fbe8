package com.fenreren.support.net.natives;

import com.fenreren.cldc.s3.NativeFileDescriptorDatagramSocket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.ClosedChannelException;

/**
 * Descriptors come from the shared pool and must be NativeFileDescriptorDatagramSocket instances.
 */
public class DatagramSocketChannelNatives  extends SocketChannelNatives {
	
	static public int disconnect(int fd, boolean validate)  {
        // The lookup and cast run outside the try, so an out-of-range fd or a descriptor of
        // another type throws to the caller. Inside the try, a null slot gives -3.
        NativeFileDescriptorDatagramSocket fdacc= (NativeFileDescriptorDatagramSocket) getFD(fd);
        try {
            // A false result from disconnect is reported as -255.
            return fdacc.disconnect() ? 0 : -255;
        } catch (NullPointerException e) {
        	return -3;
        } catch (ClassCastException e) {
        	return -3;
        }
	}
	
	static public long receive(int fd, byte[ ] dataReturned, int offset, int length, byte[] addressHostPort, int addrOffset, int addrLen, boolean validate) {
		 	//expect in byte array dataRetourned, buffer
		 	//expect in byte array addressHostPort, buffer to place host address and port
        	try {
               	NativeFileDescriptorDatagramSocket fdacc= (NativeFileDescriptorDatagramSocket) getFD(fd);
				// The packet wraps the caller's array, so at most length bytes land directly in
				// dataReturned at offset.
				DatagramPacket rcved = new DatagramPacket(dataReturned,offset,length);
				
				// blocking method receive
				fdacc.receive(rcved);
				
				//copy address
				InetAddress remoteaddr = rcved.getAddress();
				byte[] remoteip = remoteaddr.getAddress();
				//copy the whole address
				addrLen = remoteip.length;
				System.arraycopy(remoteip, 0, addressHostPort, addrOffset, addrLen);
				//copy port nb
				int remotePort = rcved.getPort();
				// The port is stored low byte first: 8080 (0x1F90) becomes 0x90, 0x1F.
				addressHostPort[addrOffset + addrLen + 0] = (byte) remotePort;
				addressHostPort[addrOffset + addrLen + 1] = (byte) (remotePort >> 8);
				// validate all tab
				S3Interface.flushContent(dataReturned,offset,length);
				// The result packs the received length into the high 32 bits and the address
				// length into the low ones. 100 bytes from an IPv4 peer gives (100<<32)|4 =
				// 429496729604.
				S3Interface.flushContent(addressHostPort,addrOffset,addrLen+2);
				// return the received length (high word) and the address length (low word)
				return ((long) (rcved.getLength()) << 32) | (addrLen);

                
            
        	} catch (IndexOutOfBoundsException e) {
        		// Also covers addressHostPort being too small for the address plus the two port
        		// bytes.
        		return -3;
        	} catch (ClassCastException e) {
				return -3;
			} catch (NullPointerException e) {
				// A closed descriptor leaves a null slot.
				return -3;
			} catch (SocketTimeoutException e) {
				//Timeout reached
				return -18;
			} catch (PortUnreachableException e) {
				//Port unreachable
				return -13;
			} catch (SocketException e) {

				return -255; 
        	} catch (ClosedChannelException e) {
        		return -11;
			} catch (IOException e) {
        			return -255;
        	}
	}
	
	static public int send(int fd, byte[] dataTransmit, int offset, int length, byte[] addrIP, int addrOffset, int addrLen, int port, boolean validate) {
        	// Both arrays are refreshed before the packet is built, so the send uses the caller's
        	// current bytes.
        	S3Interface.refreshContent(dataTransmit,offset, length);
        	S3Interface.refreshContent(addrIP, addrOffset, addrLen);
        	try {
            	NativeFileDescriptorDatagramSocket fdacc= (NativeFileDescriptorDatagramSocket) getFD(fd);
            	byte[] truedestAddr_bytes = new byte[addrLen];
		    	System.arraycopy(addrIP, addrOffset, truedestAddr_bytes, 0, addrLen);

            	// addrLen must be 4 or 16. Otherwise UnknownHostException, an IOException, gives
            	// -255.
            	InetAddress dest_addr = InetAddress.getByAddress(truedestAddr_bytes);
	            DatagramPacket packet = new DatagramPacket(dataTransmit, offset, length, dest_addr, port);

	            // blocking method send
	            fdacc.send(packet);
	            // The packet length here is the length argument, since send does not change it.
	            return packet.getLength();
        	} catch (IndexOutOfBoundsException e) {
        		return -3;
            } catch (ClassCastException e) {
            	return -3;
            } catch (NullPointerException e) {
            	// A closed descriptor leaves a null slot.
            	return -3;
            } catch (SocketTimeoutException e) {
				//Timeout reached
				return -18;
			} catch (PortUnreachableException e) {
				//Port unreachable
				return -13;
			} catch (SocketException e) {
				return -255; 
        	} catch (ClosedChannelException e) {
        		return -11;
			} catch (IOException e) {
        			return -255;
        	}
	}
	
    static public int getTimeToLive(int fd, boolean validate) {
       	try {
           	NativeFileDescriptorDatagramSocket fdacc= (NativeFileDescriptorDatagramSocket) getFD(fd);            
            return fdacc.getTimeToLive();

		} catch (IndexOutOfBoundsException e) {
    		return -3;
        } catch (ClassCastException e) {
        	return -3;
        } catch (NullPointerException e) {
        	// A closed descriptor leaves a null slot.
        	return -3;
        } catch (SocketTimeoutException e) {
			//Timeout reached
			return -18;
		} catch (SocketException e) {
			return -255;
    	} catch (ClosedChannelException e) {
    		return -11;
		} catch (IOException e) {
    			return -255;
    	}
	}
    
	static public int setTimeToLive(int fd, int ttl, boolean validate)  {
    					
	   	try {
	    	NativeFileDescriptorDatagramSocket fdacc= (NativeFileDescriptorDatagramSocket) getFD(fd);      
	        fdacc.setTimeToLive(ttl);
	        return 0;
                   
	   	} catch (IndexOutOfBoundsException e) {
			return -3;
		} catch (ClassCastException e) {
			return -3;
		} catch (NullPointerException e) {
			// A closed descriptor leaves a null slot.
			return -3;
		} catch (SocketTimeoutException e) {
			//Timeout reached
			return -18;
		} catch (SocketException e) {
			return -255;
		} catch (ClosedChannelException e) {
			return -11;
		} catch (IOException e) {
			return -255;
		}
	}
	
	static public int joinOrLeave(int fd, boolean join, byte[] group, int groupOffset, int groupLen, byte[] IPaddrNetIF, int addrOffsetNetIF, int addrLenNetIF, boolean validate) {
			// Both arrays are read below, so both are refreshed before any copy.
			S3Interface.refreshContent(group, groupOffset, groupLen); //makes sure the lowlevel byte array ref is up to date
	    	S3Interface.refreshContent(IPaddrNetIF, addrOffsetNetIF, addrLenNetIF); //makes sure the lowlevel byte array ref is up to date

            try {
            	NativeFileDescriptorDatagramSocket fdacc= (NativeFileDescriptorDatagramSocket) getFD(fd);
            	//extract the group address bytes from the given buffer
            	byte[] truemcastAddr_bytes = new byte[groupLen];
            	System.arraycopy(group, groupOffset, truemcastAddr_bytes, 0, groupLen);
            	//convert that byte array to InetAddress
				InetAddress inetGroup = InetAddress.getByAddress(truemcastAddr_bytes);
				//resolve the network interface, if one is given
				NetworkInterface ni = null;
				// An addrLenNetIF of 0 means no interface was given, and ni stays null.
				if (addrLenNetIF != 0 ){
					byte[] peerNI_Addr_bytes = new byte[addrLenNetIF];
					System.arraycopy(IPaddrNetIF, addrOffsetNetIF, peerNI_Addr_bytes, 0, addrLenNetIF);
					//-- convert that byte array to InetAddress
					InetAddress peerNetIf =  InetAddress.getByAddress(peerNI_Addr_bytes);
					// Returns null when no local interface has this address, so ni can still be
					// null after this branch.
					ni = NetworkInterface.getByInetAddress(peerNetIf);	
				}
			    // Membership depends only on the group address, so port 0 is used.
			    InetSocketAddress mcastaddr = new InetSocketAddress(inetGroup, 0 ); // port not needed so 0
					// blocking method joingroup
					if (join) {
						fdacc.joinGroup(mcastaddr, ni);
					}else {
						fdacc.leaveGroup(mcastaddr, ni);
					}

				return 0;
            } catch (IndexOutOfBoundsException e) {
        		return -3;
            } catch (ClassCastException e) {
    				return -3;
            } catch (NullPointerException e) {
    				// A closed descriptor leaves a null slot.
    				return -3;
            } catch (SocketTimeoutException e) {
    				//Timeout reached
    				return -18;
    		} catch (SocketException e) {
    				return -255;
        	} catch (ClosedChannelException e) {
        		return -11;
    		} catch (IOException e) {
    			return -255;
    		}
	}
}
