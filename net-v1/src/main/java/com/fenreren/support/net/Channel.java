package com.fenreren.support.net;

import com.fenreren.errors.NetErrors;
import com.fenreren.support.net.natives.ChannelNatives;

import ej.error.Message;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketOptions;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * Generic channel backed by a native file descriptor.
 */
public class Channel implements IChannel {
	/** Native file descriptor. */
	protected final StateImpl nfd = new StateImpl();
	/** Hint on the channel kind. Defaults to {@link Kind#OTHER}. */
	protected int kind = Kind.OTHER;
	
	static {
		// The native layer must initialize before any channel exists. A negative result fails
		// class initialization, so no Channel can be created.
		int result = ChannelNatives.initialize();
		if (result < 0) {
			throw new RuntimeException("Init Error: "+result);
		}
	}

	/**
	 * The channel starts without a descriptor. getNativeFD throws until setNativeFD is called.
	 */
	public Channel() {
	};

	/**
	 * Creates a new channel with an already existing native file descriptor
	 * @param native_fd a native file descriptor
	 * @throws IOException error initializing the channel
	 */
	public Channel(int native_fd) throws IOException {
		this();
		setNativeFD(native_fd);
	}

	public void setNativeFD(int fd) throws IOException {
		nfd.setNativeFD(fd);
	}

	public void setBlocking(boolean blocking) throws IOException {
		int err = ChannelNatives.setBlocking(nfd.getNativeFD(), blocking, false);
		// A native call returns J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT when it had to block. It
		// is called again with the last flag true until a real result comes back. Every native
		// call in these classes follows this pattern.
		while (err == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			err = ChannelNatives.setBlocking(nfd.getNativeFD(), blocking, true);
		}
		if (err < 0) {
			throw new SocketException(Message.at(NetErrors.getInstance(), err));
		}
	}

	/**
	 * Zero and positive values pass. Negative codes pick the exception type: a timeout gives
	 * SocketTimeoutException, an unknown host gives UnknownHostException, not-implemented gives an
	 * unchecked RuntimeException, the listed resource and argument errors give a plain
	 * IOException, and anything else gives SocketException.
	 */
	protected static void checkError(int ret) throws IOException {
		if (ret < 0) {
			switch (ret) {
			case NetErrors.J_EUNKNOWN:
			case NetErrors.J_ENOMEM:
			case NetErrors.J_EMSGSIZE:
			case NetErrors.J_EINVAL:
			case NetErrors.J_ENETUNREACH:
			case NetErrors.J_ENETDOWN:
			case NetErrors.J_EACCES:
				throw new IOException(Message.at(NetErrors.getInstance(), ret));
			case NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED:
				throw new RuntimeException("Not Implemented Yet");
			case NetErrors.J_EHOSTUNKNOWN:
				throw new UnknownHostException();
			case NetErrors.J_ETIMEDOUT:
				throw new SocketTimeoutException();
			default:
				throw new SocketException(Message.at(NetErrors.getInstance(), ret));
			}
		}
	}

	/** Hook for checking the connection; does nothing here. */
	protected void checkSockConnection(boolean onlyOnClose) throws IOException {}

	/**
	 * Closes a raw descriptor without touching any state flags. StateImpl.close calls it after
	 * shutdown.
	 */
	public static void close(int fd) throws IOException {
		int err = ChannelNatives.closeNative(fd, false);
		while (err == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			err = ChannelNatives.closeNative(fd, true);
		}
		checkError(err);
	}

	/**
	 * Goes through the state object so that closing is serialized and the flags are updated.
	 */
	public void close() throws IOException {
		nfd.close();
	}

	/**
	 * manages the descriptor in a thread safe way.
	 */
	public final class StateImpl implements IChannel.State {
		/** the Native File descriptor */
		private int native_fd = -1;
		/** validity flag */
		private boolean valid = false;
		/** closed flag */
		private boolean closed = false;

		StateImpl() {
		}

		public boolean isValid() {
			return valid;
		}

		public boolean isClosed() {
			synchronized (this) {
				return closed;
			}
		}

		public int getNativeFD() throws IOException {
			if (!valid)
				throw new IOException("invalid file descriptor");
			return native_fd;
		}
		/**
		 * @param native_fd the native file descriptor
		 * @throws IOException Already initialized
		 */
		void setNativeFD(int native_fd) throws IOException {
			// Only one descriptor can be attached while one is held.
			if (valid)
				throw new IOException("file descriptor already initialized");
			this.native_fd = native_fd;
			valid = true;
		}

