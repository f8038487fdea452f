/*
 * Holds one fragment of a message split by PacketBuilder: a session id shared by all fragments of
 * that message, the fragment's zero-based position and the index of the last fragment, on top of
 * PacketImpl's id and data.
 */
package org.ixrelix.server.packet;

public class SubsequentPacketImpl extends PacketImpl implements SubsequentPacket {
	

	/**
	 * Generated serial version
	 */
	private static final long serialVersionUID = -3415924798295034359L;

	private int sessionId;
	private int packetNumber;
	/**
	 * Index of the last fragment, not the count: a message split into 3 packets stores 2.
	 */
	private int maximumPacketNumber;
	
	public SubsequentPacketImpl(int sessionId, int packetNumber, int maximumPacketNumber) {
		this.sessionId = sessionId;
		this.packetNumber = packetNumber;
		this.maximumPacketNumber = maximumPacketNumber;
	}
	
	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public int getMaximumPacketNumber() {
		return maximumPacketNumber;
	}

	public void setMaximumPacketNumber(int maximumPacketNumber) {
		this.maximumPacketNumber = maximumPacketNumber;
	}

	public int getPacketNumber() {
		return packetNumber;
	}

	public void setPacketNumber(int packetNumber) {
		this.packetNumber = packetNumber;
	}

	@Override
	public String toString() {
		// Null data counts as 0 bytes, so a packet whose data was never set still prints.
		int len = data != null ? data.length : 0;
		return "Packet #" + getSessionId() + "-" + getId() + " (" + getPacketNumber()
			+ "/" + getMaximumPacketNumber() + ") " + len + " bytes";
	}	
}
