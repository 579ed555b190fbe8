/*
 * Stand-in for the simulator engine's entry point, as the mocks call it.
 */
package com.fenreren.hil;

/**
 * The engine's one {@link NativeInterface}. Arrays travel both ways with every call, so flushing
 * and refreshing are already done.
 */
public class HIL implements NativeInterface {

	private static final HIL INSTANCE = new HIL();

	private HIL() {
	}

	/**
	 * @return the engine interface
	 */
	public static HIL getInstance() {
		return INSTANCE;
	}

	@Override
	public void flushContent(Object array, int offset, int length) {
		// Arrays are copied back to the device after every call.
	}

	@Override
	public void flushContent(Object array) {
		// Arrays are copied back to the device after every call.
	}

	@Override
	public void refreshContent(Object array, int offset, int length) {
		// Arrays arrive with every call.
	}

	@Override
	public void refreshImmortalContent(Object array, int offset, int length) {
		// Arrays arrive with every call.
	}
}
