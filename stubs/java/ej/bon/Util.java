// Stand-in for the platform's ej.bon API: only the members that this library calls.
package ej.bon;

/**
 * Platform utilities.
 */
public class Util {

	/**
	 * @return a monotonic time in ms, the clock that the natives read for deadlines.
	 */
	public static long platformTimeMillis() {
		return System.nanoTime() / 1000000;
	}
}
