package com.fenreren.support.net;

import com.fenreren.support.net.natives.StreamSocketChannelNatives;
import com.fenreren.support.net.util.NativeIOExceptionHandler;

import ej.bon.Util;
import ej.sni.NativeIOException;

import java.io.IOException;

/**
 * A stream socket channel using the VM networking part to perform I/O.
 *
 */
public class StreamSocketChannel extends SocketChannel {

	/**
	 * Opens a new stream socket channel.
	 * @throws IOException If an I/O error occurs. 
	 */
	public StreamSocketChannel() throws IOException {
		// Opens no native socket: initSocket does, after construction.
		super();
	}

	/**
	 * Creates a new stream socket channel from the given native value.
	 *
	 * @param fd
	 *            The native value of the channel
	 * @throws IOException If an I/O error occurs. 
	 */
	public StreamSocketChannel(int fd) throws IOException {
		super(fd);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isStream() {
		return true;
	}

	/**
	 * Reads from the channel.
	 *
	 * @param data
	 *            where to read.
	 * @param offset
	 *            the offset in the array to write.
	 * @param length
	 *            the number of bytes to read.
	 * @param timeout
	 *            the timeout in ms. must be >= 0. 0 --> no timeout.
	 * @return the number of bytes read or zero if the connection is closed.
	 * @throws IOException
	 */
	public int read(byte[] data, int offset, int length, int timeout) throws IOException {
		try {
			// A deadline of 0 means no timeout. A timeout of 0 or less leaves it at 0. For
			// example, a timeout of 500 at platform time 10000 gives a deadline of 10500.
			long absoluteTimeout = 0;
			if (timeout > 0) {
				// Computes the absolute timeout when needed
				absoluteTimeout = Util.platformTimeMillis() + timeout;
			}
			// The native call returns 0 when the peer has closed the connection, so 0 marks end of
			// stream rather than an empty read.
			return StreamSocketChannelNatives.read(nfd.getNativeFD(), data, offset, length, absoluteTimeout);
		}  
		catch (NativeIOException e) {
			// Native error codes are mapped to IOException subtypes. One code is thrown as a
			// RuntimeException instead, and that escapes this method unchecked.
			throw NativeIOExceptionHandler.generateNativeIOException(e);
		}
	}

	/**
	 * Writes to the channel.
	 *
	 * @param data
	 *            where to write.
	 * @param offset
	 *            the offset in the array to write.
	 * @param length
	 *            the number of bytes to write.
	 * @return the number of written bytes.
	 * @throws IOException
	 */
	public int write(byte[] data, int offset, int length) throws IOException {
		try {
			return StreamSocketChannelNatives.write(nfd.getNativeFD(), data, offset, length);
		}
		catch (NativeIOException e) {
			throw NativeIOExceptionHandler.generateNativeIOException(e);
		}
	}

	/**
	 * Returns an estimated number of bytes that can be read or skipped without
	 * blocking for more input.
	 *
	 * @return the number of bytes available.
	 * @throws IOException
	 */
	public int available() throws IOException {
		try {
			return StreamSocketChannelNatives.available(nfd.getNativeFD());
		}
		catch (NativeIOException e) {
			throw NativeIOExceptionHandler.generateNativeIOException(e);
		}
	}

	/**
	 * Listens for a connection to be made and accept the connection when it is done.
	 * @param timeout The accept timeout, in milliseconds.
	 * @return The stream socket channel corresponding the accepted connection.
	 * @throws IOException
	 */
	public StreamSocketChannel accept(int timeout) throws IOException {
		try {
			// The deadline is computed the same way as in read: 0 waits with no limit.
			long absoluteTimeout = 0;
			if (timeout > 0) {
				// Computes the absolute timeout when needed
				absoluteTimeout = Util.platformTimeMillis() + timeout;
			}
			int newFd = StreamSocketChannelNatives.accept(nfd.getNativeFD(), absoluteTimeout);
			// The accepted connection gets its own channel that wraps the new native descriptor.
			// This channel keeps listening.
			return new StreamSocketChannel(newFd);
		}
		catch (NativeIOException e) {
			throw NativeIOExceptionHandler.generateNativeIOException(e);
		}
	}
}
