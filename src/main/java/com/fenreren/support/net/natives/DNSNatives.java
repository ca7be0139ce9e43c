package com.fenreren.support.net.natives;

import ej.sni.NativeIOException;

/**
 * Support for Domain Name System natives
 */
public class DNSNatives {

	/**
	 * Initialize the native part
	 */
	static {
		// DNS natives can be reached without ChannelNatives having loaded, so native setup is
		// forced here before any lookup.
		ChannelNatives.initializeNativePart();
	}

	/**
	 * Get Ip at index
	 *
	 * @param index index of the ip address
	 * @param IP ip address got for this host
	 * @returns the size of the IP
	 */
	public native static int getHostByNameAt(int index, byte[] hostname, int length, byte[] IP, int sizeIP) throws NativeIOException;

	/**
	 * Get the hostname of an address
	 *
	 * @param address the address
	 * @param hostname hostname got for this host
	 * @returns the size of the name
	 */
	public native static int getHostByAddr(byte[] address, int length, byte[] hostname, int sizeHostname) throws NativeIOException;

	/**
	 * Returns the number of IP addresses corresponding to a given hostname.
	 *
	 * @param hostname The Hostname
	 * @return The number of IP addresses corresponding to the hostname
	 */
	public native static int getHostByNameCount(byte[] hostname, int length) throws NativeIOException;
}
