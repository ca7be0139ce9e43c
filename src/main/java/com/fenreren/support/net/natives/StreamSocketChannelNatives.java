package com.fenreren.support.net.natives;

import ej.sni.NativeIOException;

/**
 * Support networking native methods for StreamSocketChannel
 */
public class StreamSocketChannelNatives {

	/**
	 * Primitive read operation
	 * @param socket
	 * @param buffer
	 * @param offset
	 * @param size
	 * @param timeout
	 * @returns The size of data read in the buffer OR 0 if the connection has been closed
	 * @throws NativeIOException
	 */
	public native static int read(int socket, byte[] buffer, int offset, int size, long timeout) throws NativeIOException;

	/**
	 * Primitive write operation
	 * @param socket
	 * @param buffer
	 * @param offset
	 * @param size
	 * @returns The size of data written from the buffer
	 * @throws NativeIOException
	 */
	public native static int write(int socket, byte[] buffer, int offset, int size) throws NativeIOException;

	/**
	 * Primitive accept operation
	 * @param socket
	 * @return the native identifier of the accepted socket
	 */
	native public static int accept(int socket, long timeout) throws NativeIOException;

	/**
	 * Primitive available operation
	 * @param socket
	 */
	public native static int available(int socket) throws NativeIOException;
}
