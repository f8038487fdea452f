package org.ixrelix.server.packet;

import java.io.Serializable;

/**
 * A packet that carries a whole message, or the base of a fragment.
 */
public class PacketImpl implements Packet, Serializable {

	/**
	 * Both peers need the same value, or this class fails to deserialize.
	 */
	private static final long serialVersionUID = 7160918735412409286L;

	private int id;
	protected byte[] data;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
