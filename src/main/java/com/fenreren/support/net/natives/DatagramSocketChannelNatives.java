package com.fenreren.support.net.natives;

import ej.sni.NativeIOException;

/**
 * Support for Datagram natives
 */
public class DatagramSocketChannelNatives {

	/**
	 * Reads a Datagram. This operation blocks until a datagram is received or
	 * the timeout (if != 0) expires.
	 *
	 * @param socket the socket.
	 * @param data The array of bytes to contain the received datagram.
	 * @param offset The offset in the array where the data must be copied.
	 * @param length The maximum number of bytes to copy (from the offset in the array).
	 * @param peerAddress The array of byte to contain the peer's address.
	 * @param peerAddressLength The size of peerAddress.
	 * @param absoluteTimeout the timeout (0 --> no timeout)
	 */
	public native static long receive(int socket, byte[] data, int offset, int length, byte[] peerAddress, int peerAddressLength, long absoluteTimeout) throws NativeIOException;

	/**
	 * Sends a Datagram.
	 *
	 * @param socket the socket.
	 * @param data The datagram.
	 * @param offset The offset of the datagram in the array.
	 * @param length The length of the datagram (not 0).
	 * @param peerAddress The IP address where to send the datagram. If null, uses the connected destination address
	 * @param addrSize The size of the peer address.
	 * @param peerPort The port where to send the datagram.
	 * @throws NativeIOException
	 */
	public native static void send(int socket, byte[] data, int offset, int length, byte[] peerAddress, int addrSize, int peerPort) throws NativeIOException;

	/**
	 * Disconnects a Datagram socket.
	 *
	 * @param socket the socket.
	 * @throws NativeIOException
	 */
	public native static void disconnect(int socket) throws NativeIOException;
}
