// Stand-in for the platform's ej.sni API: only the members that this library calls.
package ej.sni;

import java.io.IOException;

/**
 * Thrown by a native method, carrying the native error code.
 */
public class NativeIOException extends IOException {

	private final int errorCode;

	public NativeIOException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
