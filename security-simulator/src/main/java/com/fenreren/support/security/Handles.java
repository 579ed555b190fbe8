package com.fenreren.support.security;

import ej.sni.NativeException;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects of the simulator that the device refers to by an int id, as it refers to native
 * resources.
 *
 * @param <T>
 *            the type of the objects
 */
public class Handles<T> {

	/**
	 * The engine serves each device thread in its own thread, hence the synchronized methods.
	 */
	private final Map<Integer, T> objects = new HashMap<Integer, T>();

	/**
	 * Ids are never reused, so a stale id cannot reach a newer object.
	 */
	private int nextId;

	/**
	 * Adds an object.
	 *
	 * @param object
	 *            the object
	 * @return its id, never -1 (the device's "none")
	 */
	public synchronized int add(T object) {
		// Ids start at 0 and only grow, so they stay non-negative until the counter wraps.
		this.objects.put(this.nextId, object);
		return this.nextId++;
	}

	/**
	 * Returns the id of an object equal to the given one, adding it first if there is none. Used
	 * for algorithm names, so that each name gets one id however often it is asked for.
	 *
	 * @param object
	 *            the object
	 * @return its id
	 */
	public synchronized int idOf(T object) {
		// A linear scan over the whole table.
		for (Map.Entry<Integer, T> entry : this.objects.entrySet()) {
			if (entry.getValue().equals(object)) {
				return entry.getKey();
			}
		}
		// add runs under the same lock, so two threads asking for a new name at once cannot give
		// it two ids.
		return add(object);
	}

	/**
	 * Returns an object.
	 *
	 * @param id
	 *            its id
	 * @return the object
	 * @throws NativeException
	 *             if there is no object of that id
	 */
	public synchronized T get(int id) throws NativeException {
		T object = this.objects.get(id);
		if (object == null) {
			// Also reached for an id that was removed, since ids are never reused.
			throw new NativeException(-1, "No native object of id " + id, null);
		}
		return object;
	}

	/**
	 * Removes an object, when the device closes it.
	 *
	 * @param id
	 *            its id
	 * @throws NativeException
	 *             if there is no object of that id
	 */
	public synchronized void remove(int id) throws NativeException {
		// Removing the same id twice throws the second time.
		if (this.objects.remove(id) == null) {
			throw new NativeException(-1, "No native object of id " + id, null);
		}
	}
}
