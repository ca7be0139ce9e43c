package com.fenreren.support.net;

import com.fenreren.errors.NetErrors;
import com.fenreren.support.net.natives.DatagramSocketChannelNatives;
import com.fenreren.support.net.natives.MulticastSocketChannelNatives;
import com.fenreren.support.net.util.IPAddressConstants;
import com.fenreren.support.net.util.IntRef;
import com.fenreren.support.net.util.NativeIOExceptionHandler;

import ej.bon.ByteArray;
import ej.bon.Util;
import ej.error.Message;
import ej.sni.NativeIOException;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.PortUnreachableException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * java.net.SocketChannel allocation
 */
public class DatagramSocketChannel extends SocketChannel {

	/**
	 * Room for a 16-byte IPv6 address followed by a 4-byte port: 16 + 4 = 20.
	 */
	private static final int HOST_DATA_SIZE = 20;

	/**
	 * Constructor
	 * @throws IOException
	 */
	public DatagramSocketChannel() throws IOException {
		super();
	}

	/**
	 * @param isMulticast : true if this socket is a multicast socket
	 * @throws IOException
	 */
	public void initDatagramSocket(boolean isMulticast) throws IOException {
		if (isMulticast) {
			initMulticastSocket();
		} else {
			super.initSocket(false);
		}
	}

	public boolean isStream() {
		return false;
	}

	/****************
	 * UDP Socket
	 ****************/
	/*
	 * Send a datagram.
	 * @param data
	 * 		data being sent
	 * @param offset
	 * 		data offset
	 * @param length
	 * 		data length
	 * @param dst
	 * 		Address for destination
	 */	
	public void send(byte[] data, final int offset, final int length, final InetSocketAddress dst) throws IOException {


		InetAddress addr = dst.getAddress();
		// An unresolved InetSocketAddress has no address, so this fails before any native call.
		if (addr == null) {
			throw new NullPointerException();
		}

		byte[] hostAddr = addr.getAddress();
		final int dstAddrLength = addr.getAddress().length;
		if ((dstAddrLength != IPAddressConstants.IPV4_ADDRESS_SIZE) && (dstAddrLength != IPAddressConstants.IPV6_ADDRESS_SIZE)) {
			throw new SocketException(Message.at(NetErrors.getInstance(), NetErrors.J_EAFNOSUPPORT));
		}
		
		// Outside the try, so an invalid state surfaces as the plain J_EBADF IOException.
		final int fd = nfd.getNativeFD();
		int dstPort = dst.getPort();
		try {	        	
			DatagramSocketChannelNatives.send(fd, data, offset, length, hostAddr, hostAddr.length, dstPort);
		} catch (NativeIOException e) {
			throw handleNativeIOException(e);
		}
	}

	/*
	 * Read incoming datagram.
	 *
     * @param data
     *            the buffer where to read the incoming data
     * @param offset
     *            data's offset
     * @param length
     *            data's length
     * @param readLength
     *            an IntRef in which the length of the incoming data will be stored
     * @param timeout
     *     		  waiting read timeout in milliseconds (0 means no timeout)
     * 
     * @return the peer's address, or null if none was returned
	 */	
	public SocketAddress receive(final byte[] data, final int offset, final int length, final IntRef readLength, int timeout) throws IOException {
		byte[] hostPort = new byte[HOST_DATA_SIZE];

		try {
			final int fd = nfd.getNativeFD();
			int hostlen = 0;
			int receiveLength = 0;
			long absoluteTimeout = 0;

			// The relative timeout becomes an absolute deadline. For example, now 1000 ms plus a
			// timeout of 500 gives 1500. A timeout of zero or less stays 0, meaning no deadline.
			if (timeout > 0) {
				absoluteTimeout = Util.platformTimeMillis() + timeout;
			}
			
			final long ret =  DatagramSocketChannelNatives.receive(fd, data, offset, length, hostPort, hostPort.length,absoluteTimeout);

			// Low 32 bits carry the peer address length and high 32 bits the byte count. For
			// example, 0x0000004000000004 is 64 bytes from an IPv4 peer.
			hostlen = (int) (ret & 0xFFFFFFFF);
			receiveLength = (int) ((ret >> 32) & 0xFFFFFFFF);
			readLength.setValue(receiveLength);
			final int port;
			final InetAddress inAddress;
		
			// A length of 0 means the native layer gave no peer address, and the method returns
			// null.
			if (hostlen > 0) {
			    
				byte [] addr = new byte[hostlen];

				/* computed address has been filled at the beginning of the block */
				int addrLength = addr.length;
				System.arraycopy(hostPort, 0, addr, 0, addrLength);

				/* computed port has been filled at the end of the block */
				port = ByteArray.readInt(hostPort, addrLength);

				if (hostlen == IPAddressConstants.IPV4_ADDRESS_SIZE) {
					inAddress = Inet4Address.getByAddress(addr);
				} else if (hostlen == IPAddressConstants.IPV6_ADDRESS_SIZE) {
					inAddress = Inet6Address.getByAddress(addr);
				} else {
					throw new SocketException(Message.at(NetErrors.getInstance(), NetErrors.J_EAFNOSUPPORT));
				}
				
				return new InetSocketAddress(inAddress, port);
			} else {
				/* no peer address returned */
				return null;
			}
		} catch (NativeIOException e) {
			throw handleNativeIOException(e);
		}
		
		
	}

