package com.fenreren.support.net.natives;

import ej.sni.NativeIOException;

/**
 * Support for Network and host address natives
 */
public class NetworkAddressNatives {

	/**
	 * Initialize the native part
	 */
	static {
		// Native setup is forced here so that address lookups work even when no socket class has
		// loaded yet.
		ChannelNatives.initializeNativePart();
	}

	/**
	 * Primitive getAnyIP operation
	 *
	 * @return the size of the IP
	 */
	public native static int lookupInaddrAny(byte[] IP, int length) throws NativeIOException;

	/**
	 * Get the hostname
	 */
	public native static int getLocalHostnameNative(byte[] byteArray, int size) throws NativeIOException;

	/**
	 * Get the IP corresponding to the loopback address
	 * @param bytes
	 * @param length
	 * @return the size of the IP
	 */
	public native static int loopbackAddress(byte[] bytes, int length) throws NativeIOException;
}
