/*
 * Holds per-user settings, namely the peer's own information and a tray flag, persisted to a file
 * with Java serialization, plus fixed network and timing values. The file holds an int version,
 * which must be 1, followed by the Configuration object. load first writes a default file when
 * none exists and remembers the path, so save writes back to it. A static block measures packet
 * framing overhead once, and the largest message payload per datagram is derived from it.
 */
package org.ixrelix.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Random;

import org.apache.log4j.Logger;
import org.ixrelix.message.PeerInformation;
import org.ixrelix.message.PeerStatus;
import org.ixrelix.server.packet.Packet;
import org.ixrelix.server.packet.PacketImpl;
import org.ixrelix.server.packet.SubsequentPacket;
import org.ixrelix.server.packet.SubsequentPacketImpl;
import org.ixrelix.server.packet.serialization.PacketFormatException;
import org.ixrelix.server.packet.serialization.PacketSerializer;

public class Configuration implements Serializable
{
	private static final long serialVersionUID = -7320384059878150073L;
	private static Logger LOG = Logger.getLogger(Configuration.class);
	private PeerInformation peerInformation;
	private boolean useTrayIcon;
	/**
	 * Transient, so it is not written to the file; load sets it to the absolute path it read from.
	 */
	private transient String filename;
	
	/**
	 * Bytes a serialized packet adds beyond its data. It stays 0 if the static measurement fails.
	 */
	private static int packetOverhead = 0;

	static
	{
		try
		{
			// Both packet kinds are serialized with 10 data bytes and the larger surplus wins. If
			// the subsequent packet serializes to 90 bytes and the plain one to 70, the overhead
			// is max(80, 60) = 80.
			int datasize = 10;
			SubsequentPacket sp = new SubsequentPacketImpl(10, 1, 10);
			sp.setData(new byte[datasize]);
			byte[] subsequentPacketBytes = PacketSerializer.serialize(sp);
			
			Packet p = new PacketImpl();
			p.setData(new byte[datasize]);
			byte[] packetBytes = PacketSerializer.serialize(p);
			
			packetOverhead = Math.max(subsequentPacketBytes.length - datasize, packetBytes.length - datasize);
		}
		catch (PacketFormatException e)
		{
			LOG.error("Static calc of data len failed", e);
		}
	}
	/**
	 * Private; instances come from createDefault or from deserializing a saved file.
	 */
	private Configuration()
	{
	}


	/**
	 * Fills the peer information from the OS user name, a random id, the local host's address and
	 * active status. The result has no filename set.
	 */
	public static Configuration createDefault() throws IOException
	{
		Configuration configuration = new Configuration();
		PeerInformation peerInformation = new PeerInformation();
		peerInformation.setNickname(System.getProperty("user.name"));
		peerInformation.setId(rnd.nextLong());
		peerInformation.setIpAddress(InetAddress.getLocalHost().getHostAddress());
		peerInformation.setAvatarPictureData(null); // No avatar picture by default
		peerInformation.setStatus(PeerStatus.active);
		configuration.setPeerInformation(peerInformation);
		configuration.useTrayIcon = false;
		return configuration;
	}
	
	public static Configuration load(File configurationFile) throws IOException, ClassNotFoundException
	{
		try
		{
			LOG.info("Loading config: "+configurationFile);
			// A missing file is first written with defaults, so the read below opens a version-1
			// file.
			if (! configurationFile.exists())
				createDefaultConfiguration(configurationFile);
			FileInputStream fin = new FileInputStream(configurationFile);
			try
			{
				ObjectInputStream in = new ObjectInputStream(fin);
				int version = in.readInt();
				
				// Currently only supporting version 1
				if (version != 1)
					throw new IOException("Wrong configuration file version detected");
				
				// Runs only after the version check, so a file with a different version fails
				// before any object is read.
				Configuration configuration = (Configuration)in.readObject();
				configuration.filename = configurationFile.getAbsolutePath();
				in.close();
				return configuration;
			}
			finally
			{
				fin.close();
			}
		}
		catch (IOException e)
		{
			// An IOException is logged and rethrown; a ClassNotFoundException passes through
			// unlogged.
			LOG.error(e);
			throw e;
		}
	}
	
	/**
	 * Save this configuration to file
	 */
	public void save() throws IOException
	{
		// Uses the layout load expects: the version int 1, then this object.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filename));
		
		// Version 1
		out.writeInt(1);
		out.writeObject(this);
		out.close();
		
		LOG.info("Configuration saved successfully");
	}

	private static void createDefaultConfiguration(File configurationFile) throws IOException
	{
		LOG.error("Creating default config...");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(configurationFile));
		
		// Version 1
		out.writeInt(1);
		
