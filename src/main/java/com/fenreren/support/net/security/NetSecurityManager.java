package com.fenreren.support.net.security;

import java.net.InetAddress;
import java.net.SocketPermission;

/**
 * The SecurityManager for the current implementation.
 */
public class NetSecurityManager {

	/**
	 * Checks if the application can modify the content handler and socket factory
	 * @exception SecurityException if the Security manager does not have the permission setFactory
	 */
	public static void checkSetFactory(SecurityManager manager) {
		manager.checkPermission(new RuntimePermission("setFactory"));
	}

	/**
	 * Checks listen permission for the given port
	 * @param port
	 * @exception SecurityException if the Security manager does not have the permission listen to the port
	 */
	public static void checkListen(SecurityManager manager, int port) {
		// Port 0 requests a dynamic port, so the check covers the open range "localhost:1024-".
		// Any fixed port is checked by itself; for example, 8080 gives "localhost:8080".
		String listenIPandDynamicPort = "localhost:"+(port == 0 ? "1024-":String.valueOf(port)) ; 
		manager.checkPermission(new SocketPermission(listenIPandDynamicPort,"listen"));
	}
	
	/**
	 * Checks multicast permission for the given address
	 * @param maddr
	 * @exception SecurityException if the Security manager does not have multicast permission
	 */
	public static void checkMulticast(SecurityManager manager, InetAddress maddr) {
		// The multicast check uses the group's host address with no port, so it covers every port
		// for both accept and connect.
		manager.checkPermission(new SocketPermission(maddr.getHostAddress(),"accept,connect"));
	}

	/**
	 * Checks permission to accept a connection to host:port
	 * @param host
	 * @param port
	 * @exception SecurityException if the Security manager does not have the permission accept the connection to host:port
	 */
	public static void checkAccept(SecurityManager manager, String host, int port) {
		manager.checkPermission(new SocketPermission(host.toString()+":"+port,"accept"));
	}

	/**
	 * Checks permission to open a socket to host:port
	 * @param host
	 * @param port
	 * @exception SecurityException if the Security manager does not have the permission to open a connection to host:port
	 */
	public static void checkConnect(SecurityManager manager, String host, int port) {
		// A port of -1 means only name resolution is needed. Any other port requires connect
		// permission on "host:port".
		if (port == -1)
			manager.checkPermission(new SocketPermission(host,"resolve"));
		else
			manager.checkPermission(new SocketPermission(host.toString()+":"+port,"connect"));
	}
	
	
}
