/*
 * Exercises stream and datagram socket channels over the loopback interface. The tests cover
 * descriptor states and double close, socket options, bind conflicts, a TCP exchange with timeouts
 * and end of stream, unicast datagrams with their sender, and multicast through lo. A channel is
 * opened with initSocket or initDatagramSocket before any other call. The helpers bind to port 0
 * so the system picks a free port, and peers learn that port through getLocalPort.
 */
package com.fenreren.support.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.fenreren.support.net.util.IntRef;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketOptions;
import java.net.SocketTimeoutException;

import org.junit.Test;

public class SocketsTest {

	private static final byte[] LOOPBACK_BYTES = { 127, 0, 0, 1 };

	private static InetSocketAddress loopback(int port) throws IOException {
		return new InetSocketAddress(InetAddress.getByAddress(LOOPBACK_BYTES), port);
	}

	/**
	 * Returns a server channel that is already listening on a free loopback port, with a backlog
	 * of 5.
	 */
	private static StreamSocketChannel listening() throws IOException {
		StreamSocketChannel server = new StreamSocketChannel();
		server.initSocket(true);
		server.bind(loopback(0));
		server.listen(5);
		return server;
	}

	/**
	 * Opens a datagram channel, multicast-capable when asked, and binds it to the given local
	 * address.
	 */
	private static DatagramSocketChannel datagram(boolean multicast, InetSocketAddress local) throws IOException {
		DatagramSocketChannel channel = new DatagramSocketChannel();
		channel.initDatagramSocket(multicast);
		channel.bind(local);
		return channel;
	}

	@Test
	public void closedOnceThenBadDescriptor() throws IOException {
		StreamSocketChannel channel = new StreamSocketChannel();
		// The state's text tracks the descriptor: "<<invalid>>" before a socket is opened, the
		// native number while it is open, and "<<closed>>" after close. A second close fails with
		// the bad descriptor text.
		assertEquals("<<invalid>>", channel.getState().toString());
		channel.initSocket(false);
		assertEquals(String.valueOf(channel.getState().getNativeFD()), channel.getState().toString());
		channel.close();
		assertEquals("<<closed>>", channel.getState().toString());
		assertEquals("Bad socket file descriptor", assertThrows(IOException.class, channel::close).getMessage());
	}

	@Test
	public void optionsSetAndRead() throws IOException {
		StreamSocketChannel channel = new StreamSocketChannel();
		channel.initSocket(false);
		channel.setOption(SocketOptions.SO_REUSEADDR, true);
		assertEquals(true, channel.getOption(SocketOptions.SO_REUSEADDR));
		channel.setOption(SocketOptions.SO_RCVBUF, 65536);
		// The system may round the receive buffer up, so only a lower bound is checked.
		assertEquals(true, (Integer) channel.getOption(SocketOptions.SO_RCVBUF) >= 65536);
		channel.setOption(SocketOptions.SO_LINGER, false);
		// With linger turned off, SO_LINGER reads back as -1.
		assertEquals(-1, channel.getOption(SocketOptions.SO_LINGER));
		assertEquals("Invalid argument", assertThrows(SocketException.class, () -> channel.setOption(SocketOptions.SO_REUSEADDR, null)).getMessage());
		assertEquals("Socket option is not available",
				assertThrows(SocketException.class, () -> channel.setOption(999, 1)).getMessage());
		channel.close();
	}

	@Test
	public void bindToListeningPortFails() throws IOException {
		StreamSocketChannel server = listening();
		StreamSocketChannel other = new StreamSocketChannel();
		other.initSocket(true);
		assertThrows(BindException.class, () -> other.bind(loopback(server.getLocalPort())));
		other.close();
		server.close();
	}

