package com.fenreren.support.net.natives;

import com.fenreren.support.net.util.NativeIOExceptionHandler;

import ej.sni.NativeIOException;

/**
 * Support networking native methods
 */
public class ChannelNatives {

	/**
	 * The channel natives is initialized.
	 */
	private static boolean initialized = false;

	/**
	 * Initialize the native part
	 */
	static {
		// This runs when the class loads. The other natives classes call initializeNativePart from
		// their own static blocks, so whichever one loads first performs the native setup.
		initializeNativePart();
	}

	/**
	 * Initialize the native part
	 */
	public static void initializeNativePart() {
		// The flag stops the native initialize from running twice once it has succeeded.
		if (!initialized) {
			try {
				initialize();
			}
			catch (NativeIOException e) {
				// Static initializers cannot throw checked exceptions, so a failure is rethrown as
				// a RuntimeException. The flag is then never set.
				throw NativeIOExceptionHandler.generateNativeRuntimeException(e);
			}
		}
		initialized = true;
	}

	/**
	 * Primitive initialize
	 */
	native public static void initialize() throws NativeIOException;

	/**
	 * Primitive getOption int
	 * @param socket
	 * @param constant
	 * @return the value for the option
	 */
	native public static int getOption(int socket, int constant) throws NativeIOException;

	/**
	 * Primitive setOption int
	 * @param socket
	 * @param constant
	 * @param value
	 */
	native public static void setOption(int socket, int constant, int value) throws NativeIOException;

	/**
	 * Primitive getOption byte[]
	 * @return length of the value for the option.
	 */
	native public static int getOption(int socket, int constant, byte[] value, int size) throws NativeIOException;

	/**
	 * Primitive setOption byte[]
	 */
	native public static void setOption(int socket, int constant, byte[] value, int length) throws NativeIOException;

	/**
	 * Primitive bind operation
	 * @param socket
	 * @param address
	 * @param addressLength
	 * @param port
	 */
	native public static void bind(int socket, byte[] address, int addressLength, int port) throws NativeIOException;

	/**
	 * Primitive close operation
	 * @param socket
	 */
	native public static void closeNative(int socket) throws NativeIOException;

	/**
	 * Primitive shutdown operation
	 * @param socket
	 */
	native public static void shutdown(int socket) throws NativeIOException;

	/**
	 * Primitive listen operation
	 * @param socket
	 * @param count
	 */
	native public static void listen(int socket, int count) throws NativeIOException;
}
