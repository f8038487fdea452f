/*
 * Checked exception raised when a packet cannot be serialized or deserialized; the two-argument
 * constructor keeps the cause.
 */
package org.ixrelix.server.packet.serialization;

public class PacketFormatException extends Exception {

	/**
	 * Auto generated serial version
	 */
	private static final long serialVersionUID = 3865318693083139606L;
	
	public PacketFormatException(String msg)
	{
		super( msg );
	}
	
	public PacketFormatException(String msg, Exception e )
	{
		super( msg, e );
	}

}
