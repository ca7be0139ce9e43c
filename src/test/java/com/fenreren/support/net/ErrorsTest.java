/*
 * Checks how native error codes become Java exceptions and texts. NetErrors gives a fixed text for
 * a listed code and a generic text with the number for any other code. NativeIOExceptionHandler
 * maps codes to IOException subclasses that keep the native exception as their cause, and datagram
 * channels map a refused connection to PortUnreachableException.
 */
package com.fenreren.support.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.fenreren.errors.NetErrors;
import com.fenreren.support.net.util.NativeIOExceptionHandler;

import ej.error.Message;
import ej.sni.NativeIOException;

import java.io.IOException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.junit.Test;

public class ErrorsTest {

	/**
	 * Wraps the code in a NativeIOException, as a native method would throw it, and returns the
	 * exception it is translated to.
	 */
	private static IOException translate(int code) {
		return NativeIOExceptionHandler.generateNativeIOException(new NativeIOException(code));
	}

	@Test
	public void textsForListedAndUnlistedCodes() {
		assertEquals("Address already in use", Message.at(NetErrors.getInstance(), NetErrors.J_EADDRINUSE));
		assertEquals("Unknown (-22)", Message.at(NetErrors.getInstance(), -22));
	}

	@Test
	public void nativeCodesBecomeJavaNetExceptions() {
		assertEquals(IOException.class, translate(NetErrors.J_EINVAL).getClass());
		assertEquals(SocketTimeoutException.class, translate(NetErrors.J_ETIMEDOUT).getClass());
		assertEquals(UnknownHostException.class, translate(NetErrors.J_EHOSTUNKNOWN).getClass());
		// The not-implemented code is not returned as an IOException; the translation throws a
		// RuntimeException instead.
		assertThrows(RuntimeException.class, () -> translate(NetErrors.J_NET_NATIVE_NOT_IMPLEMENTED));
		NativeIOException cause = new NativeIOException(NetErrors.J_ECONNRESET);
		IOException reset = NativeIOExceptionHandler.generateNativeIOException(cause);
		assertEquals(SocketException.class, reset.getClass());
		assertEquals("Connection reset by peer", reset.getMessage());
		assertSame(cause, reset.getCause());
	}

	@Test
	public void refusedDatagramIsPortUnreachable() {
		assertEquals(PortUnreachableException.class,
				DatagramSocketChannel.handleNativeIOException(new NativeIOException(NetErrors.J_ECONNREFUSED)).getClass());
		// A code other than refused gets the plain SocketException of the shared mapping.
		assertEquals(SocketException.class,
				DatagramSocketChannel.handleNativeIOException(new NativeIOException(NetErrors.J_ENOTCONN)).getClass());
	}
}
