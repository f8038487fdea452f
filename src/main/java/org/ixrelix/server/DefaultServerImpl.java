/*
 * Runs a peer on a multicast group. init joins the group and prepares the builders, start launches
 * the receiver thread, and send splits a message into packets and multicasts them. Received
 * datagrams may be forwarded to a friend proxy, then are deserialized and handed to
 * MessageBuilder, which calls back into handleCommand for Ping and Pong. A Ping clears and
 * rebuilds a peer map from Pong replies and reports it to peer listeners after a fixed wait. init
 * must run before the other methods.
 */
package org.ixrelix.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.ixrelix.message.Message;
import org.ixrelix.message.MessageBuilder;
import org.ixrelix.message.MessageListener;
import org.ixrelix.message.PeerInformation;
import org.ixrelix.message.commands.Command;
import org.ixrelix.message.commands.Ping;
import org.ixrelix.message.commands.Pong;
import org.ixrelix.message.serialization.MessageSerializationException;
import org.ixrelix.server.packet.Packet;
import org.ixrelix.server.packet.PacketBuilder;
import org.ixrelix.server.packet.serialization.PacketDeserializer;
import org.ixrelix.server.packet.serialization.PacketFormatException;
import org.ixrelix.server.packet.serialization.PacketSerializer;

public class DefaultServerImpl implements Runnable, Server
{
	private static Logger LOG = Logger.getLogger(DefaultServerImpl.class);
	private InetAddress group;
	private MulticastSocket multicastSocket;
	private Thread receiverThread;
	/**
	 * Volatile so the receiver thread sees the update from stop; the loop checks it after each
	 * receive or timeout.
	 */
	private volatile boolean running;
	private Configuration configuration;
	private MessageBuilder messageBuilder;
	private PacketBuilder packetBuilder;
	private PacketProxy friendPacketProxy;
	/**
	 * Concurrent because Pong handling on the receiver thread writes to it while the delayed
	 * reporting thread reads it.
	 */
	private ConcurrentHashMap<Long, PeerInformation> peers;
	private ArrayList<PeerListener> peerListeners;
	
	public void init(Configuration configuration) throws IOException
	{
		this.configuration = configuration;
		this.packetBuilder = new PacketBuilder(configuration);
		this.messageBuilder = new MessageBuilder(this);
		this.group = InetAddress.getByName(configuration.getMulticastAddress());
		this.multicastSocket = new MulticastSocket(configuration.getMulticastPort());
		multicastSocket.joinGroup(group);
		multicastSocket.setReuseAddress(configuration.getReuseAddress());
		// The timeout makes receive return regularly, every 100 ms here, so the loop can notice
		// running turning false.
		multicastSocket.setSoTimeout(configuration.getSoTimeout());
		peers = new ConcurrentHashMap<Long, PeerInformation>();
		peerListeners = new ArrayList<PeerListener>();
		receiverThread = new Thread(this);
		running = false;
	}
	
	public void start()
	{
		if (! running)
		{
			running = true;
			receiverThread.start();
		}
	}
	
	public void stop()
	{
		if (friendPacketProxy != null)
			friendPacketProxy.stop();
		running = false;
		try
		{
			// Waiting two socket timeouts, 200 ms with the fixed values, gives the receive loop
			// time to see the flag and exit.
			Thread.sleep(configuration.getSoTimeout() * 2);
		}
		catch (InterruptedException e)
		{
		}
	}