	@Test
	public void tcpConnectionCarriesBytes() throws IOException {
		StreamSocketChannel server = listening();
		// Nothing is connecting yet, so a 50 ms accept times out; the server stays usable for the
		// accept that follows.
		assertThrows(SocketTimeoutException.class, () -> server.accept(50));
		StreamSocketChannel client = new StreamSocketChannel();
		client.initSocket(false);
		client.connect(loopback(server.getLocalPort()), 1000);
		StreamSocketChannel accepted = server.accept(1000);

		assertEquals(server.getLocalPort(), client.getPeerPort());
		assertEquals(client.getLocalPort(), accepted.getPeerPort());
		assertArrayEquals(LOOPBACK_BYTES, client.getLocalAddress());
		assertArrayEquals(LOOPBACK_BYTES, accepted.getPeerAddress());

		assertEquals(5, client.write("hello".getBytes(), 0, 5));
		byte[] buffer = new byte[5];
		// Reading 2 of the 5 sent bytes leaves 3 waiting, which available() reports before the
		// second read takes them.
		assertEquals(2, accepted.read(buffer, 0, 2, 1000));
		assertEquals(3, accepted.available());
		assertEquals(3, accepted.read(buffer, 2, 3, 1000));
		assertEquals("hello", new String(buffer));
		// Every sent byte has been consumed, so a 50 ms read times out.
		assertThrows(SocketTimeoutException.class, () -> accepted.read(buffer, 0, 5, 50));
		client.close();
		// Once the client has closed, read returns 0 for end of stream instead of throwing.
		assertEquals(0, accepted.read(buffer, 0, 5, 1000));
		accepted.close();
		server.close();
	}

	@Test
	public void datagramsCarryBytesAndSender() throws IOException {
		DatagramSocketChannel sender = datagram(false, loopback(0));
		DatagramSocketChannel receiver = datagram(false, loopback(0));
		sender.send("hello".getBytes(), 0, 5, loopback(receiver.getLocalPort()));
		byte[] buffer = new byte[16];
		IntRef length = new IntRef();
		// receive fills the buffer, stores the byte count in the IntRef and returns the sender's
		// address and port.
		assertEquals(loopback(sender.getLocalPort()), receiver.receive(buffer, 0, buffer.length, length, 1000));
		assertEquals("hello", new String(buffer, 0, length.getValue()));
		assertThrows(SocketTimeoutException.class, () -> receiver.receive(buffer, 0, buffer.length, length, 50));

		// Timeout 0 means no deadline. After disconnect, reading the peer port throws
		// SocketException.
		sender.connect(loopback(receiver.getLocalPort()), 0);
		assertEquals(receiver.getLocalPort(), sender.getPeerPort());
		sender.disconnect();
		assertThrows(SocketException.class, sender::getPeerPort);
		sender.close();
		receiver.close();
	}

	@Test
	public void multicastGroupOnLoopback() throws IOException {
		NetworkInterface lo = NetworkInterface.getByName("lo");
		InetAddress group = InetAddress.getByAddress(new byte[] { (byte) 239, 1, 2, 3 });
		// The receiver binds to the any-address on a free port and joins the group on lo. The
		// sender chooses lo with IP_MULTICAST_IF2, so its datagram leaves on the interface the
		// receiver joined.
		DatagramSocketChannel receiver = datagram(true, new InetSocketAddress(InetAddress.getByAddress(new byte[4]), 0));
		receiver.join(group, lo);
		DatagramSocketChannel sender = datagram(true, loopback(0));
		sender.setOption(SocketOptions.IP_MULTICAST_IF2, lo);
		sender.send("hello".getBytes(), 0, 5, new InetSocketAddress(group, receiver.getLocalPort()));
		byte[] buffer = new byte[16];
		IntRef length = new IntRef();
		receiver.receive(buffer, 0, buffer.length, length, 1000);
		assertEquals("hello", new String(buffer, 0, length.getValue()));
		receiver.leave(group, lo);

		// The time to live and the outgoing interface set by address through IP_MULTICAST_IF both
		// read back as they were set.
		sender.setTimeToLive(3);
		assertEquals(3, sender.getTimeToLive());
		sender.setOption(SocketOptions.IP_MULTICAST_IF, InetAddress.getByAddress(LOOPBACK_BYTES));
		assertEquals(InetAddress.getByAddress(LOOPBACK_BYTES), sender.getOption(SocketOptions.IP_MULTICAST_IF));
		sender.close();
		receiver.close();
	}
}
