package com.fenreren.support.net.natives;

import com.fenreren.cldc.s3.CommonSocketFeatures;
import com.fenreren.cldc.s3.FileDescriptorPool;
import com.fenreren.cldc.s3.NativeFileDescriptor;
import com.fenreren.hil.HIL;
import com.fenreren.hil.NativeInterface;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.util.ArrayList;

/*
 * Natives for high level class ChannelNatives
 */
public class ChannelNatives {
	/*
	 * File Descriptor Pool
	 * Use a java level FileDescriptor Data (here int value) to retrieve an Accessor, 
	 * An Accessor looks like an object low level and high level at the same time
	 */
	protected static ArrayList<NativeFileDescriptor> FD_Pool = FileDescriptorPool.FD_Pool;
	/* An interface to the S3 services like scheduling, event, ... etc */
    static NativeInterface S3Interface = HIL.getInstance();
	
    static public int initialize() {
		// Nothing to do
		return 0;
	}
	/**
	 * Read an integer socket option.
	 */
    static public int getOption( int fd, int option, boolean validate) {
        // An out-of-range index, a non-socket descriptor or a null slot all give -3, and an
        // IOException gives -255. An NPE thrown from a non-null accessor falls through to 0.
        try {
        	// If an exception occurs (ArrayIndex / Null FD) , stream is closed
        	CommonSocketFeatures fdacc= (CommonSocketFeatures) getFD(fd);
        	try {
        		return fdacc.getOption(option);
        	} catch (NullPointerException e) {
        		// If an exception occurs (ArrayIndex / Null FD) , stream is closed
        		if (fdacc == null)
        			return -3;
        	}
        } catch (IndexOutOfBoundsException e) {
        	return -3;
        } catch (ClassCastException e) {
        	return -3;
        } catch (IOException e) {
        	return -255;
        }
        // Reached only after getOption threw NullPointerException on a non-null accessor.
        return 0;

	}

	/**
	 * set a socket option
	 */
    static public int setOption( int fd, int option, int value, boolean validate) {
        try {
        	// If an exception occurs (ArrayIndex / Null FD) , stream is closed
        	CommonSocketFeatures fdacc= (CommonSocketFeatures) getFD(fd);
    		fdacc.setOption( option, value );
        } catch (NullPointerException e) {
        	return -3;
        } catch (ClassCastException e) {
        	return -3;
        } catch (IndexOutOfBoundsException e) {
        	return -3;
        } catch (IOException e) {
        	return -255;
        }
        return 0;
	}
	/**
	 * Read a socket option as bytes, return the number of bytes written.
	 */
    static public int getOption( int fd, int option, byte[ ] value, int offset, int length, boolean validate) {
        try {
        	// If an exception occurs (ArrayIndex / Null FD) , stream is closed
        	CommonSocketFeatures fdacc= (CommonSocketFeatures) getFD(fd);
        	try {
	    		byte[] buffer = fdacc.getOptionBytes(option);
	    		int realLen = buffer.length;
	    		// The whole option value is copied whatever length says. If it does not fit at
	    		// offset, arraycopy throws IndexOutOfBoundsException and -3 is returned.
	    		System.arraycopy(buffer, 0, value, offset, realLen);
	    		// Only the realLen bytes just written are flushed back to the native side.
	    		S3Interface.flushContent(value, offset, realLen);    	
	    		return realLen;
        	} catch (NullPointerException e) {
        		// If an exception occurs (ArrayIndex / Null FD) , stream is closed
        		if (fdacc == null)
        			return -3;
        	}
        	return 0;
        } catch (IndexOutOfBoundsException e) {
        	return -3;
        } catch (ClassCastException e) {
        	return -3;
        } catch (IOException e) {
        	return -255;
        }
	}