	public void send(final Message message) throws IOException, MessageSerializationException
	{
		try
		{
			Packet [] packets = packetBuilder.createPacket(message);
			
			// A single packet is sent on the caller's thread, so its IO errors reach the caller. A
			// longer message is sent from a new thread, and send returns at once.
			if (packets.length == 1)
			{
				byte[] data = PacketSerializer.serialize(packets[0]);
				DatagramPacket dgramPacket = new DatagramPacket(data, data.length, group, configuration.getMulticastPort());
				multicastSocket.send(dgramPacket);
			}
			else
			{
				Thread t = new Thread()
				{
					public void run()
					{
						try
						{
							for (int i=0;i<packets.length;i++)
							{
								if (LOG.isDebugEnabled())
									LOG.debug("Sending packet "+i+" of "+packets.length);
								byte[] data = PacketSerializer.serialize(packets[i]);
								DatagramPacket dgramPacket = new DatagramPacket(data, data.length, group, configuration.getMulticastPort());
								multicastSocket.send(dgramPacket);
						
								try
								{
									// Each packet is followed by a pause of
									// getSleepTimeBetweenSendPackets, 50 ms, so a 10-packet
									// message takes at least 500 ms to send.
									Thread.sleep(configuration.getSleepTimeBetweenSendPackets());
								}
								catch (InterruptedException e)
								{
								}
							}
						}
						catch (Exception e)
						{
							LOG.error("Send error", e);
						    // Failures on the sending thread cannot be thrown to the caller, so
						    // they reach message listeners through errorOccurred.
						    messageBuilder.errorOccurred(e);
						}				
					}
				};
				t.start();
			}
		}
		catch (PacketFormatException e)
		{
			throw new MessageSerializationException("Could not generate packets from message", e);
		}
   }

	public void run()
	{
		byte[] buf = new byte[configuration.getDatagramSize()];
		DatagramPacket recv = new DatagramPacket(buf, buf.length);
		while (running)
		{
			try
			{
				multicastSocket.receive(recv);
				// Only datagrams whose source port is the multicast port go to the proxy, and
				// forwarding happens before local deserialization.
				if (friendPacketProxy != null && recv.getPort() == configuration.getMulticastPort())
					friendPacketProxy.dispatch(recv.getData());
				Packet packet = PacketDeserializer.deserialize(recv.getData());
				
				if (LOG.isDebugEnabled())
					LOG.debug("Server received packet: "+packet+" now dispatching to message builder");
				
				messageBuilder.packetReceived(packet);
			}
			catch (SocketTimeoutException e)
			{
				// This is no error, the server normally runs into a timeout 
				// and keeps waiting for the next packet
			}
			catch (Exception e)
			{
				// Any other failure is logged and reported to listeners, and the loop keeps
				// receiving.
				LOG.error("Receive error", e);
			    messageBuilder.errorOccurred(e);
			}
		}
	}

	public void addMessageListener(MessageListener listener)
	{
		messageBuilder.addMessageListener(listener);
	}

	public void handleCommand(Command command) throws IOException, MessageSerializationException
	{
		if (command instanceof Ping)
		{
			// Clearing the map means only peers that answer this Ping are listed.
			peers.clear();
			send(new Pong(configuration.getPeerInformation()));
			
			// After getWaitTimeForAllPongs, 2000 ms, copies the map's values into a list and
			// passes it to every peer listener.
			new Thread()
			{
				public void run()
				{
					try
					{
						Thread.sleep(configuration.getWaitTimeForAllPongs());
						ArrayList<PeerInformation> peerList = new ArrayList<PeerInformation>();
						
						Iterator<Long> it = peers.keySet().iterator();
	

						while (it.hasNext())
							peerList.add(peers.get(it.next()));
						
						for (int i=0;i<peerListeners.size();i++)
							peerListeners.get(i).peerListChanged(peerList);
					}
					catch (InterruptedException e)
					{
						LOG.error(e);
					}
					
				}
			}.start();
			
		}
		else if( command instanceof Pong)
		{
			Pong pong = (Pong)command;
			PeerInformation peerInformation = pong.getPeerInformation();
			LOG.info("Add Peer: "+peerInformation.getNickname());
			// The map is keyed by id, so a repeated Pong from the same peer replaces its earlier
			// entry.
			peers.put(peerInformation.getId(), peerInformation);
		}

	}

	/**
	 * Synchronized so concurrent calls create only one proxy, which is started on first use.
	 */
	public synchronized void addFriend(InetAddress friend) throws IOException
	{
		if (friendPacketProxy == null)
		{
			friendPacketProxy = new PacketProxy(configuration);
			friendPacketProxy.start();
		}
		friendPacketProxy.addFriend(friend);
	}

	public void addPeerListener(PeerListener peerListener)
	{
		peerListeners.add(peerListener);
	}

	public Configuration getConfiguration()
	{
		return configuration;
	}

}
