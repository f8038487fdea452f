package org.ixrelix.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Relays datagrams between friends and the local multicast group. It sends to each friend's proxy
 * port and forwards datagrams received from friends into the group.
 */
public class PacketProxy implements Runnable {
	private static Logger LOG = Logger.getLogger(PacketProxy.class);

	private Configuration configuration;
	private DatagramSocket recvSocket;
	private DatagramSocket sendSocket;
	// our multicast group
	private InetAddress group;
	private MulticastSocket multicastSocket;
	private volatile boolean running;
	// list of friends connected to use as bridges
	// (stored as String)
	private CopyOnWriteArrayList<String> friends;
	
	public PacketProxy(Configuration configuration) throws IOException {
		this.configuration = configuration;
		this.running = false;
		// Friends are sent to on this same proxy port, so every peer must use the same proxy port.
		this.recvSocket = new DatagramSocket(configuration.getProxyPort());
		// The timeouts let the run loop recheck running. A timeout of zero makes receive block
		// until the next datagram arrives.
		this.recvSocket.setSoTimeout(configuration.getSoTimeout());
		this.group = InetAddress.getByName(configuration.getMulticastAddress());
		// Relayed datagrams go out from a port of this socket's own, not the multicast port, so that
		// the server can tell them apart and does not send them back to friends.
		this.multicastSocket = new MulticastSocket();
		this.multicastSocket.setReuseAddress(configuration.getReuseAddress());
		this.multicastSocket.setSoTimeout(configuration.getSoTimeout());
		this.multicastSocket.joinGroup(group);
		this.sendSocket = new DatagramSocket();
		this.friends = new CopyOnWriteArrayList<String>();
	}
	
	/**
	 * Start the packet proxy service
	 */
	public void start() {
		running = true;
		Thread t = new Thread(this);
		t.start();
	}
	
	public void addFriend(InetAddress friend) {
		// Stored as a host-address string so it matches getHostAddress() of incoming datagrams.
		// Adding a friend twice makes dispatch send to it twice.
		friends.add(friend.getHostAddress());
	}
	
	/**
	 * Called by the server to dispatch data to all friends via
	 * some kind of packets.
	 * @param data
	 * @throws IOException
	 */
	public void dispatch(byte[] data) throws IOException {
		// Nothing is sent before start(), after stop(), or after the run loop has ended on an
		// error.
		if (!running) {
			return;
		}
		for (int i = 0; i < friends.size(); i++) {
			// Create & send DatagramPackets
			InetAddress address = InetAddress.getByName(friends.get(i));
			sendSocket.send(new DatagramPacket(data, data.length, address, configuration.getProxyPort()));
			if (LOG.isDebugEnabled()) {
				LOG.debug("Dispatched datagram to " + friends.get(i));
			}
		}
	}
	
	public void run() {
		// Prepare copy-packet
		byte[] buf = new byte[configuration.getDatagramSize()];
		DatagramPacket recv = new DatagramPacket(buf, buf.length);
		try {
			while (running) {
				try {
					// Receive from proxy
					recvSocket.receive(recv);
					String ipAddressOfForeignHost = recv.getAddress().getHostAddress();
					// Only datagrams from friends are forwarded. Others are dropped.
					if (friends.contains(ipAddressOfForeignHost)) {
						if (LOG.isDebugEnabled()) {
							LOG.debug("Routing packet from friend host to our multicast: " + ipAddressOfForeignHost);
						}
						// route the packet into our multicastnetwork
						recv.setAddress(group);
						recv.setPort(configuration.getMulticastPort());
						multicastSocket.send(recv);
					} else {
						// only datagrams from known hosts are relayed
						if (LOG.isDebugEnabled()) {
							LOG.debug("Discarding packet from host " + ipAddressOfForeignHost + " not in friends list");
						}
					}
				} catch (SocketTimeoutException soe) {
					// Ignore timeouts, pausing 100 ms after each
					Thread.sleep(100);
				}
			}
		} catch ( Exception e ) {
			// Any error other than a timeout ends the loop for good and clears running.
			LOG.error(e);
			running = false;
		}
	}
	/**
	 * Cleanly exit proxy
	 */
	public void stop() {
		running = false;
	}
}
