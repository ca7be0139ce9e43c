package com.fenreren.support.net;

import com.fenreren.errors.NetErrors;
import com.fenreren.support.net.natives.SocketChannelNatives;
import com.fenreren.support.net.util.IPAddressConstants;
import com.fenreren.support.net.util.NativeIOExceptionHandler;

import ej.bon.Util;
import ej.error.Message;
import ej.sni.NativeIOException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * A socket channel: opens its native socket, connects it and reads its local and peer ends.
 */
public abstract class SocketChannel extends Channel {

	/**
	 * Creates a channel with no native socket: initSocket or initMulticastSocket opens it.
	 */
	public SocketChannel() {
		super();
	}

	/**
	 * Creates a channel from the given native value.
	 *
	 * @param fd
	 *            The native value of the channel
	 * @throws IOException If an I/O error occurs.
	 */
	public SocketChannel(int fd) throws IOException {
		super(fd);
	}

	/**
	 * Opens the native socket of this channel.
	 *
	 * @param server
	 *            true for a server socket, false for a stream or datagram socket as isStream() tells.
	 * @throws IOException If an I/O error occurs.
	 */
	public void initSocket(boolean server) throws IOException {
		try {
			setNativeFD(server ? SocketChannelNatives.serverSocket() : SocketChannelNatives.socket(!isStream()));
		} catch (NativeIOException e) {
			throw NativeIOExceptionHandler.generateNativeIOException(e);
		}
	}

	/**
	 * Opens the native multicast socket of this channel.
	 *
	 * @throws IOException If an I/O error occurs.
	 */
	public void initMulticastSocket() throws IOException {
		try {
			setNativeFD(SocketChannelNatives.multicastSocket());
		} catch (NativeIOException e) {
			throw NativeIOExceptionHandler.generateNativeIOException(e);
		}
	}

	/**
	 * Connects this channel to the given address.
	 *
	 * @param address
	 *            the peer address and port.
	 * @param timeout
	 *            the timeout in ms. 0 --> no timeout.
	 * @throws IOException If an I/O error occurs.
	 */
	public void connect(InetSocketAddress address, int timeout) throws IOException {
		byte[] addr = address.getAddress().getAddress();
		if ((addr.length != IPAddressConstants.IPV4_ADDRESS_SIZE) && (addr.length != IPAddressConstants.IPV6_ADDRESS_SIZE)) {
			throw new SocketException(Message.at(NetErrors.getInstance(), NetErrors.J_EAFNOSUPPORT));
		}
		try {
			long absoluteTimeout = 0;
			if (timeout > 0) {
				absoluteTimeout = Util.platformTimeMillis() + timeout;
			}
			SocketChannelNatives.connect(nfd.getNativeFD(), addr, address.getPort(), addr.length, absoluteTimeout);
		} catch (NativeIOException e) {
			throw NativeIOExceptionHandler.generateNativeIOException(e);
		}
	}

	public int getLocalPort() throws IOException {
		try {
			return SocketChannelNatives.getLocalPort(nfd.getNativeFD());
		} catch (NativeIOException e) {
			throw NativeIOExceptionHandler.generateNativeIOException(e);
		}
	}

	public int getPeerPort() throws IOException {
		try {
			return SocketChannelNatives.getPeerPort(nfd.getNativeFD());
		} catch (NativeIOException e) {
			throw NativeIOExceptionHandler.generateNativeIOException(e);
		}
	}

	/**
	 * @return the bytes of the local address.
	 */
	public byte[] getLocalAddress() throws IOException {
		return getAddress(true);
	}

	/**
	 * @return the bytes of the peer address.
	 */
	public byte[] getPeerAddress() throws IOException {
		return getAddress(false);
	}

	private byte[] getAddress(boolean local) throws IOException {
		byte[] buffer = new byte[IPAddressConstants.IPV6_ADDRESS_SIZE];
		try {
			int fd = nfd.getNativeFD();
			int length = local ? SocketChannelNatives.getLocalAddress(fd, buffer, buffer.length)
					: SocketChannelNatives.getPeerAddress(fd, buffer, buffer.length);
			byte[] address = new byte[length];
			System.arraycopy(buffer, 0, address, 0, length);
			return address;
		} catch (NativeIOException e) {
			throw NativeIOExceptionHandler.generateNativeIOException(e);
		}
	}
}
