// Stand-in for the platform's ej.error API: only the members that this library calls.
package ej.error;

/**
 * Builds the text of an error from a message set.
 */
public class Message {

	/**
	 * @return the text that the set gives for the code.
	 */
	public static String at(ErrorMessages messages, int code) {
		return messages.messageAt(code);
	}
}
