/*
 * Stand-in for the platform's error message builder.
 */
package ej.error;

/**
 * Builds exception texts from error tables.
 */
public class Message {

	private Message() {
	}

	/**
	 * @param messages
	 *            the table
	 * @param errorCode
	 *            the error code
	 * @return the category, the code and its text
	 */
	public static String at(ErrorMessages messages, int errorCode) {
		return messages.category() + ":" + errorCode + ": " + messages.messageAt(errorCode);
	}
}
