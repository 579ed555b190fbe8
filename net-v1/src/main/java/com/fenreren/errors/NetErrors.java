package com.fenreren.errors;

import ej.error.ErrorMessages;

/**
 * Networking errors.
 */
public class NetErrors {

	/** Permission denied. */
	public static final int J_EACCES = -2;

	/** Bad file descriptor. */
	public static final int J_EBADF = -3;

	/** Host is down. */
	public static final int J_EHOSTDOWN = -4;

	/** Network is down. */
	public static final int J_ENETDOWN = -5;

	/** Network is unreachable. */
	public static final int J_ENETUNREACH = -6;

	/** Address already in use. */
	public static final int J_EADDRINUSE = -7;

	/** Connection abort. */
	public static final int J_ECONNABORTED = -8;

	/** Invalid argument. */
	public static final int J_EINVAL = -9;

	/** Socket option is not available. */
	public static final int J_ENOPROTOOPT = -10;

	/** Transport endpoint is not connected. */
	public static final int J_ENOTCONN = -11;

	/** Address family not supported by protocol. */
	public static final int J_EAFNOSUPPORT = -12;

	/** Connection refused. */
	public static final int J_ECONNREFUSED = -13;

	/** Transport endpoint is already connected. */
	public static final int J_EISCONN = -14;

	/** Connection reset by peer. */
	public static final int J_ECONNRESET = -15;

	/** Message too long. */
	public static final int J_EMSGSIZE = -16;

	/** Broken pipe. */
	public static final int J_EPIPE = -17;

	/** Connection timed out. */
	public static final int J_ETIMEDOUT = -18;

	/** Not enough space. */
	public static final int J_ENOMEM = -19;

	/** No route to host. */
	public static final int J_EHOSTUNREACH = -20;

	/** Unknown host. */
	public static final int J_EHOSTUNKNOWN = -21;

	/** Native code returned without any result. It is blocked. */
	public static final int J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT = -22;

	/** the network function is not implemented. */
	public static final int J_NET_NATIVE_NOT_IMPLEMENTED = -23;

	/** The async blocking request queue limit is reached. */
	public static final int J_ASYNC_BLOCKING_REQUEST_QUEUE_LIMIT_REACHED = -24;
	
	/** The network is not initialized. */
	public static final int J_NETWORK_NOT_INITIALIZED = -25;

	/** Unknown error. */
	public static final int J_EUNKNOWN = -255;

	/**
	 * Fixed message texts used by the channel classes. NOT_IMPLEMENTED is also what messageAt
	 * returns for J_NET_NATIVE_NOT_IMPLEMENTED.
	 */
	public static final String UNSUPPORTED_INTERNET_ADDRESS = "Unsupported Internet address";
	public static final String NOT_IMPLEMENTED = "Not Implemented Yet";
	public static final String SOCKET_NOT_BOUND = "Socket Not Bound";
	public static final String SOCKET_NOT_CONNECTED = "Socket Not Connected";
	public static final String INVALID_ADDRESS_LENGTH = "Invalid Address Length";

	// Facility for getting error messages from their error id
	private static final Messages messages = new Messages();

	/**
	 * Returns the one shared table. Pass it to Message.at with a negative code to build exception
	 * text.
	 */
	public static Messages getInstance() {
		return messages;
	}

	/**
	 * Provides default error messages.
	 */
	private static class Messages implements ErrorMessages {

		/**
		 * Category reported with every message from this table.
		 */
		private static final String CATEGORY = "NET-1.0";

		public String category() {
			return CATEGORY;
		}

		/**
		 * Maps an error code to its text. Any code without a case falls to the default, including
		 * J_EUNKNOWN and J_NET_NATIVE_CODE_BLOCKED_WITHOUT_RESULT. A new constant needs a case
		 * here to get its own wording.
		 */
		public String messageAt(int err) {
			switch (err) {
			case J_EADDRINUSE:
				return "Address already in use";
			case J_EAFNOSUPPORT:
				return "Unsupported network address family";
			case J_EBADF:
				return "Bad socket file descriptor";
			case J_ECONNABORTED:
				return "Connection abort";
			case J_ECONNREFUSED:
				return "Connection refused";
			case J_ECONNRESET:
				return "Connection reset by peer";
			case J_EHOSTDOWN:
				return "Host is down";
			case J_EHOSTUNKNOWN:
				return "Unknown host";
			case J_EHOSTUNREACH:
				return "No route to host";
			case J_EINVAL:
				return "Invalid argument";
			case J_EISCONN:
				return "Socket already connected";
			case J_EACCES:
				return "Permission denied";
			case J_EPIPE:
				return " Broken pipe";
			case J_ETIMEDOUT:
				return "Connection timed out";
			case J_ENETDOWN:
				return "Network is down";
			case J_ENETUNREACH:
				return "Network is unreachable";
			case J_ENOTCONN:
				return "Socket not connected";
			case J_ENOPROTOOPT:
				return "Socket option is not available";
			case J_ENOMEM:
				return "Not enough free memory";
			case J_EMSGSIZE:
				return "Message size to be send is too long";
			case J_NET_NATIVE_NOT_IMPLEMENTED:
				return NOT_IMPLEMENTED;
			case J_ASYNC_BLOCKING_REQUEST_QUEUE_LIMIT_REACHED:
				return "blocking request queue limit reached";
			case J_NETWORK_NOT_INITIALIZED:
				return "Network not initialized";
			// The number is kept in the text, so an unlisted code still shows up. For example, -99
			// gives "Unknown (-99)" and -255 gives "Unknown (-255)".
			default:
				return "Unknown (" + err + ")";
			}
		}

	}
}
