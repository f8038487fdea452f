package org.ixrelix.server.packet;

import java.util.Random;

import org.apache.log4j.Logger;
import org.ixrelix.message.Message;
import org.ixrelix.message.serialization.MessageSerializationException;
import org.ixrelix.message.serialization.MessageSerializer;
import org.ixrelix.server.Configuration;

public class PacketBuilder {
	private static Logger LOG = Logger.getLogger(PacketBuilder.class);
	
	private Random rand; 
	private Configuration configuration;
	
	public PacketBuilder(Configuration configuration) {
		rand = new Random(System.currentTimeMillis());
		this.configuration = configuration;
	}

	/**
	 * Create a packet array from the message. If the message fits
	 * into the packet size limit, a single <code>Packet</code> is
	 * returned; otherwise the message is split into
	 * <code>SubsequentPacket</code>s sharing one session id.
	 * 
	 * @param message
	 * @return array of packets representing this (broken )message
	 */
	public Packet[] createPacket(Message message) throws MessageSerializationException {
		byte[] flatmessage = MessageSerializer.serialize(message);
		// A message exactly getMaxMessageSize() long still goes as a single packet. The size must
		// be positive, or the division below throws ArithmeticException.
		if ( flatmessage.length > configuration.getMaxMessageSize() ) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("flatmessage.length: " + flatmessage.length
					+ "  configuration.getMaxMessageSize(): " + configuration.getMaxMessageSize());
			}

			// we have to create a subsequent packet with followup packets
			int numberOfPackets = flatmessage.length / configuration.getMaxMessageSize();
			
			if ( flatmessage.length % configuration.getMaxMessageSize() > 0)
				numberOfPackets++;
			
			// subsequent packets will send the ids 0...n with 0 being the first one
			SubsequentPacket[] p = new SubsequentPacket[numberOfPackets];
			// Every fragment of this message shares this session id, while each gets its own
			// random packet id.
			int subsequentPacketSessionId = rand.nextInt();
			
			for ( int i = 0; i < numberOfPackets; i++ ) {
			
				byte[] subsequentData = null;
				
				// There are two cases: i is a potential last packet or an intermediate packet
				if ( i < numberOfPackets - 1 ) {
					subsequentData = new byte[configuration.getMaxMessageSize()];
					System.arraycopy( flatmessage, i * configuration.getMaxMessageSize(), subsequentData, 0, 
							configuration.getMaxMessageSize() ); 
				}
				else {
					// Last packet and we only copy the remaning n bytes, n being 
					//    at most maxMessageSize and at least 1 
					int rest = flatmessage.length % configuration.getMaxMessageSize();
					// When the length divides evenly, the last fragment is full. For example, 2000
					// bytes with a maximum of 1000 gives two fragments of 1000 each.
					if ( rest == 0 )
						rest = configuration.getMaxMessageSize();
					subsequentData = new byte[rest];
					System.arraycopy( flatmessage, i * configuration.getMaxMessageSize(), subsequentData, 0, 
							rest );				
				}
				
				// The third argument is the last index, not the count. Three fragments carry
				// numbers 0 to 2 with a maximum of 2.
				p[i] = new SubsequentPacketImpl( subsequentPacketSessionId, i, numberOfPackets - 1 );
				
				// This packet is ready
				p[i].setId(rand.nextInt());
				p[i].setData(subsequentData);
			}
			return p;
		}
		
		Packet p = new PacketImpl();
		p.setId(rand.nextInt());
		p.setData(flatmessage);
		return new Packet[] { p };
	}
}
