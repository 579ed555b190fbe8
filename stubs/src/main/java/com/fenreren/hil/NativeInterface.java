/*
 * Stand-in for the simulator engine's interface to the device memory, as the mocks call it.
 */
package com.fenreren.hil;

/**
 * Keeps array contents in step between the device and the simulator. The stand-in engine sends
 * every array argument with the call and copies it back after it, so these have nothing left to do.
 */
public interface NativeInterface {

	/**
	 * Makes simulator-side changes of a range visible to the device.
	 *
	 * @param array
	 *            an array argument of the current native call
	 * @param offset
	 *            the first index
	 * @param length
	 *            the number of elements
	 */
	void flushContent(Object array, int offset, int length);

	/**
	 * Makes simulator-side changes of a whole array visible to the device.
	 *
	 * @param array
	 *            an array argument of the current native call
	 */
	void flushContent(Object array);

	/**
	 * Reads the device's current content of a range.
	 *
	 * @param array
	 *            an array argument of the current native call
	 * @param offset
	 *            the first index
	 * @param length
	 *            the number of elements
	 */
	void refreshContent(Object array, int offset, int length);

	/**
	 * Reads the device's current content of a range of an immortal array.
	 *
	 * @param array
	 *            an array argument of the current native call
	 * @param offset
	 *            the first index
	 * @param length
	 *            the number of elements
	 */
	void refreshImmortalContent(Object array, int offset, int length);
}
