/*
 * Stand-in for the platform's immortal memory: the desktop JVM has none, so no array is immortal
 * and the code copies through its buffer pools as it does for heap arrays on the device.
 */
package ej.bon;

/**
 * Immortal memory helpers.
 */
public class Immortals {

	private Immortals() {
	}

	/**
	 * @param object
	 *            any object
	 * @return false: the simulator has no immortal heap
	 */
	public static boolean isImmortal(Object object) {
		// Always false in this stub, unlike the platform, where an object in immortal memory gives
		// true.
		return false;
	}

	/**
	 * Runs code whose allocations would be immortal on the device.
	 *
	 * @param runnable
	 *            the code to run
	 */
	public static void run(Runnable runnable) {
		runnable.run();
	}
}
