/*
 * Wraps the native calls for host names and addresses as static helpers. Each helper passes a
 * fixed-size byte buffer and its capacity to a native. It then turns what the native wrote into
 * Java values. Host names are converted from the C-string bytes in the buffer, and addresses are
 * trimmed to the byte count the native reports. Every NativeIOException is rethrown as an
 * UnknownHostException through the shared handler.
 */
package com.fenreren.support.net;

import com.fenreren.support.net.natives.DNSNatives;
import com.fenreren.support.net.natives.NetworkAddressNatives;
import com.fenreren.support.net.util.NativeIOExceptionHandler;

import ej.sni.NativeIOException;
import ej.sni.SNI;

import java.net.UnknownHostException;

/**
 * Class that handles the DNS
 */
public class NetworkAddress {
		
	private static final int HOST_NAME_MAX_SIZE = 253;
	/**
	 * This size is enough for an IPv6 address, so it also fits a 4-byte IPv4 address.
	 */
	private static final int IP_ADDR_MAX_SIZE = 16;

	public static String getLocalHostname() throws UnknownHostException {
		byte[] localHostNameBuffer = new byte[HOST_NAME_MAX_SIZE];
		
		try {
			NetworkAddressNatives.getLocalHostnameNative(localHostNameBuffer, localHostNameBuffer.length);
			return SNI.toJavaString(localHostNameBuffer);
		} catch (NativeIOException ex) {
			throw NativeIOExceptionHandler.generateNativeUnknownHostException(ex);
		}
	}
	
	/*
	 * lookup for inaddr_any.
	 */
	public static byte[] lookupInaddrAny() throws UnknownHostException {
		byte[] addrBuffer = new byte[IP_ADDR_MAX_SIZE];
		try {
			// The native returns how many bytes it wrote, for example 4 for IPv4 or 16 for IPv6.
			// The copy then drops the unused tail of the buffer.
			int addrSize = NetworkAddressNatives.lookupInaddrAny(addrBuffer, addrBuffer.length);
			byte[] lookupInaddrAny = new byte[addrSize];
			System.arraycopy(addrBuffer, 0, lookupInaddrAny, 0, addrSize);
			return lookupInaddrAny;
		} catch (NativeIOException ex) {
			throw NativeIOExceptionHandler.generateNativeUnknownHostException(ex);
		}
	}

	/*
	 * loopback address.
	 */
	public static byte[] loopbackAddress() throws UnknownHostException {
		byte[] addrBuffer = new byte[IP_ADDR_MAX_SIZE];
		try {
			int addrSize = NetworkAddressNatives.loopbackAddress(addrBuffer, addrBuffer.length);
			byte[] loopbackAddress = new byte[addrSize];
			System.arraycopy(addrBuffer, 0, loopbackAddress, 0, addrSize);
			return loopbackAddress;
		} catch (NativeIOException ex) {
			throw NativeIOExceptionHandler.generateNativeUnknownHostException(ex);
		}
	}

	
	public static byte[][] getHostByName(final String hostname) throws UnknownHostException {
		// The encoded byte count is passed next to the converted buffer so the native receives the
		// name's length explicitly.
		final int hostnameLength = hostname.getBytes().length;
		final byte[] hostnameBuffer = SNI.toCString(hostname);
		try {
			// The number of addresses is asked for first, so the result array can be sized. If the
			// count is zero, the loop body never runs and an empty array is returned.
			int nb = DNSNatives.getHostByNameCount(hostnameBuffer, hostnameLength);
			byte[][] res;
			res = new byte[nb][];
			byte[] addressBuffer = new byte[IP_ADDR_MAX_SIZE];
			
			// The pre-decrement fills the indices from nb-1 down to 0. With nb = 2, index 1 is
			// filled first, then index 0. One shared buffer is reused, so each address is copied
			// out before the next native call.
			while (--nb >= 0) {
				final int hostAddrLen = DNSNatives.getHostByNameAt(nb, hostnameBuffer, hostnameLength, addressBuffer, addressBuffer.length);
				res[nb] = new byte[hostAddrLen];
				System.arraycopy(addressBuffer, 0, res[nb],0, hostAddrLen);
			}
			
			return res;
		} catch (NativeIOException ex) {
			throw NativeIOExceptionHandler.generateNativeUnknownHostException(ex);
		}

	}

	public static String getHostByAddr(final byte[] ip) throws UnknownHostException {
		try {
			byte[] hostname = new byte[HOST_NAME_MAX_SIZE];
			// The native's return value is not used; the name is read back from the buffer that
			// the native filled.
			DNSNatives.getHostByAddr(ip, ip.length,hostname, hostname.length);
			return SNI.toJavaString(hostname);
		} catch (NativeIOException e) {
			throw NativeIOExceptionHandler.generateNativeUnknownHostException(e);
		}
	}

}