	public void disconnect() throws IOException {
		int fd;
		try {
			fd = nfd.getNativeFD();
			DatagramSocketChannelNatives.disconnect(fd);
		} catch (NativeIOException e) {
			throw NativeIOExceptionHandler.generateNativeIOException(e);
		}
	}


	/****************
	 * Multicast Socket
	 ****************/

	/*
	 * Set the Time-To-Live value for multicast packets sent by this socket.
	 */
	public void setTimeToLive(final int value) throws IOException {
		try {
			MulticastSocketChannelNatives.setTimeToLive(nfd.getNativeFD(), value);
		} catch (NativeIOException e) {
			throw NativeIOExceptionHandler.generateNativeIOException(e);
		}
	}

	/*
	 * Get the Time-To-Live value for multicast packets sent by this socket.
	 */
	public int getTimeToLive() throws IOException {
		try {
			return MulticastSocketChannelNatives.getTimeToLive(nfd.getNativeFD());
		} catch (NativeIOException e) {
			throw NativeIOExceptionHandler.generateNativeIOException(e);
		}
	}

	/**
	 * Copies only the interface's first address into the buffer and returns its length. A null
	 * interface or one with no address returns 0, so the native call gets an empty interface
	 * address.
	 */
	private int fillInterfaceAddress(final byte[] address, final NetworkInterface netIf) {
		InetAddress addr = null;

		if (netIf != null) {
			Enumeration<InetAddress> addresses = netIf.getInetAddresses();
			if (addresses.hasMoreElements()) {
				addr = addresses.nextElement();
			}
		}

		if (addr != null) {
			byte[] addrBytes = addr.getAddress();
			int len = addrBytes.length;
			System.arraycopy(addrBytes, 0, address, 0, len);
			return len;
		}

		return 0;
	}

	private void joinOrLeave(final boolean join, final InetAddress addr, final NetworkInterface netIf) throws IOException {
		if (addr == null) {
			throw new NullPointerException();
		}

		byte[] mcastAddr = addr.getAddress();
		// Sized for an IPv6 address, the largest one fillInterfaceAddress can copy.
		byte[] netIfAddr = new byte[IPAddressConstants.IPV6_ADDRESS_SIZE];
		int netIfAddrLength = fillInterfaceAddress(netIfAddr, netIf);

		try {

			/* check address type compatibility */
			int addrLength = addr.getAddress().length;
			if ((addrLength != IPAddressConstants.IPV4_ADDRESS_SIZE) && (addrLength != IPAddressConstants.IPV6_ADDRESS_SIZE)) {
				throw new SocketException(Message.at(NetErrors.getInstance(), NetErrors.J_EAFNOSUPPORT));
			}

			/* join or leave multicast group */
			final int fd = nfd.getNativeFD();
			MulticastSocketChannelNatives.joinOrLeave(fd, join, mcastAddr, mcastAddr.length, netIfAddr, netIfAddrLength);

		} catch (NativeIOException e) {
			throw handleNativeIOException(e);
		}
	}

	/*
	 * Join a given IP multicast group on a specific network interface.
	 */
	public void join(final InetAddress addr, final NetworkInterface netIf) throws IOException {
		joinOrLeave(true, addr, netIf);
	}

	/*
	 * Leave a given IP multicast group on a specific network interface.
	 */
	public void leave(final InetAddress addr, final NetworkInterface netIf) throws IOException {
		joinOrLeave(false, addr, netIf);
	}

	/*
	 * Translate SNI exceptions in valid java.net exceptions
	 */
	protected static IOException handleNativeIOException(final NativeIOException cause) {
		int errCode = cause.getErrorCode();
		// A refused datagram is reported as PortUnreachableException, the type java.net uses for
		// this case. All other codes use the generic translation.
		if (errCode == NetErrors.J_ECONNREFUSED) {
			PortUnreachableException portUnreachable = new PortUnreachableException(Message.at(NetErrors.getInstance(), errCode));
			portUnreachable.initCause(cause);
			return portUnreachable;
		}
		
		return NativeIOExceptionHandler.generateNativeIOException(cause);
	}
	
}
