/*
 * Stream-socket reads, writes, availability checks and accepts on registered handles, each turning
 * Java exceptions into negative codes like the parent class does. accept registers every Socket it
 * obtains as a new handle, and that handle then feeds read, write and available. The catch clauses
 * list SocketTimeoutException, SocketException and ClosedChannelException before IOException
 * because Java rejects a subclass handler that follows its superclass.
 */
package com.fenreren.support.net.natives;

import com.fenreren.cldc.s3.NativeFileDescriptor;
import com.fenreren.cldc.s3.NativeFileDescriptorServerSocket;
import com.fenreren.cldc.s3.NativeFileDescriptorSocket;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.ClosedChannelException;

public class StreamSocketChannelNatives extends SocketChannelNatives {

    public static int readByteBufferNative(int fd/*Channel*/, int kind, byte[] dst, int offset, int length, boolean retry)
    {
        try {
            NativeFileDescriptor fdObj = getFD(fd);
            try {
                final int len = fdObj.read(dst, offset, length);
                // Only a positive count is flushed, and only the bytes actually read. For example,
                // reading 120 bytes at offset 16 flushes dst[16..135]. A zero or negative count is
                // returned unflushed.
                if (len > 0) {
                    S3Interface.flushContent(dst, offset, len);
                }
                return len;
            } catch (NullPointerException npe) {/* silent failure */}

            return -3; /* InvalidHandleRuntimeException */
        } catch (IndexOutOfBoundsException e) {
            return -3; /* InvalidHandleRuntimeException */
        } catch (SocketTimeoutException e) {
            return -18; /* IOTimeoutRuntimeException */
        } catch (SocketException ste) {
            return -255; /* NetworkFailureRuntimeException */
        } catch (ClosedChannelException cce) {
            return -11; /* IOClosedRuntimeException */
        } catch (IOException ioe) {
            return -255; /* NetworkFailureRuntimeException */
        }
    }

    public static int accept(int fd, boolean retry) {
        try {
            // A wrapper of another type throws ClassCastException and gives -3. A null passes the
            // cast, so it needs the explicit check.
            NativeFileDescriptorServerSocket fdObj = (NativeFileDescriptorServerSocket)getFD(fd);
            if (fdObj == null) {
                return -3;
            }

            Socket sock = fdObj.accept();
            // A null Socket counts as a network failure, not as a bad handle.
            if (sock == null) return -255; // NetworkFailureRuntimeException

            NativeFileDescriptor nbObj = new NativeFileDescriptorSocket(sock);
            return ChannelNatives.addFD(nbObj);
        } catch (IndexOutOfBoundsException e) {
            return -3; /* InvalidHandleRuntimeException */
        } catch (ClassCastException e) {
            return -3; /* InvalidHandleRuntimeException */
        } catch (SocketTimeoutException ste) {
            return -18; /* IOTimeoutRuntimeException */
        } catch (SocketException ste) {
            return -255; /* NetworkFailureRuntimeException */
        } catch (ClosedChannelException cce) {
            return -11; /* IOClosedRuntimeException */
        } catch (IOException e) {
            return -255; /* NetworkFailureRuntimeException */
        }
    }

    public static int available(int fd/*Channel*/, boolean retry) {
        try {
            NativeFileDescriptor fdObj = getFD(fd);
            // Here the null-pointer handler covers the whole body, so a missing handle gives -3
            // directly.
            return fdObj.available();
        } catch (NullPointerException npe) {
            return -3;
        } catch (IndexOutOfBoundsException e) {
            return -3;
        } catch (IOException ioe) {
            return -255; /* NetworkFailureRuntimeException */
        }
    }

    /**
     * Writes the given bytes to the stream socket
     */
    public static int writeByteBufferNative(int fd/*Channel*/, int kind, byte[] src, int offset, int length, boolean retry)
    {
        // This refresh runs before the lookup, so it happens even for an invalid handle.
        S3Interface.refreshContent(src, offset, length);
        try {
            NativeFileDescriptor fdObj = getFD(fd);

            try {
                fdObj.write(src, offset, length);
                // On success the method reports the full requested length. Failures arrive only as
                // exceptions, which are mapped below.
                return length;
            } catch (NullPointerException npe) {/* silent failure */}

            return -3; /* InvalidHandleRuntimeException */
        } catch (IndexOutOfBoundsException e) {
            return -3; /* InvalidHandleRuntimeException */
        } catch (SocketTimeoutException e) {
            return -18; /* IOTimeoutRuntimeException */
        } catch (SocketException ste) {
            return -255; /* NetworkFailureRuntimeException */
        } catch (ClosedChannelException cce) {
            return -11; /* IOClosedRuntimeException */
        } catch (IOException ioe) {
            return -255; /* NetworkFailureRuntimeException */
        }
    }
}
