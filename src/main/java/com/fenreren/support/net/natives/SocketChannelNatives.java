package com.fenreren.support.net.natives;

import ej.sni.NativeIOException;

/**
 * Support networking native methods for SocketChannel
 */
public class SocketChannelNatives {

	/**
	 * Primitive connect operation
	 * @param socket
	 * @param address
	 * @param port
	 * @param timeout
	 */
	native public static void connect(int socket, byte[] address, int port, int addrSize, long timeout) throws NativeIOException;

	/**
	 * Primitive local port
	 * @param socket
	 */
	public native static int getLocalPort(int socket) throws NativeIOException;

	/**
	 * Primitive peer port
	 * @param socket
	 */
	public native static int getPeerPort(int socket) throws NativeIOException;

	/**
	 * get local address
	 * @param socket
	 * @param address
	 * @param addressLength
	 * @return IP address or throws IOException
	 * @throws NativeIOException
	 */
	public native static int getLocalAddress(int socket, byte[] address, int addressLength) throws NativeIOException;

	/**
	 * get peer address
	 * @param socket
	 * @param address
	 * @param addressLength
	 * @return peer address
	 * @throws NativeIOException
	 */
	public native static int getPeerAddress(int socket, byte[] address, int addressLength) throws NativeIOException;

	/**
	 * get socket
	 * @param datagram If true, open datagram socket.
	 * @return a socket native identifier
	 * @throws NativeIOException
	 */
	public native static int socket(boolean datagram) throws NativeIOException;

	/**
	 * get server socket
	 * @return a server socket native identifier
	 * @throws NativeIOException
	 */
	public native static int serverSocket() throws NativeIOException;
	
	/**
	 * get multicast socket
	 * @return a multicast socket native identifier
	 * @throws NativeIOException
	 */
	public native static int multicastSocket() throws NativeIOException;
}
