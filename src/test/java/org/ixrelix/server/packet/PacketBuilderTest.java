/*
 * Checks where PacketBuilder splits a message, counting serialized message bytes rather than
 * FileMessage data. Exactly the maximum stays one plain packet. One byte more gives two
 * SubsequentPackets numbered 0 and 1, with maximum number 1 and one shared session id, the second
 * holding the extra byte. Twice the maximum gives two full packets.
 */
package org.ixrelix.server.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.ixrelix.message.FileMessage;
import org.ixrelix.message.serialization.MessageSerializer;
import org.ixrelix.server.Configuration;
import org.junit.Test;

public class PacketBuilderTest {
	/** A message that serializes to exactly the given number of bytes. */
	private FileMessage messageOfSize(int size) throws Exception {
		// Measures the serialized size of an empty FileMessage and removes it from the data
		// length. For example, if empty is e bytes, data of size - e bytes should serialize to
		// size; size must be at least e.
		int empty = MessageSerializer.serialize(new FileMessage(new byte[0])).length;
		FileMessage m = new FileMessage(new byte[size - empty]);
		// Holds only if the overhead does not depend on the array length; otherwise the test fails
		// here and not in the split checks.
		assertEquals(size, MessageSerializer.serialize(m).length);
		return m;
	}

	@Test
	public void splitsOnlyPastTheMaximum() throws Exception {
		Configuration configuration = Configuration.createDefault();
		PacketBuilder builder = new PacketBuilder(configuration);
		int max = configuration.getMaxMessageSize();

		Packet[] one = builder.createPacket(messageOfSize(max));
		assertEquals(1, one.length);
		// An unsplit message goes out as a plain packet, not a SubsequentPacket.
		assertFalse(one[0] instanceof SubsequentPacket);

		Packet[] two = builder.createPacket(messageOfSize(max + 1));
		assertEquals(2, two.length);
		for (int i = 0; i < 2; i++) {
			SubsequentPacket p = (SubsequentPacket) two[i];
			assertEquals(i, p.getPacketNumber());
			// The maximum packet number is the last index, count - 1, so 1 for two packets.
			assertEquals(1, p.getMaximumPacketNumber());
			assertEquals(((SubsequentPacket) two[0]).getSessionId(), p.getSessionId());
		}
		// With max + 1 bytes the first packet takes max bytes and the second the remaining 1, so
		// parts are filled front to back.
		assertEquals(1, two[1].getData().length);

		Packet[] even = builder.createPacket(messageOfSize(2 * max));
		assertEquals(2, even.length);
		// Two times max fills both packets exactly, with no empty third packet.
		assertEquals(max, even[1].getData().length);
	}
}
