/*
 * Checks which permission each NetSecurityManager and URLSecurityManager check asks of a security
 * manager. The manager given records the name and actions of each permission instead of deciding,
 * so the expected list follows the order of the calls.
 */
package com.fenreren.support.net.security;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SecurityManagersTest {

	/** Records each permission asked, as "name actions". */
	private final List<String> asked = new ArrayList<>();

	@SuppressWarnings("removal")
	private final SecurityManager manager = new SecurityManager() {
		@Override
		public void checkPermission(Permission permission) {
			asked.add(permission.getName() + " " + permission.getActions());
		}
	};

	@Test
	public void netChecksAskTheirPermissions() throws Exception {
		// Port 0 asks to listen on localhost ports 1024 and up, while a fixed port names only that
		// port; in checkConnect, a port of -1 asks only to resolve the host.
		NetSecurityManager.checkListen(manager, 0);
		NetSecurityManager.checkListen(manager, 8080);
		NetSecurityManager.checkMulticast(manager, InetAddress.getByAddress(new byte[] { (byte) 239, 1, 2, 3 }));
		NetSecurityManager.checkAccept(manager, "host", 80);
		NetSecurityManager.checkConnect(manager, "host", -1);
		NetSecurityManager.checkConnect(manager, "host", 80);
		NetSecurityManager.checkSetFactory(manager);
		assertEquals(Arrays.asList("localhost:1024- listen,resolve", "localhost:8080 listen,resolve",
				"239.1.2.3 connect,accept,resolve", "host:80 accept,resolve", "host resolve", "host:80 connect,resolve",
				"setFactory "), asked);
	}

	@Test
	public void urlChecksAskTheirPermissions() {
		URLSecurityManager.checkConnect(manager, "host", -1);
		URLSecurityManager.checkConnect(manager, "host", 80);
		URLSecurityManager.checkSetFactory(manager);
		URLSecurityManager.checkGetNetworkInformation(manager);
		assertEquals(Arrays.asList("host resolve", "host:80 connect,resolve", "setFactory ", "getNetworkInformation "), asked);
	}
}
