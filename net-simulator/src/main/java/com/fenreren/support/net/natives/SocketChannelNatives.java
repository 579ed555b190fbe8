/*
 * Static entry points that turn integer handles into socket wrappers and turn Java networking
 * results into integer codes, where non-negative values carry results and negative values signal
 * the failures named inline. socket, multicastSocket and serverSocket build unbound Java sockets,
 * wrap them and register them through addFD. The int they return is the handle later passed to
 * connect and to the port and address queries. Those queries look the handle up with getFD and
 * cast it to CommonSocketFeatures. A null lookup, an index error or a wrong wrapper type all
 * collapse to -3.
 */
package com.fenreren.support.net.natives;

import com.fenreren.cldc.s3.CommonSocketFeatures;
import com.fenreren.cldc.s3.NativeFileDescriptor;
import com.fenreren.cldc.s3.NativeFileDescriptorDatagramSocket;
import com.fenreren.cldc.s3.NativeFileDescriptorServerSocket;
import com.fenreren.cldc.s3.NativeFileDescriptorSocket;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class SocketChannelNatives extends ChannelNatives {
    /**
     * Socket connection
     */
    public static int connect(int fd/*Channel*/, byte[] addr, int offset, int addrLength, int port, int timeout, boolean retry)
    {
        // The range is refreshed before it is copied. With a bad offset or addrLength, the
        // arraycopy below throws IndexOutOfBoundsException, which the outer handler reports as -3.
        S3Interface.refreshContent(addr, offset, addrLength);
        try {
            String addrStr;
            // copy the address bytes before resolving them
            try {
                byte[] trueAddr = new byte[addrLength];
                System.arraycopy(addr, offset, trueAddr, 0, addrLength);
                // getByAddress accepts only 4- or 16-byte arrays, so any other length, such as 5,
                // yields -21. The wrapper connects using the textual form, such as 10.0.0.1.
                addrStr = InetAddress.getByAddress(trueAddr).getHostAddress();
            } catch (UnknownHostException ioe) {
                return -21; /* IOPortUnavailableRuntimeException */
            }

            CommonSocketFeatures fdObj = (CommonSocketFeatures)getFD(fd);

            try {
                // The boolean result becomes 1 or 0. A null from getFD makes this call throw,
                // which falls through to -3.
                return fdObj.connect(addrStr, port, timeout) ? 1 : 0;
            } catch (NullPointerException npe) {/* silent failure */}

            return -3; /* InvalidHandleRuntimeException */
        } catch (IndexOutOfBoundsException e) {
            return -3; /* InvalidHandleRuntimeException */
        } catch (ClassCastException e) {
            return -3; /* InvalidHandleRuntimeException */
        } catch (SocketException e) {
            return -255; /* NetworkFailureRuntimeException */
        }
    }

    public static int getLocalPort(int fd, boolean retry) {
        try {
            CommonSocketFeatures fdObj = (CommonSocketFeatures)getFD(fd);

            try {
                return fdObj.getLocalPort();
            } catch (NullPointerException npe) {/* silent failure */}

            return -3; /* InvalidHandleRuntimeException */
        } catch (IndexOutOfBoundsException e) {
            return -3; /* InvalidHandleRuntimeException */
        } catch (ClassCastException e) {
            return -3; /* InvalidHandleRuntimeException */
        }
    }
    
    public static int getPeerPort(int fd, boolean retry) {
        try {
            CommonSocketFeatures fdObj = (CommonSocketFeatures)getFD(fd);

            try {
                return fdObj.getPeerPort();
            } catch (NullPointerException npe) {/* silent failure */}

            return -3; /* InvalidHandleRuntimeException */
        } catch (IndexOutOfBoundsException e) {
            return -3; /* InvalidHandleRuntimeException */
        } catch (ClassCastException e) {
            return -3; /* InvalidHandleRuntimeException */
        }
    }

    public static int getLocalAddress(int fd, byte[] name, int offset, int length, boolean retry) {
        try {
            CommonSocketFeatures fdObj = (CommonSocketFeatures)getFD(fd);

            try {
                byte[] localAddress = fdObj.getLocalAddress();
                return getAddress(fd, name, localAddress);
            } catch (NullPointerException npe) {/* silent failure */}

            return -3; /* InvalidHandleRuntimeException */
        } catch (IndexOutOfBoundsException e) {
            return -3; /* InvalidHandleRuntimeException */
        } catch (ClassCastException e) {
            return -3; /* InvalidHandleRuntimeException */
        }
    }

    public static int getPeerAddress(int fd, byte[] name, int offset, int length, boolean retry) {
        try {
            CommonSocketFeatures fdObj = (CommonSocketFeatures)getFD(fd);

            try {
                byte[] peerAddress = fdObj.getPeerAddress();
                return getAddress(fd, name, peerAddress);
            } catch (NullPointerException npe) {/* silent failure */}

            return -3; /* InvalidHandleRuntimeException */
        } catch (IndexOutOfBoundsException e) {
            return -3; /* InvalidHandleRuntimeException */
        } catch (ClassCastException e) {
            return -3; /* InvalidHandleRuntimeException */
        }
    }

    /**
     * Copies sockname to the start of name, flushes exactly that range and returns its length, so
     * a 4-byte address returns 4. A null address returns 0 without touching name. If name is
     * shorter than sockname, the copy throws IndexOutOfBoundsException, which callers map to -3.
     */
    private static int getAddress(int fd, byte[] name, byte[] sockname) {
        if (sockname == null) {
            return 0;
        }
        int len = sockname.length;
        System.arraycopy(sockname, 0, name, 0, len);
        S3Interface.flushContent(name, 0, len);
        return len;
    }

    /* Create an unconnected socket */
    public static int socket(boolean stream, boolean retry) {
        try {
            // A false stream flag gives a datagram socket that is unbound because of the null
            // argument; true gives an unconnected Socket.
            NativeFileDescriptor fdObj =
                    !stream ? new NativeFileDescriptorDatagramSocket(new DatagramSocket(null))
                    : new NativeFileDescriptorSocket(new Socket());

            // The value from addFD is returned unchanged as the caller's handle.
            return ChannelNatives.addFD(fdObj);
        } catch (IOException e) {
            return -255; // NetworkFailureRuntimeException
        }
    }

    public static int multicastSocket(boolean retry) {
        try {
            NativeFileDescriptor fdObj =
                    new NativeFileDescriptorDatagramSocket(new MulticastSocket(null));

            return ChannelNatives.addFD(fdObj);
        } catch (IOException e) {
            return -255; // NetworkFailureRuntimeException
        }
    }

    public static int serverSocket(boolean retry) {
        try {
            // If the constructor fails, nothing is registered and -255 is returned.
            NativeFileDescriptor fdObj = new NativeFileDescriptorServerSocket(new ServerSocket());

            return ChannelNatives.addFD(fdObj);
        } catch (IOException e) {
            return -255; // NetworkFailureRuntimeException
        }
    }
}
