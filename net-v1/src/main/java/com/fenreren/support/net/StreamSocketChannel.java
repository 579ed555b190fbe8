/*
 * Stream channel: read and write move bytes between caller arrays and the native descriptor. They
 * pass the array directly when it is immortal, and otherwise go through a pooled IO buffer from
 * NetworkResources. The public read and write call readNative and writeNative, which return raw
 * native codes, then turn those codes into exceptions through checkError and checkSockConnection.
 * accept wraps each new native descriptor in a new StreamSocketChannel, and every native call
 * retries with silent true while it reports blocked-without-result.
 */
package com.fenreren.support.net;

import com.fenreren.errors.NetErrors;
import com.fenreren.support.net.natives.StreamSocketChannelNatives;

import ej.bon.Immortals;

import java.io.IOException;

/**
 * SocketChannel represents connection for STREAM based protocols like TCP
 */
public class StreamSocketChannel extends SocketChannel implements IStreamSocketChannel {

	public StreamSocketChannel() throws IOException {
		super();
		// 0: stream
		kind = Kind.SOCK_STREAM;
	}

	/**
	 * This constructor leaves kind as the superclass sets it; accept sets SOCK_STREAM itself
	 * afterwards.
	 */
	public StreamSocketChannel(int new_fd) throws IOException {
		super(new_fd);
	}

	/*
	 * ReadChannel
	 */

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int read(byte[] data, int offset, int length) throws IOException {
		// Codes below -1 go through checkError. A result of -1 is returned to the caller after
		// checking only that the socket is not closed.
		int ret = readNative(data, offset, length);
		if (ret < -1) {
			checkError(ret);
		}
		if (ret == -1) {
			checkSockConnection(true);
		}

		return ret;
	}

	public int readNative(byte[] data, int offset, int length) throws IOException {
		/*
		 * Allocate a native buffer with equal size
		 */
		int native_fd = nfd.getNativeFD();
		int len = 0;
		// An immortal array can be handed to the native at the caller's offset; any other array
		// needs a pooled buffer and a copy.
		boolean isImmortalData = Immortals.isImmortal(data);
		int immortalOffset = 0;
		byte[] immortal = null;
		if (isImmortalData) {
			immortal = data;
			immortalOffset = offset;
			len = length;
		} else {
			immortal = NetworkResources.reserveIOResource();
			// One call reads at most one pool buffer: if length is 5000 and the buffer holds 2048
			// bytes, at most 2048 bytes are read and the caller must call again.
			len = Math.min(length, immortal.length);
		}
		/*
		 * Make the call, retrying while the native side returns -22
		 */
		int ret;
		try {
			ret = StreamSocketChannelNatives.readByteBufferNative(native_fd, kind, immortal, immortalOffset, len, false);
			while (ret == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				ret = StreamSocketChannelNatives.readByteBufferNative(native_fd, kind, immortal, immortalOffset, len, true);
			}
			/*
			 * Copy the data back in java byte[]
			 */
			if (ret > 0 && !isImmortalData) {
				// Only the ret bytes actually read are copied, starting at the caller's offset.
				System.arraycopy(immortal, immortalOffset, data, offset, ret);
			}
		} finally {
			// A caller's immortal array never came from the pool, so only a pooled buffer is
			// released.
			if (!isImmortalData) {
				NetworkResources.releaseIOResource(immortal);
			}
		}
		return ret;
	}

	/*
	 * WriteChannel
	 */

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int write(byte[] data, int offset, int length) throws IOException {
		int ret = writeNative(data, offset, length);
		// J_EPIPE skips the connection check. Any other negative code first runs
		// checkSockConnection(false), which may throw "Socket closed" or "Connection reset" before
		// checkError sees the code.
		if (ret < 0 && ret != NetErrors.J_EPIPE) {
			checkSockConnection(false);
		}
		checkError(ret);
		return ret;
	}

	public int writeNative(byte[] data, int offset, int length) throws IOException {
		/*
		 * Allocate a native buffer with equal size
		 */
		int native_fd = nfd.getNativeFD();
		int writtenBytes = 0;
		boolean isImmortalData = Immortals.isImmortal(data);
		byte[] immortal = null;
		int immortalOffset = 0;
		if (isImmortalData) {
			immortal = data;
			immortalOffset = offset;
		} else {
			immortal = NetworkResources.reserveIOResource();
		}
		try {
			// Sends chunks no larger than the buffer until length bytes are accepted, and advances
			// offset by each accepted count, so partial writes resend the rest. For example, 3000
			// bytes with a 1024-byte buffer take at least three native writes.
			while (true) {
				int remaining = length - writtenBytes;
				if (remaining <= 0) {
					break;
				}
				int len = Math.min(remaining, immortal.length);
				/*
				 * Copy the bytes from java byte[]
				 */
				if (!isImmortalData) {
					System.arraycopy(data, offset, immortal, immortalOffset, len);
				} else {
					immortalOffset = offset;
				}
				/*
				 * Make the call
				 */
				int ret = StreamSocketChannelNatives.writeByteBufferNative(native_fd, kind, immortal, immortalOffset, len, false);

				while (ret == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
					ret = StreamSocketChannelNatives.writeByteBufferNative(native_fd, kind, immortal, immortalOffset, len, true);
				}
				// A negative code is returned at once, and the count of bytes already written is
				// dropped.
				if (ret < 0) {
					return ret;
				}
				writtenBytes += ret;
				offset += (ret);
			}
		} finally {
			if (!isImmortalData) {
				NetworkResources.releaseIOResource(immortal);
			}
		}
		return writtenBytes;
	}

	@Override
	public int available() throws IOException {
		// Returns the native byte count after checkError has turned any negative code into an
		// exception.
		int ret = StreamSocketChannelNatives.available(nfd.getNativeFD(), false);
		while (ret == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			ret = StreamSocketChannelNatives.available(nfd.getNativeFD(), true);
		}
		checkError(ret);
		return ret;
	}

	@Override
	public IStreamSocketChannel accept() throws IOException {
		int fd = nfd.getNativeFD();
		// Retries while blocked; checkError throws on a negative descriptor before any channel is
		// built.
		int new_fd = StreamSocketChannelNatives.accept(fd, false);
		while (new_fd == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			new_fd = StreamSocketChannelNatives.accept(fd, true);
		}
		checkError(new_fd);
		StreamSocketChannel ssch = new StreamSocketChannel(new_fd);
		ssch.kind = Kind.SOCK_STREAM;
		return ssch;
	}
}
