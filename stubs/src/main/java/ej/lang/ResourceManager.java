/*
 * Stand-in for the platform's resource manager: the simulator runs without one, so
 * getResourceManager answers null as on a platform where none is installed.
 */
package ej.lang;

/**
 * Tracks the resources applications create.
 */
public class ResourceManager {

	/**
	 * @return the installed manager, none on the simulator
	 */
	public static ResourceManager getResourceManager() {
		return null;
	}

	/**
	 * Records a created resource (a {@link Resource}, or a java.net implementation that cannot
	 * name this type).
	 *
	 * @param resource
	 *            the resource
	 */
	public void resourceCreated(Object resource) {
	}

	/**
	 * Records a reclaimed resource.
	 *
	 * @param resource
	 *            the resource
	 */
	public void resourceReclaimed(Object resource) {
	}
}