		// Writes a configuration built by createDefault, in the same layout that save produces.
		out.writeObject(createDefault());
		out.close();
		LOG.info("Default config created successfully");
	}

	public static String getConfigurationFilename()
	{
		return "configuration.bin";
	}


	public String getMulticastAddress()
	{
		return "228.24.6.71";
	}

	public int getMulticastPort()
	{
		return 7788;
	}

	public boolean getReuseAddress()
	{
		return true;
	}

	/**
	 * Returns the datagram size
	 */
	public int getDatagramSize()
	{
		return 5000;
	}

	public int getSoTimeout()
	{
		return 100;
	}

	// 	Max Message size is dependend on Datagram
	public int getMaxMessageSize()
	{
		 // With a 5000-byte datagram and 80 bytes of overhead this returns 4920. If the overhead
		 // stayed 0, it returns the full 5000.
		 return getDatagramSize() - packetOverhead;
	}

	public File getTempDir()
	{
		// Falls back to the literal path when the java.io.tmpdir property is unset.
		return new File(System.getProperty("java.io.tmpdir", "c:\\temp"));
	}

	public long getSleepTimeBetweenSendPackets()
	{
		return 50L;
	}
	
	public int getProxyPort()
	{
		return 22334;
	}


	public PeerInformation getPeerInformation()
	{
		return peerInformation;
	}

	public void setPeerInformation(PeerInformation peerInformation)
	{
		this.peerInformation = peerInformation;
	}

	/**
	 * Keys are matched case-insensitively after trimming; status values are trimmed but compared
	 * case-sensitively. Each accepted change is saved at once. An unknown key or an invalid value
	 * raises IOException without saving.
	 */
	public void set(String key, String val) throws IOException
	{
		key = key.toLowerCase().trim();
		val = val.trim();
		
		if (key.equals("nickname"))
		{
			getPeerInformation().setNickname(val);
			save();
		}
		else if (key.equals("tray"))
		{
			setUseTrayIcon(convertValToBoolean(val));
			save();
		}
		else if (key.equals("status"))
		{
			if (val.equals("active"))
			{
				peerInformation.setStatus(PeerStatus.active);
				save();
			}
			else if (val.equals("busy"))
			{
				peerInformation.setStatus(PeerStatus.busy);
				save();
			}
			else
				throw new IOException("I've expected 'active' or 'busy' but got '"+val+"'");
		}
		else
			throw new IOException("Configuration command not valid: "+key +" = "+val);

	}

	/**
	 * Accepts true/on and false/off in any case, so " ON " gives true. Anything else raises
	 * IOException.
	 */
	private boolean convertValToBoolean(String val) throws IOException
	{
		String s = val.trim().toLowerCase();
		if (s.equals("true") || s.equals("on"))
			return true;
		if (s.equals("false") || s.equals("off"))
			return false;
		throw new IOException("true or false expected, but it was '"+s+"'");
	}
	
	/** How many milliseconds to wait, until all Pongs are arrived */
	public long getWaitTimeForAllPongs()
	{
		return 2000;
	}

	public boolean isUseTrayIcon()
	{
		return useTrayIcon;
	}

	public void setUseTrayIcon(boolean useTrayIcon)
	{
		this.useTrayIcon = useTrayIcon;
	}
	
	/**
	 * Builds a two-column HTML table for display, with one row per setting or fixed value.
	 */
	public String toHtmlString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<table>");
		sb.append("<tr><td>nickname</td><td>")
		.append(getPeerInformation().getNickname())
		.append("</td></tr>");
		
		sb.append("<tr><td>ipaddress</td><td>")
		.append(getPeerInformation().getIpAddress())
		.append("</td></tr>");

		sb.append("<tr><td>id</td><td>")
		.append(Long.toHexString(getPeerInformation().getId()))
		.append("</td></tr>");
		
		sb.append("<tr><td>datagram size</td><td>")
		.append(getDatagramSize())
		.append("</td></tr>");
		
		sb.append("<tr><td>max message size</td><td>")
		.append(getMaxMessageSize())
		.append("</td></tr>");
		
		sb.append("<tr><td>multicast port</td><td>")
		.append(getMulticastPort())
		.append("</td></tr>");
		
		sb.append("<tr><td>proxy port</td><td>")
		.append(getProxyPort())
		.append("</td></tr>");
		
		sb.append("<tr><td>reuse address</td><td>")
		.append(getReuseAddress())
		.append("</td></tr>");
		
		sb.append("<tr><td>sleep time between send packets</td><td>")
		.append(getSleepTimeBetweenSendPackets())
		.append("</td></tr>");
		
		sb.append("<tr><td>so timeout</td><td>")
		.append(getSoTimeout())
		.append("</td></tr>");
		
		sb.append("<tr><td>waittime for all pongs</td><td>")
		.append(getWaitTimeForAllPongs())
		.append("</td></tr>");
		
		sb.append("<tr><td>configuration filename</td><td>")
		.append(getConfigurationFilename())
		.append("</td></tr>");
		
		sb.append("<tr><td>multicast address</td><td>")
		.append(getMulticastAddress())
		.append("</td></tr>");
		
		sb.append("<tr><td>tenp dir</td><td>")
		.append(getTempDir())
		.append("</td></tr>");
		
		
		sb.append("</table>");
		return sb.toString();
	}
	
   public int getMaxPageLength()
   {
      return 8000;
   }
   
   /**
    * Source of the random peer id in createDefault. The static block above does not use it, so its
    * later position in the class does not matter.
    */
   private static final Random rnd = new Random();
}
