package org.ixrelix.server.packet.serialization;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;
import org.ixrelix.server.packet.Packet;

public class PacketSerializer {
	private static Logger LOG = Logger.getLogger(PacketSerializer.class);

	/**
	 * Serialize packet into bytearray
	 * @param packet
	 * @return raw byte array
	 * @throws PacketFormatException if the packet could not be serialized
	 */
	public static final byte[] serialize(Packet packet) throws PacketFormatException {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// Output is the int VERSION_TAG followed by the packet object. PacketDeserializer
			// reads them back in exactly this order.
			ObjectOutputStream out = new ObjectOutputStream(bout);
			// First write version tag
			out.writeInt( Packet.VERSION_TAG );
			// Write generic packet object
			out.writeObject(packet);
			// Closing flushes the object stream, so the byte array then holds the complete output.
			out.close();
			byte[] data = bout.toByteArray();
			if (LOG.isDebugEnabled()) {
				LOG.debug("Serialized packet to bytearray with " + data.length + " bytes");
			}
			
			return data;
		} catch (Exception e) {
			throw new PacketFormatException("Could not serialize packet", e);
		}
	}
}