		public void close() throws IOException {
			synchronized (this) {
				if (!valid)
					throw new IOException("invalid file descriptor");
				// Only stream and datagram sockets are shut down before the close. If shutdown
				// fails (a socket never connected, say), checkError throws after the close, so the
				// descriptor is released all the same.
				int err = 0;
				if (isSockChannel()) {
					err = ChannelNatives.shutdown(native_fd, false);
					while (err == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
						err = ChannelNatives.shutdown(native_fd, true);
					}
				}
				Channel.close(native_fd);
				// The flags change only after the native close succeeded. A second close throws
				// "invalid file descriptor".
				valid = false;
				closed = true;
				checkError(err);
			}
		}

		@Override
		public String toString() {
			// The closed flag takes precedence over validity when printing.
			return closed ? "<<closed>>" :
					(valid ? String.valueOf(native_fd) : "<<invalid>>");
		}
	}

	/**
	 * FILE and OTHER kinds skip the shutdown step on close.
	 */
	protected boolean isSockChannel() {
		return kind == Kind.SOCK_STREAM || kind == Kind.SOCK_DGRAM;
	}
	/**
	 * Native socket kind
	 */
	static class Kind {
		static final int SOCK_STREAM = 0;
		static final int SOCK_DGRAM = 2;
		static final int FILE = 3;
		static final int OTHER = 4;
	}

	@Override
	public State getState() {
		return nfd;
	}

	/**
	 * 
	 * @param optionId the id
	 * @param arg the option value, an Integer, a Boolean, an InetAddress or a NetworkInterface
	 */
	public void setOption(int optionId, Object arg) throws SocketException {
		// An address, or an interface's first address, goes to the native side as bytes. Anything
		// else goes as an int: a Boolean becomes 1 or 0
		if (arg instanceof InetAddress || arg instanceof NetworkInterface) {
			setAddressOption(optionId, arg instanceof InetAddress ? ((InetAddress) arg).getAddress() : interfaceAddress((NetworkInterface) arg));
			return;
		}
		int value;
		if (arg instanceof Integer) {
			value = ((Integer) arg).intValue();
		}
		else if (arg instanceof Boolean) {
			value = ((Boolean) arg).booleanValue() ? 1 : 0;
		}
		else {
			// A null value also fails here, with a NullPointerException from getClass.
			throw new IllegalArgumentException("option value type " + arg.getClass().getName());
		}
		try {
			int err = ChannelNatives.setOption(nfd.getNativeFD(), optionId, value, false);
			while (err == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				err = ChannelNatives.setOption(nfd.getNativeFD(), optionId, value, true);
			}
			if (err < 0) {
				throw new SocketException(Message.at(NetErrors.getInstance(), err));
			}
		}
		catch (IOException ioe) {
			// The signature allows only SocketException. An invalid-descriptor IOException, and
			// the SocketException thrown just above, are rewrapped with the same message.
			throw new SocketException(ioe.getMessage());
		}
	}

	/**
	 * Sets an address-valued option through the reserved IP address buffer.
	 */
	private void setAddressOption(int optionId, byte[] address) throws SocketException {
		byte[] immortal = NetworkResources.reserveIPAddressResource();
		try {
			System.arraycopy(address, 0, immortal, 0, address.length);
			int err = ChannelNatives.setOption(nfd.getNativeFD(), optionId, immortal, 0, address.length, false);
			while (err == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				err = ChannelNatives.setOption(nfd.getNativeFD(), optionId, immortal, 0, address.length, true);
			}
			if (err < 0) {
				throw new SocketException(Message.at(NetErrors.getInstance(), err));
			}
		}
		catch (IOException ioe) {
			throw new SocketException(ioe.getMessage());
		}
		finally {
			NetworkResources.releaseIPAddressResource(immortal);
		}
	}

