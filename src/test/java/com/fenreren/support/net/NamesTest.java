package com.fenreren.support.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenreren.errors.NetErrors;
import com.fenreren.support.net.natives.NetworkInterfaceNatives;

import ej.sni.NativeIOException;
import ej.sni.SNI;

import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.junit.Test;

public class NamesTest {

	private static final byte[] LOOPBACK_BYTES = { 127, 0, 0, 1 };

	@Test
	public void namesAndAddresses() throws Exception {
		// getHostByName can return several addresses, so the test only requires that one of them
		// is 127.0.0.1.
		assertTrue(Arrays.stream(NetworkAddress.getHostByName("localhost")).anyMatch(a -> Arrays.equals(LOOPBACK_BYTES, a)));
		// Spaces make the lookup fail on this machine, before any query leaves it.
		assertThrows(UnknownHostException.class, () -> NetworkAddress.getHostByName("no such host"));
		assertEquals("localhost", NetworkAddress.getHostByAddr(LOOPBACK_BYTES));
		assertArrayEquals(LOOPBACK_BYTES, NetworkAddress.loopbackAddress());
		assertArrayEquals(new byte[4], NetworkAddress.lookupInaddrAny());
		assertFalse(NetworkAddress.getLocalHostname().isEmpty());
	}

	@Test
	public void loopbackInterfaceFoundByIndex() throws Exception {
		int count = NetworkInterfaceNatives.getVMInterfacesCount();
		assertTrue(count > 0);
		byte[] name = new byte[16];
		int index = -1;
		// Walks the interface indexes from 0, filling name as a 0-terminated byte string, until it
		// reads lo or reaches the last index; the assertion after the loop fails if no interface
		// is named lo.
		do {
			NetworkInterfaceNatives.getVMInterface(++index, name, name.length);
		} while (!"lo".equals(SNI.toJavaString(name)) && index < count - 1);
		assertEquals("lo", SNI.toJavaString(name));

		byte[] address = new byte[4];
		boolean found = false;
		// Counts down from the interface's address count, reading each address into four bytes and
		// noting whether any of them equals 127.0.0.1.
		for (int i = NetworkInterfaceNatives.getVMInterfaceAddressesCount(index, name, name.length); --i >= 0;) {
			NetworkInterfaceNatives.getVMInterfaceAddress(index, name, name.length, i, address, address.length);
			found |= Arrays.equals(LOOPBACK_BYTES, address);
		}
		assertTrue(found);
		assertEquals(1, NetworkInterfaceNatives.isLoopback(name, name.length));
		assertEquals(1, NetworkInterfaceNatives.isUp(name, name.length));
		assertEquals(0, NetworkInterfaceNatives.isPointToPoint(name, name.length));
		NetworkInterface lo = NetworkInterface.getByName("lo");
		assertEquals(lo.supportsMulticast() ? 1 : 0, NetworkInterfaceNatives.supportsMulticast(name, name.length));
		assertEquals(lo.getMTU(), NetworkInterfaceNatives.getMTU(name, name.length));
		assertTrue(lo.getMTU() > 0);
		// A six-byte buffer receives the full hardware address; a two-byte buffer is rejected with
		// the J_WRONG_MAC_ADDRESS_SIZE code.
		assertEquals(6, NetworkInterfaceNatives.getHardwareAddress(name, name.length, new byte[6], 6));
		assertEquals(NetErrors.J_WRONG_MAC_ADDRESS_SIZE, assertThrows(NativeIOException.class,
				() -> NetworkInterfaceNatives.getHardwareAddress(name, name.length, new byte[2], 2)).getErrorCode());
	}
}
