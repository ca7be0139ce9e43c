// Stand-in for the platform's ej.sni API: only the members that this library calls.
package ej.sni;

/**
 * Conversions between Java strings and the 0-terminated byte strings of native code.
 */
public class SNI {

	/**
	 * @return the bytes of the string followed by one 0.
	 */
	public static byte[] toCString(String string) {
		byte[] bytes = string.getBytes();
		byte[] cString = new byte[bytes.length + 1];
		System.arraycopy(bytes, 0, cString, 0, bytes.length);
		return cString;
	}

	/**
	 * @return the string made of the bytes up to the first 0.
	 */
	public static String toJavaString(byte[] cString) {
		int length = 0;
		while (length < cString.length && cString[length] != 0) {
			length++;
		}
		return new String(cString, 0, length);
	}
}
