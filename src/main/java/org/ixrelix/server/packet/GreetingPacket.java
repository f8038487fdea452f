package org.ixrelix.server.packet;

/**
 * First contact between two peers.
 *
 */
public class GreetingPacket extends PacketImpl {
	/**
	 * Both peers need the same value, or this class fails to deserialize.
	 */
	private static final long serialVersionUID = -2417439761394643270L;
}