	/**
	 * set a socket option
	 */
    static public int setOption( int fd, int option, byte[] value, int offset, int length, boolean validate) {
        try {
        	// Refresh before reading, so the copy below sees the caller's current bytes in
        	// [offset, offset+length).
        	S3Interface.refreshContent(value, offset, length);
        	// The copy gives the accessor an array exactly length bytes long, starting at index 0.
        	byte[] buffer = new byte[length];
        	System.arraycopy(value, offset, buffer, 0, length);
        	// If an exception occurs (ArrayIndex / Null FD) , stream is closed
        	CommonSocketFeatures fdacc= (CommonSocketFeatures) getFD(fd);
	    	fdacc.setOption( option, buffer );
        } catch (NullPointerException e) {
        	return -3;
        } catch (ClassCastException e) {
        	return -3;
        } catch (IndexOutOfBoundsException e) {
        	return -3;
        } catch (IOException e) {
        	return -255;
        }
        return 0;
}



        
	/**
	 * Bind the socket to the given address and port
	 */
    static public int bind( int fd, byte[ ] address, int offset, int address_length, int port, boolean validate) {
        // This refresh runs before the try, so an exception from it is not turned into a return
        // code.
        S3Interface.refreshContent(address, offset, address_length); 
        try {
        	// If an exception occurs (ArrayIndex / Null FD) , stream is closed
        	CommonSocketFeatures fdacc= (CommonSocketFeatures) getFD(fd);
	    	byte[] truelocalAddr_bytes = new byte[address_length];
	    	System.arraycopy(address, offset, truelocalAddr_bytes, 0, address_length);
	    	// getByAddress accepts only 4 or 16 bytes. Any other address_length throws
	    	// UnknownHostException, an IOException, so the result is -255.
	    	String localip = InetAddress.getByAddress( truelocalAddr_bytes).getHostAddress();
        	try {
        		fdacc.bind(localip, port);
        	} catch (NullPointerException e) {
	        	// If an exception occurs (ArrayIndex / Null FD) , stream is closed
	        	return -3;
	        }
        } catch (IndexOutOfBoundsException e) {
        	return -3;
        } catch (ClassCastException e) {
        	return -3;
        } catch (BindException e) {
        	// BindException is caught ahead of IOException, which it extends, so a bind failure
        	// gives -7 rather than -255.
        	return -7;
        } catch (IOException e) {

        	return -255;
		}
        return 0;
	}

	/**
	 * Listen n request on the socket
	 */
    static public int listen( int fd, int backlog, boolean validate){
    		// Useless on java side
                return 0;

	}
	/**
	 * Set the socket from non blocking to blocking model
	 */
    static public int setBlocking (int fd, boolean blocking, boolean validate){
	    //Retrieve the known accessor
    		NativeFileDescriptor fdacc = getFD(fd);
    		// getFD runs outside the try, so an out-of-range fd throws to the caller instead of
    		// returning -3.
    		try {
    			//set the new blocking state
    			fdacc.setBlocking(blocking);
    			//no error
    			return 0;
    		} catch (NullPointerException e) {	
    			// null descriptor: the socket is already closed
    			return -3;
    		} catch (ClassCastException e) {
    			// class cast exception only when something wrong occur in FD pool
    			return -3;
    		} catch (IOException e) {
    			// unknown issue
    			return -255;
    		}
	}
	/**
	 * Close the socket, terminate comm
	 */
    static public int  closeNative(int fd, boolean validate){
    	try {
	    	// Retrieve the known accessor and close it
    		NativeFileDescriptor fdacc = getFD(fd);
    		// The slot is cleared only after close succeeds. If close throws IOException, the
    		// accessor stays in the pool under the same index.
    		try {
    			// Close the comm channel
    			fdacc.close();
    			// Dereference the fd only if everything was alright
    			dereferenceFD(fd);
    			// No error
    			return 0;
    		} catch (NullPointerException e) {
    			// Do not dereference if NPE occurs
    		} 
    	} catch (IndexOutOfBoundsException e) {
        		return -3;
        } catch (NullPointerException e) {
        		return -3; 
        } catch (IOException e) {	
        		return -255;
        }
    	// Reached when the slot is already null, meaning the fd was closed before.
    	return -3;
 	}
	/**
	 * Shutdown request on the socket
	 */
    static public int shutdown( int fd, boolean validate){
    		// Useless on java side
            return 0;
	}

	/** A file descriptor Dereferencer, call when close come */
	static public void dereferenceFD(int fdIndex) {
		synchronized (FD_Pool) {
			// The slot is set to null rather than removed, so the indices of other open
			// descriptors stay valid. Slots are never reused, because addFD always appends.
			FD_Pool.set(fdIndex, null);
		}
	}
	/** From its address (here index), give the accessor, Err is IndexOutOfBound */
	static public NativeFileDescriptor getFD(int fdIndex) throws IndexOutOfBoundsException {
		synchronized (FD_Pool) {
			// A closed fd yields null rather than an exception. A negative index or one at or past
			// the size throws.
			return FD_Pool.get(fdIndex);
		}
	}
	/** Register a new Accessor and return its address (here index) */
	static public int addFD(NativeFileDescriptor acc) throws IndexOutOfBoundsException {
		int fdIndex = 0;
		synchronized (FD_Pool) {
			// Size is read and the entry added under one lock, so concurrent adds get distinct
			// indices. With 3 entries, the new fd is 3.
			fdIndex = FD_Pool.size();
			FD_Pool.add(acc);
		}
		return fdIndex;
	}
	/** Size of the pool */
	static public int sizeFD() throws IndexOutOfBoundsException {
		int fdSize = 0;
		synchronized (FD_Pool) {
			fdSize = FD_Pool.size();
		}
		return fdSize;
	}
}
