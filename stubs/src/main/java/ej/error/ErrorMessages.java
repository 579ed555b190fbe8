/*
 * Stand-in for the platform's error message tables.
 */
package ej.error;

/**
 * A table of error texts under one category.
 */
public interface ErrorMessages {

	/**
	 * @return the category of the table
	 */
	String category();

	/**
	 * @param errorCode
	 *            an error code
	 * @return its text
	 */
	String messageAt(int errorCode);
}
