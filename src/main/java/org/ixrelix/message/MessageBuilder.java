/*
 * Turns received packets into messages and routes them. A single packet is deserialized at once.
 * Fragments are spooled to temp files, keyed by session and number, until every number from 0 to
 * the maximum has arrived; they are then joined in order and deserialized. Commands go to the
 * server's handleCommand, while other messages and errors go to registered listeners. The fragment
 * map is state shared across calls.
 */
package org.ixrelix.message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.ixrelix.message.commands.Command;
import org.ixrelix.message.serialization.MessageDeserializer;
import org.ixrelix.message.serialization.MessageSerializationException;
import org.ixrelix.server.Server;
import org.ixrelix.server.packet.Packet;
import org.ixrelix.server.packet.PacketListener;
import org.ixrelix.server.packet.SubsequentPacket;
import org.ixrelix.server.packet.serialization.PacketFormatException;

public class MessageBuilder implements PacketListener
{
   private ArrayList<MessageListener> messageListeners;
	/**
	 * Maps "sessionId_packetNumber" to the absolute path of the temp file holding that fragment's
	 * bytes. Entries are removed once their message is reassembled.
	 */
	private HashMap<String, String> fileParts;
	private Server server;

	public MessageBuilder(Server server)
	{
		this.server = server;
		messageListeners = new ArrayList<MessageListener>();
		fileParts = new HashMap<String, String>();
	}
	
	public void errorOccurred(Exception e)
   {
      for (MessageListener listener : messageListeners)
         listener.errorOccurred(e);
   }

   /**
    * Any failure here, including a failed deserialization or an error from handleCommand, is
    * rethrown as PacketFormatException.
    */
   public void packetReceived(Packet packet) throws PacketFormatException
	{
	   try
	   {
   		byte[] flatMessage = null;
   		
   		if (packet instanceof SubsequentPacket)
   		{
   			SubsequentPacket spacket = (SubsequentPacket)packet;
   			byte[] data = spacket.getData();
   			// deleteOnExit removes the fragments of a message that never completes when the JVM
   			// exits.
   			File file = File.createTempFile("ixrelix_", spacket.getSessionId() + "_" + spacket.getPacketNumber());
   			file.deleteOnExit();
   			
   			
   			fileParts.put(spacket.getSessionId() + "_" + spacket.getPacketNumber(), file.getAbsolutePath());
   			FileOutputStream fout = new FileOutputStream(file);
   			fout.write(data);
   			fout.close();
   			   			
   			// Parts may arrive in any order: put them together once all of them are here
   			boolean complete = true;
   			// The range is inclusive: a maximum packet number of 2 needs keys 0, 1 and 2 before
   			// the message counts as complete.
   			for (int i=0;i<spacket.getMaximumPacketNumber()+1;i++)
   				complete &= fileParts.containsKey(spacket.getSessionId() + "_" + i);
   			if (complete)
   			{
   				ByteArrayOutputStream out = new ByteArrayOutputStream();
   				for (int i=0;i<spacket.getMaximumPacketNumber()+1;i++)
   				{
   					// Removing each key here clears the session's entries, so a later session
   					// reusing the same id starts empty.
   					File f = new File(fileParts.remove(spacket.getSessionId() + "_" + i));
   					FileInputStream in = new FileInputStream(f);
   					int b;
   					while ((b = in.read()) >= 0)
   						out.write(b);
   					
   					in.close();
   					f.delete();
   				}
   					
   				flatMessage = out.toByteArray();
   			}
   		} else if (packet instanceof Packet)
   		{
   			flatMessage = packet.getData();
   		}
   		
   		if (flatMessage != null)
   		{
   		   Message message = MessageDeserializer.deserialize(flatMessage);
            messageReceived(message);
   		}
	   }
	   catch (Exception e)
      {
         throw new PacketFormatException("Could not handle packet", e);
      }
	}

	/**
	 * A null message is neither a command nor passed to listeners.
	 */
	private void messageReceived(Message message) throws IOException, MessageSerializationException
   {
      // Handle command first
      if (message instanceof Command)
      {
      	server.handleCommand((Command)message);
      } else
      {
      	MessageReceivedEvent event = new MessageReceivedEvent(message);
			if (message != null)
			{
				for (MessageListener listener : messageListeners)
					listener.messageReceived(event);            
			}
      }
   }
	
	public void addMessageListener(MessageListener listener)
	{
      messageListeners.add(listener);
   }

}
