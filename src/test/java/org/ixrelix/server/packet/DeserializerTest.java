/*
 * Checks that both deserializers refuse input they do not allow. PacketDeserializer needs a
 * leading int equal to Packet.VERSION_TAG and then a packet class, and reports failures as
 * PacketFormatException. MessageDeserializer reads an untagged object stream and reports a refused
 * class as MessageDeserializationException. In both, a refused class shows up as an
 * InvalidClassException cause.
 */
package org.ixrelix.server.packet;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.ixrelix.message.serialization.MessageDeserializationException;
import org.ixrelix.message.serialization.MessageDeserializer;
import org.ixrelix.server.packet.serialization.PacketDeserializer;
import org.ixrelix.server.packet.serialization.PacketFormatException;
import org.junit.Test;

/**
 * Bytes from the wire are read only with their version tag and their allowed classes.
 */
public class DeserializerTest {

	/**
	 * Produces what ObjectOutputStream writes: its stream header, then the optional int tag, then
	 * the object. A null tag leaves the int out, as message bytes carry none.
	 */
	private static byte[] write(Integer tag, Object o) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bout);
		if (tag != null)
			out.writeInt(tag);
		out.writeObject(o);
		// close flushes buffered block data, so toByteArray returns the whole stream.
		out.close();
		return bout.toByteArray();
	}

	/**
	 * With byClassCheck false any cause is accepted. With true the cause must be an
	 * InvalidClassException, showing the class itself was refused.
	 */
	private static void assertPacketRefused(byte[] data, boolean byClassCheck) throws Exception {
		try {
			PacketDeserializer.deserialize(data);
			fail("packet accepted");
		} catch (PacketFormatException e) {
			assertTrue(e.getCause().toString(), !byClassCheck || e.getCause() instanceof InvalidClassException);
		}
	}

	@Test
	public void packetNeedsVersionTagAndPacketClasses() throws Exception {
		// The right tag with PacketImpl must read without throwing.
		PacketDeserializer.deserialize(write(Packet.VERSION_TAG, new PacketImpl()));
		assertPacketRefused(write(Packet.VERSION_TAG + 1, new PacketImpl()), false);
		// Date is serializable but not a packet class, so the right tag alone must not let it
		// through.
		assertPacketRefused(write(Packet.VERSION_TAG, new Date()), true);
	}

	@Test
	public void messageRefusesClassesOutsideItsPackages() throws Exception {
		try {
			// File is a serializable JDK class outside the message packages.
			MessageDeserializer.deserialize(write(null, new File("x")));
			fail("message accepted");
		} catch (MessageDeserializationException e) {
			assertTrue(e.getCause() instanceof InvalidClassException);
		}
	}
}
