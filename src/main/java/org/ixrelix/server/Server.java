package org.ixrelix.server;

import java.io.IOException;
import java.net.InetAddress;

import org.ixrelix.message.Message;
import org.ixrelix.message.MessageListener;
import org.ixrelix.message.commands.Command;
import org.ixrelix.message.serialization.MessageSerializationException;

/**
 * The Communication Server Interface represents the minimal expected 
 * behaviour of a generic communication server  
 */
public interface Server {
	/**
	 * Initialize a new configuration but do not start server
	 * @param configuration
	 * @throws IOException
	 */
	void init(Configuration configuration) throws IOException;
	
	/**
	 * Start Server. Must call <code>init</code> once first. 
	 */
	void start();
	
	/**
	 * Stop Server.
	 */
	void stop();
	
	/**
	 * Send a message to all friends (peers) that are known at the time the
	 * messages is send. Depending on size a message might be deliver as a single packet
	 * or a session of packets.
	 * @param message
	 * @throws IOException in case of transport errors
	 * @throws MessageSerializationException in case of message format errors 
	 */
	void send(Message message) throws IOException, MessageSerializationException;

	/**
	 * Add this receiver to the server to get notified about received messages. 
	 * @param listener
	 */
	void addMessageListener(MessageListener listener);

	/**
	 * Add a new friend node to the server by using its address.
	 * 
	 * @param address
	 * @throws IOException
	 */
	void addFriend(InetAddress address) throws IOException;
	
	/**
	 * Send a command to this server
	 * @param cmd
	 */
	void handleCommand(Command cmd) throws IOException, MessageSerializationException;
	
	/**
	 * Add a new Peer Listener to this server to get notified
	 * when peers are noticed/lost.
	 * @param listener
	 */
	void addPeerListener(PeerListener listener);
	
	/**
	 * Access server configuration
	 * @return
	 */
	Configuration getConfiguration();
}
