package com.fenreren.support.net.natives;

import ej.sni.NativeIOException;

/**
 * Support for NetworkInterfaceNatives natives
 */
public class NetworkInterfaceNatives {

	/**
	 * Initialize the native part
	 */
	static {
		// Native setup is forced before any interface query. The flag checks (loopback, point to
		// point, up, multicast) return 1, 0 or -1, and -1 means the platform cannot tell. A result
		// of 0 from getMTU means the MTU is unknown.
		ChannelNatives.initializeNativePart();
	}

	/**
	 * Get the hardware address
	 * @param name the interface name
	 * @param length length of the interface name
	 * @param hardwareAddresses array in which the interface hardware address will be stored
	 * @param addrSize size of harwareAddresses
	 * @return the size of the harware address
	 * @exception NativeIOException
	 */
	public native static int getHardwareAddress(byte[] name, int length, byte[] hardwareAddresses, int addrSize) throws NativeIOException;

	/**
	 * Get the number of interfaces
	 * @return the number of interfaces
	 * @exception NativeIOException
	 */
	public native static int getVMInterfacesCount() throws NativeIOException;

	/**
	 * Gets the VM network interface with the given index
	 * @param intfIndex Index of the interface in the vm interfaces list. Starts from 0 (zero).
	 * @param strArray array in which the interface name is stored
	 * @param length length of strArray
	 * @return The length of the name of the interface with the given index
	 * @exception NativeIOException
	 */
	public native static int getVMInterface(int intfIndex, byte[] strArray, int length) throws NativeIOException;

	/**
	 * Gets the number of addresses of the VM network interface with the given index
	 * @param intfIndex Index of the interface in the vm interfaces list. Starts from 0 (zero).
	 * @param strArray array
	 * @param length length of strArray
	 * @return The number of inet addresses of the interface
	 * @exception NativeIOException
	 */
	public native static int getVMInterfaceAddressesCount(int intfIndex, byte[] strArray, int length) throws NativeIOException;

	/**
	 * Gets the address of the VM network interface with the given index
	 * @param intfIndex Index of the interface in the vm interfaces list. Starts from 0 (zero).
	 * @param strArray array
	 * @param length
	 * @param addressIndex Index of the address in the addresses list. Starts from 0 (zero).
	 * @param intfInetAddr
	 * @param addrSize size of intfInetAddr
	 * @exception NativeIOException
	 */
	public native static int getVMInterfaceAddress(int intfIndex, byte[] strArray, int length, int addressIndex, byte[] intfInetAddr, int addrSize) throws NativeIOException;

	/**
	 * Checks if the network interface is a loopback
	 * @param strArray
	 * @param length
	 * @return 1 the interface is a loopback, 0 no , -1 if unknown
	 * @exception NativeIOException
	 */
	public native static int isLoopback(byte[] strArray, int length) throws NativeIOException;

	/**
	 * Checks if the network interface is a point to point
	 * @param strArray
	 * @param length
	 * @return 1 the interface is a point to point, 0 no , -1 if unknown
	 * @exception NativeIOException
	 */
	public native static int isPointToPoint(byte[] strArray, int length) throws NativeIOException;

	/**
	 * Checks if the network interface is Up
	 * @param strArray
	 * @param length
	 * @return 1 the interface is up, 0 no , -1 if unknown
	 * @exception NativeIOException
	 */
	public native static int isUp(byte[] strArray, int length) throws NativeIOException;

	/**
	 * Checks if the network interface supports multicast
	 * @param strArray
	 * @param length
	 * @return 1 the interface supports multicast, 0 no , -1 if unknown
	 * @exception NativeIOException
	 */
	public native static int supportsMulticast(byte[] strArray, int length) throws NativeIOException;

	/**
	 * Gets the Maximum Transfer Unit (MTU) of the interface
	 * @return the MTU of the interface or zero if unknown
	 * @exception NativeIOException
	 */
	public native static int getMTU(byte[] strArray, int length) throws NativeIOException;

}
