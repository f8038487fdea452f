/*
 * Turns bytes written by PacketSerializer back into a Packet: it reads the int version tag,
 * compares it with Packet.VERSION_TAG, then reads one object. Class resolution is limited to
 * Packet types, String, arrays of primitives and classes whose name starts with the packet package
 * prefix, which includes its subpackages; proxy classes are refused. Any exception, including a
 * wrong tag, is rethrown as PacketFormatException wrapping the cause.
 */
package org.ixrelix.server.packet.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.apache.log4j.Logger;
import org.ixrelix.server.packet.Packet;

public class PacketDeserializer {
	private static Logger LOG = Logger.getLogger(PacketDeserializer.class);
	
	/**
	 * Deserialize a packet from a raw byte array
	 * @param data
	 * @return packet instance
	 * @throws PacketFormatException if the data is not deserializable or not in the correct format
	 */
	public static final Packet deserialize(byte[] data) throws PacketFormatException { 
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Try to deserialize packet with " + data.length + " bytes");
			}
			
			// Each class named in the stream must pass isPacketClass before it is used; a refused
			// class aborts the read with InvalidClassException.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					Class<?> cls = super.resolveClass(desc);
					if (!isPacketClass(cls)) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in packet");
					}
					return cls;
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Unexpected proxy class in packet");
				}
			};
			// You have to use readobject in the same order as writeobject.
			int version = in.readInt();
			if ( version != Packet.VERSION_TAG )
				throw new Exception( "Unknown version tag in packet" );
			return (Packet) in.readObject();
		} catch ( Exception e ) {
			throw new PacketFormatException("Could not deserialize packet", e);
		}
	}

	private static boolean isPacketClass(Class<?> cls) {
		// Only arrays of primitives pass, such as byte[] for packet data; Object[] is refused.
		if (cls.isArray()) {
			return cls.getComponentType().isPrimitive();
		}
		String packetName = Packet.class.getName();
		String packetPackage = packetName.substring(0, packetName.lastIndexOf('.') + 1);
		return Packet.class.isAssignableFrom(cls) || cls == String.class
			|| cls.getName().startsWith(packetPackage);
	}

}
