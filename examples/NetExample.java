/*
 * Resolves the host given as the first argument and prints each address it has, then sends the
 * second argument over a TCP connection on the loopback address. The server channel is opened,
 * bound and set listening before the client connects, and accept then waits up to 1000 ms for that
 * pending connection.
 */
import com.fenreren.support.net.NetworkAddress;
import com.fenreren.support.net.StreamSocketChannel;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Resolves a host with the library, then sends a message over a loopback TCP connection made of
 * its stream socket channels.
 */
public class NetExample {

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.out.println("usage: java -agentpath:target/libnetnatives.so -cp target/classes examples/NetExample.java HOST MESSAGE");
			return;
		}
		for (byte[] address : NetworkAddress.getHostByName(args[0])) {
			System.out.println(args[0] + " has address " + InetAddress.getByAddress(address).getHostAddress());
		}

		InetAddress loopback = InetAddress.getByAddress(NetworkAddress.loopbackAddress());
		StreamSocketChannel server = new StreamSocketChannel();
		server.initSocket(true);
		// Port 0 lets the system pick a free port, which getLocalPort reports so the client can
		// connect to it.
		server.bind(new InetSocketAddress(loopback, 0));
		server.listen(1);
		StreamSocketChannel client = new StreamSocketChannel();
		client.initSocket(false);
		client.connect(new InetSocketAddress(loopback, server.getLocalPort()), 1000);
		StreamSocketChannel accepted = server.accept(1000);

		byte[] message = args[1].getBytes();
		client.write(message, 0, message.length);
		byte[] received = new byte[message.length];
		int count = 0;
		// A read may return fewer bytes than asked, so the loop keeps filling the rest of the
		// buffer; a return of 0 (end of stream) stops it early, and only count bytes are printed.
		while (count < received.length) {
			int read = accepted.read(received, count, received.length - count, 1000);
			if (read == 0) {
				break;
			}
			count += read;
		}
		System.out.println("server read: " + new String(received, 0, count));
		accepted.close();
		client.close();
		server.close();
	}
}
