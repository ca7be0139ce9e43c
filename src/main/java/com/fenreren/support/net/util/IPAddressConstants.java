package com.fenreren.support.net.util;

/**
 * Define addresses constants
 */
public interface IPAddressConstants {

	/** The size of an IPv6 address */
	public static final int IPV6_ADDRESS_SIZE = 16;
	

	/** The size of an IPv4 address */
	public static final int IPV4_ADDRESS_SIZE = 4;
}
