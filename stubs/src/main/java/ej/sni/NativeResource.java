/*
 * Stand-in for the platform's NativeResource: the simulator has no garbage-collection hook into the
 * engine, so registrations are accepted and the engine keeps the resource until it is closed.
 */
package ej.sni;

/**
 * Registers native resources to be closed when their owner is garbage collected.
 */
public class NativeResource {

	private NativeResource() {
	}

	/**
	 * Registers a native resource to close when the owner is collected.
	 *
	 * @param resource
	 *            the native resource id
	 * @param closeFunction
	 *            the id of the native function that closes it
	 * @param owner
	 *            the owning object
	 */
	public static void closeOnGC(long resource, long closeFunction, Object owner) {
		// Nothing to register on the simulator stand-in.
	}

	/**
	 * Removes a registration made by {@link #closeOnGC(long, long, Object)}.
	 *
	 * @param resource
	 *            the native resource id
	 * @param closeFunction
	 *            the id of the native function that closes it
	 */
	public static void clearCloseOnGC(long resource, long closeFunction) {
		// Nothing was registered on the simulator stand-in.
	}
}
