package com.fenreren.support.net.security;

import java.net.NetPermission;
import java.net.SocketPermission;

/**
 * The SecurityManager for URL class
 */
public class URLSecurityManager {
	
	
	/**
	 * Checks permission to open a socket to host:port, or to resolve host when port is -1
	 * @param host
	 * @param port
	 * @exception SecurityException if the Security manager does not have the permission to open a connection to host:port
	 */
	public static void checkConnect(SecurityManager manager, String host, int port) {
		// As in NetSecurityManager, -1 checks only "resolve". Otherwise the target is "host:port",
		// for example "host:80" with "connect".
		if (port == -1)
			manager.checkPermission(new SocketPermission(host,"resolve"));
		else
			manager.checkPermission(new SocketPermission(host.toString()+":"+port,"connect"));
	}
	
	
	/**
	 * Checks if the application can modify the content handler and socket factory
	 * @exception SecurityException if the Security manager does not have the permission setFactory
	 */
	public static void checkSetFactory(SecurityManager manager) {
		manager.checkPermission(new RuntimePermission("setFactory"));
	}

	
	/**
	 * Checks if the application can retrieve network interface 
	 * @exception SecurityException if the Security manager does not have the permission getNetworkInformation
	 */
	public static void checkGetNetworkInformation(SecurityManager manager){
		// Listing network interfaces requires the getNetworkInformation NetPermission.
		manager.checkPermission(new NetPermission("getNetworkInformation"));
	}
	
}
