/*
 * Each test gets a server built from the default configuration, started in @Before and stopped in
 * @After. Its listener puts every delivered message and every reported error into one queue, and
 * tests wait up to 10 seconds on that queue. The server hears its own multicast sends. The tests
 * cover small and split messages, reassembly when parts arrive in reverse order, the peer list
 * after a Ping, errors for datagrams that are no packet, and proxy forwarding limited to friends.
 */
package org.ixrelix.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.ixrelix.message.FileMessage;
import org.ixrelix.message.MessageListener;
import org.ixrelix.message.MessageReceivedEvent;
import org.ixrelix.message.PeerInformation;
import org.ixrelix.message.commands.Ping;
import org.ixrelix.server.packet.Packet;
import org.ixrelix.server.packet.PacketBuilder;
import org.ixrelix.server.packet.serialization.PacketSerializer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs on stand-in LAN host a (stubs/lan), where the multicast group stays on lo.
 */
public class ServerTest
{
	private Server server;
	/**
	 * Filled on the server's listener thread and read by the test thread. The element type is
	 * Object because messages and exceptions share it.
	 */
	private final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();

	@Before
	public void startServer() throws Exception
	{
		server = ServerFactory.createDefault();
		server.addMessageListener(new MessageListener()
		{
			public void messageReceived(MessageReceivedEvent event)
			{
				received.add(event.getMessage());
			}

			public void errorOccurred(Exception e)
			{
				// Queuing errors next to messages makes a waiting test fail at once, with the
				// exception shown in the assertion text, instead of timing out.
				received.add(e);
			}
		});
		server.start();
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	private byte[] receiveFileData() throws InterruptedException
	{
		// poll returns null after 10 seconds; null fails instanceof, so a timeout reports "got
		// null".
		Object o = received.poll(10, TimeUnit.SECONDS);
		assertTrue("expected a FileMessage, got " + o, o instanceof FileMessage);
		return ((FileMessage)o).getData();
	}

	@Test
	public void smallMessageReachesOwnListener() throws Exception
	{
		byte[] data = "hello".getBytes("UTF-8");
		server.send(new FileMessage(data));
		assertArrayEquals(data, receiveFileData());
	}

	@Test
	public void largeMessageArrivesWhole() throws Exception
	{
		// The serialized message is larger than the data, so three times the maximum splits into
		// at least four packets.
		byte[] data = new byte[server.getConfiguration().getMaxMessageSize() * 3];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte)i;
		server.send(new FileMessage(data));
		assertArrayEquals(data, receiveFileData());
	}

	@Test
	public void largeMessageArrivesWholeWhenItsLastPartComesFirst() throws Exception
	{
		Configuration c = server.getConfiguration();
		byte[] data = new byte[c.getMaxMessageSize() * 2];
		// Building the packets locally instead of calling server.send lets the test choose the
		// order they go out in; twice the maximum gives at least three packets.
		Packet[] packets = new PacketBuilder(c).createPacket(new FileMessage(data));
		DatagramSocket socket = new DatagramSocket();
		// Sends from the last index down to 0, so the server sees the final part first.
		for (int i = packets.length - 1; i >= 0; i--)
		{
			byte[] d = PacketSerializer.serialize(packets[i]);
			// Sent to the multicast address and port in the configuration, where the server
			// listens.
			socket.send(new DatagramPacket(d, d.length, InetAddress.getByName(c.getMulticastAddress()), c.getMulticastPort()));
		}
		socket.close();
		assertArrayEquals(data, receiveFileData());
	}

	@Test
	public void pingGivesOwnPeerInformation() throws Exception
	{
		// Peer lists arrive on another thread; the queue hands them to the test thread.
		final BlockingQueue<ArrayList<PeerInformation>> lists = new LinkedBlockingQueue<ArrayList<PeerInformation>>();
		server.addPeerListener(new PeerListener()
		{
			public void peerListChanged(ArrayList<PeerInformation> peers)
			{
				lists.add(peers);
			}
		});
		server.send(new Ping());
		// Only the first list is checked, and it must contain the server's own id, so the server
		// answers its own Ping.
		ArrayList<PeerInformation> peers = lists.poll(10, TimeUnit.SECONDS);
		assertNotNull(peers);
		long id = server.getConfiguration().getPeerInformation().getId();
		boolean found = false;
		for (PeerInformation p : peers)
			found |= p.getId() == id;
		assertTrue(found);
	}

	@Test
	public void datagramThatIsNoPacketReachesErrorOccurred() throws Exception
	{
		Configuration c = server.getConfiguration();
		byte[] junk = "no packet".getBytes("UTF-8");
		DatagramSocket socket = new DatagramSocket();
		socket.send(new DatagramPacket(junk, junk.length, InetAddress.getByName(c.getMulticastAddress()), c.getMulticastPort()));
		socket.close();
		// The first item queued must be an Exception passed to errorOccurred, not a message and
		// not nothing.
		assertTrue(received.poll(10, TimeUnit.SECONDS) instanceof Exception);
	}

	/** Only one proxy can bind the proxy port in a JVM: this is the one test with friends. */
	@Test
	public void proxyForwardsFriendsOnly() throws Exception
	{
		server.addFriend(InetAddress.getByName("127.0.0.2"));
		// The stranger is sent first, so if the proxy forwarded it, the first FileMessage polled
		// would read "stranger" and the assertion would fail.
		sendToProxy("127.0.0.3", "stranger");
		sendToProxy("127.0.0.2", "friend");
		assertEquals("friend", new String(receiveFileData(), "UTF-8"));
	}

	/**
	 * Sends only packets[0], since a short text fits one packet. Binding the socket to the given
	 * loopback address with port 0 makes that address the source the proxy sees; the address must
	 * exist on the host.
	 */
	private void sendToProxy(String from, String text) throws Exception
	{
		Configuration c = server.getConfiguration();
		Packet[] packets = new PacketBuilder(c).createPacket(new FileMessage(text.getBytes("UTF-8")));
		byte[] data = PacketSerializer.serialize(packets[0]);
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(from, 0));
		// Goes to the proxy port on loopback, not to the multicast group.
		socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), c.getProxyPort()));
		socket.close();
	}
}
