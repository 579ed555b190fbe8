/*
 * Stand-in for the platform's NativeException: an unchecked exception raised by native code.
 */
package ej.sni;

/**
 * Thrown by a native method, with the native error code.
 */
public class NativeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	/**
	 * Creates a native exception.
	 *
	 * @param errorCode
	 *            the native error code
	 * @param message
	 *            the detail message
	 * @param cause
	 *            the cause, or null
	 */
	public NativeException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	/**
	 * @return the native error code
	 */
	public int getErrorCode() {
		return this.errorCode;
	}
}