	/**
	 * Reads an address-valued option: IP_MULTICAST_IF as the address, IP_MULTICAST_IF2 as the
	 * interface that holds it.
	 */
	private Object getAddressOption(int opt) throws SocketException {
		byte[] immortal = NetworkResources.reserveIPAddressResource();
		try {
			int length = ChannelNatives.getOption(nfd.getNativeFD(), opt, immortal, 0, immortal.length, false);
			while (length == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				length = ChannelNatives.getOption(nfd.getNativeFD(), opt, immortal, 0, immortal.length, true);
			}
			if (length < 0) {
				throw new SocketException(Message.at(NetErrors.getInstance(), length));
			}
			InetAddress address = InetAddress.getByAddress(Arrays.copyOf(immortal, length));
			return opt == SocketOptions.IP_MULTICAST_IF ? address : NetworkInterface.getByInetAddress(address);
		}
		catch (IOException ioe) {
			throw new SocketException(ioe.getMessage());
		}
		finally {
			NetworkResources.releaseIPAddressResource(immortal);
		}
	}

	/**
	 * An interface is passed to the native side as its first address.
	 */
	static byte[] interfaceAddress(NetworkInterface netIf) throws SocketException {
		Enumeration<InetAddress> addresses = netIf.getInetAddresses();
		if (!addresses.hasMoreElements()) {
			throw new SocketException("No address on " + netIf.getName());
		}
		return addresses.nextElement().getAddress();
	}

	/**
	 * @see com.fenreren.support.net.IChannel#getOption(int)
	 */
	public Object getOption(int opt) throws SocketException {
		if (opt == SocketOptions.IP_MULTICAST_IF || opt == SocketOptions.IP_MULTICAST_IF2) {
			return getAddressOption(opt);
		}
		int value;
		try {
			value = ChannelNatives.getOption(nfd.getNativeFD(), opt, false);
			while (value == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				value = ChannelNatives.getOption(nfd.getNativeFD(), opt, true);
			}
			// Negative results are error codes, so a readable option value is always zero or more.
			if (value < 0) {
				throw new SocketException(Message.at(NetErrors.getInstance(), value));
			}
		}
		catch (IOException ioe) {
			throw new SocketException(ioe.getMessage());
		}
		// Option ids as in java.net.SocketOptions
		switch (opt) {
		case SocketOptions.TCP_NODELAY:
		case SocketOptions.SO_KEEPALIVE:
		case SocketOptions.IP_MULTICAST_LOOP:
		case SocketOptions.SO_BROADCAST:
			// Any nonzero native value reads as true.
			return ((value != 0) ? Boolean.TRUE : Boolean.FALSE);
		case SocketOptions.IP_TOS:
		case SocketOptions.SO_SNDBUF:
		case SocketOptions.SO_RCVBUF:
		case SocketOptions.SO_TIMEOUT:
			return new Integer(value);
		default:
			// Options not listed here can still be set, but reading them fails.
			throw new SocketException("getting option " + opt + " not supported here");
		}
	}
	
	/**
	 * Binds to the network interface
	 * @param endpoint the network interface endpoint
	 */
	public void bind(InetSocketAddress endpoint) throws IOException {
		InetAddress addr = endpoint.getAddress();
		byte[] addressAsBytes = addr.getAddress();
		int len = addressAsBytes.length;
		// The native side gets a reserved buffer rather than the address array. The finally block
		// releases it on every path, including the unsupported-type throw.
		byte[] immortal = NetworkResources.reserveIPAddressResource();
		try {
			System.arraycopy(addressAsBytes, 0, immortal, 0, len);
			int err = 0;
			if (!(addr instanceof Inet4Address) && !(addr instanceof Inet6Address)) {
				throw new SocketException("unsupported address type");
			}
			err = ChannelNatives.bind(nfd.getNativeFD(), immortal, 0, len, endpoint.getPort(), false);
			while (err == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				err = ChannelNatives.bind(nfd.getNativeFD(), immortal, 0, len, endpoint.getPort(), true);
			}
			if (err < 0) {
				throw new SocketException(Message.at(NetErrors.getInstance(), err));
			}
		}
		finally {
			NetworkResources.releaseIPAddressResource(immortal);
		}
	}
	
	/**
	 * Starts listening
	 * @param backlog the queue size for incoming connections
	 */
	public void listen(int backlog) throws IOException {
		int err = ChannelNatives.listen(nfd.getNativeFD(), backlog, false);
		while (err == NetErrors.J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
			err = ChannelNatives.listen(nfd.getNativeFD(), backlog, true);
		}
		if (err < 0) {
			throw new SocketException(Message.at(NetErrors.getInstance(), err));
		}
	}
}
