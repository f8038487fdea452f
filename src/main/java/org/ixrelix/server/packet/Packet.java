package org.ixrelix.server.packet;

/**
 * Generic packet
 */
public interface Packet {
	/**
	 * A simple identifier for the packet format 
	 */
	public static final int VERSION_TAG = 0x0AFFE001;
	
	/**
	 * Pseudo Identifier for this packet
	 * @return
	 */
	public int getId();
	
	/**
	 * PacketBuilder sets a fresh random int here for every packet, including each fragment.
	 */
	public void setId(int id);
	
	/**
	 * Access the packet's data 
	 * @return
	 */
	public byte[] getData();
	
	/**
	 * Set the packet's data
	 * @param data
	 */
	public void setData(byte[] data);
}
