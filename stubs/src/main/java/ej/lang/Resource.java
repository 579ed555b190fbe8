/*
 * Stand-in for the platform's resource interface.
 */
package ej.lang;

/**
 * A resource the resource manager can reclaim.
 */
public interface Resource {

	/**
	 * Frees the resource.
	 */
	void reclaim();

	/**
	 * @return the object the resource stands for
	 */
	Object getSource();
}
