/*
 * Loads the configuration file named by Configuration, builds a server from it and registers a
 * message listener and a peer listener before calling start. It then sends a Ping, waits, sends
 * one FileMessage per command-line path, and waits again so replies and files can be printed. Both
 * waits use the configured wait time for pongs. Stopping sits in a finally block, so the server is
 * stopped even when building or sending a FileMessage throws out of main.
 */
package org.ixrelix.example;

import java.io.File;
import java.util.ArrayList;

import org.ixrelix.message.FileMessage;
import org.ixrelix.message.Message;
import org.ixrelix.message.MessageListener;
import org.ixrelix.message.MessageReceivedEvent;
import org.ixrelix.message.PeerInformation;
import org.ixrelix.message.commands.Ping;
import org.ixrelix.server.Configuration;
import org.ixrelix.server.PeerListener;
import org.ixrelix.server.Server;
import org.ixrelix.server.ServerFactory;

/**
 * Example caller: looks for peers, sends each file named on the command line to the group,
 * prints what arrives and the peers found, then stops.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		Configuration configuration = Configuration.load(new File(Configuration.getConfigurationFilename()));
		Server server = ServerFactory.create(configuration);
		server.addMessageListener(new MessageListener()
		{
			public void messageReceived(MessageReceivedEvent event)
			{
				Message message = event.getMessage();
				// A FileMessage also prints its name and byte count; any other message prints only
				// its class name.
				if (message instanceof FileMessage)
				{
					FileMessage file = (FileMessage)message;
					System.out.println("Received " + message.getClass().getSimpleName() + " " + file.getFilename() + ", " + file.getData().length + " bytes");
				}
				else
					System.out.println("Received " + message.getClass().getSimpleName());
			}

			public void errorOccurred(Exception e)
			{
				System.out.println("Error: " + e);
			}
		});
		server.addPeerListener(new PeerListener()
		{
			// Each change hands over the whole list, so peers already printed are printed again.
			public void peerListChanged(ArrayList<PeerInformation> peers)
			{
				for (PeerInformation peer : peers)
					System.out.println("Peer: " + peer.getBuddyInfo());
			}
		});
		server.start();
		try
		{
			// The Ping goes out first so that peers answer and the peer list fills before any file
			// is sent.
			server.send(new Ping());
			// Peers that start at about the same time are listening by then
			Thread.sleep(configuration.getWaitTimeForAllPongs());
			// Each argument is read as a file path; a file that cannot be read, or one over the
			// limit FileMessage enforces, throws an IOException here and ends main.
			for (String name : args)
				server.send(new FileMessage(new File(name)));
			// The extra 1000 ms give the last files time to arrive and print before stop runs.
			Thread.sleep(configuration.getWaitTimeForAllPongs() + 1000);
		}
		finally
		{
			server.stop();
		}
	}
}
