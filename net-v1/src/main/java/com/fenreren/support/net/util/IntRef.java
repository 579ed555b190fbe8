package com.fenreren.support.net.util;

/**
 * A mutable int, for a result a method hands back beside its return value.
 */
public class IntRef {

	/**
	 * The field is a plain int with no synchronisation. Threads sharing one instance need outside
	 * locking.
	 */
	private int value;

	/**
	 * @param value the initial value
	 */
	public IntRef(int value) {
		this.value = value;
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return this.value;
	}

	/**
	 * @param value the new value
	 */
	public void setValue(int value) {
		this.value = value;
	}
}
