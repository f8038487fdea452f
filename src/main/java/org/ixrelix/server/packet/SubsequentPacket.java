package org.ixrelix.server.packet;

/**
 * This represents a packet that is part of an exploded bundle
 * and has a <code>sessionId</code> (that refers to a bundle)
 * and has a maximum packet number.
 */
public interface SubsequentPacket extends Packet {
	public void setSessionId( int sessionId );
	public int getSessionId();
	
	public void setPacketNumber( int packetNumber );
	public int getPacketNumber();
	
	/**
	 * The maximum is the index of the last fragment, one less than the fragment count.
	 */
	public void setMaximumPacketNumber( int maximumPacketNumber );
	public int getMaximumPacketNumber();
}
