/*
 * Receives each packet, possibly rejecting it with PacketFormatException, and reports exceptions
 * through errorOccurred.
 */
package org.ixrelix.server.packet;

import org.ixrelix.server.packet.serialization.PacketFormatException;

public interface PacketListener {
	void packetReceived( Packet p ) throws PacketFormatException;
	void errorOccurred( Exception e );
}
