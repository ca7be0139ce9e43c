// Stand-in for the platform's ej.bon API: only the members that this library calls.
package ej.bon;

/**
 * Reads numbers from byte arrays.
 */
public class ByteArray {

	/**
	 * @return the big-endian int in the four bytes at offset.
	 */
	public static int readInt(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
				| ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
	}
}
