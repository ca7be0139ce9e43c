// Stand-in for the platform's ej.error API: only the members that this library calls.
package ej.error;

/**
 * A set of error texts, one for each code.
 */
public interface ErrorMessages {

	String messageAt(int code);

	String category();
}
