package com.fenreren.support.net.natives;

import ej.sni.NativeIOException;

/**
 * Support for MulticastSocketChannel natives
 */
public class MulticastSocketChannelNatives {

	/**
	 * Join or Leave a group
	 * @param socket the socket.
	 * @param join join if true, leave otherwise
	 * @param multicastaddress multicast address to join or leave
	 * @param addrSize length of multicastaddress
	 * @param networkInterfaceAddress the network address of the network interface to use
	 * @param networkInterfaceAddrSize length of networkInterfaceAddress
	 * @exception NativeIOException
	 */
	public native static void joinOrLeave(int socket, boolean join, byte[] multicastaddress, int addrSize, byte[] networkInterfaceAddress, int networkInterfaceAddrSize) throws NativeIOException;

	/**
	 * Gets the timeToLive value
	 *
	 * @param socket the socket.
	 * @return the timeToLive value.
	 * @throws NativeIOException
	 */
	public native static int getTimeToLive(int socket) throws NativeIOException;

	/**
	 * Sets the timeToLive value
	 *
	 * @param socket the socket.
	 * @param ttl the new timeToLive value
	 * @throws NativeIOException
	 */
	public native static void setTimeToLive(int socket, int ttl) throws NativeIOException;
}
