package com.fenreren.support.net.util;

import com.fenreren.errors.NetErrors;

import ej.error.Message;
import ej.sni.NativeIOException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Tools to manage Native Exception
 */
public class NativeIOExceptionHandler {

	/**
	 * Generate a native socket exception
	 * @param cause
	 * @return the new class
	 */
	public static SocketException generateNativeSocketException(NativeIOException cause) {
		SocketException e = new SocketException(generateNativeIOExceptionMessage(cause));
		e.initCause(cause);
		return e;
	}

	/**
	 * Generate a native unknown host exception
	 * @param cause
	 * @return the new class
	 */
	public static UnknownHostException generateNativeUnknownHostException(NativeIOException cause) {
		UnknownHostException e = new UnknownHostException(generateNativeIOExceptionMessage(cause));
		e.initCause(cause);
		return e;
	}

	/**
	 * Generate a native java runtime exception
	 * @param cause
	 * @return the new class
	 */
	public static RuntimeException generateNativeRuntimeException(NativeIOException cause) {
		RuntimeException e = new RuntimeException(generateNativeIOExceptionMessage(cause));
		e.initCause(cause);
		return e;
	}

	/**
	 * Generate a native IO exception
	 * @param cause
	 * @return the new class
	 */
	public static IOException generateNativeIOException(NativeIOException cause) {
		// Order matters here: the listed codes become a plain IOException, one becomes a timeout,
		// one an unknown host, and one a thrown RuntimeException. Every other code falls through
		// to a SocketException.
		int errCode = cause.getErrorCode();
		String exceptionMsg = generateNativeIOExceptionMessage(cause); 
		// Error codes mapped to a plain IOException
		if (errCode == NetErrors.J_EACCES || errCode == NetErrors.J_ENETDOWN
		  || errCode == NetErrors.J_ENETUNREACH || errCode == NetErrors.J_EINVAL
		  || errCode == NetErrors.J_EMSGSIZE || errCode == NetErrors.J_ENOMEM
		  || errCode == NetErrors.J_EUNKNOWN) {
			return new IOException(exceptionMsg,cause);
		}else if (errCode == NetErrors.J_ETIMEDOUT) {
			SocketTimeoutException e = new SocketTimeoutException(exceptionMsg);
			e.initCause(cause);
			return e;
		}else if (errCode == NetErrors.J_EHOSTUNKNOWN) {
			UnknownHostException e = new UnknownHostException(exceptionMsg);
			e.initCause(cause);
			return e;
		}else if (errCode == NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED) {
			// This code is thrown instead of returned, so callers that write "throw
			// generateNativeIOException(e)" get an unchecked exception from here.
			throw new RuntimeException(exceptionMsg,cause);
		}
		// Any error code not listed above ends here as a SocketException, with the native
		// exception as its cause.
		SocketException e = new SocketException(exceptionMsg);
		e.initCause(cause);
		return e;
	}

	/**
	 * generate a native IO exception message
	 * @param cause
	 * @return the new message of the exception
	 */
	private static String generateNativeIOExceptionMessage(NativeIOException cause) {
		int errCode = cause.getErrorCode();
		// The message text is looked up from the error code, so every generated exception carries
		// the same message for the same code.
		return Message.at(NetErrors.getInstance(), errCode);
	}
}
