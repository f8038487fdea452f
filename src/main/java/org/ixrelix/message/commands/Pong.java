/*
 * Reply to a Ping that carries the sender's PeerInformation, which the server stores in its peer
 * map under the peer's id.
 */
package org.ixrelix.message.commands;

import org.ixrelix.message.PeerInformation;

public class Pong extends Command
{

	private static final long serialVersionUID = 4092317043311090496L;
	private PeerInformation peerInformation;

	public Pong(PeerInformation peerInformation)
	{
		this.peerInformation = peerInformation;
	}

	public PeerInformation getPeerInformation()
	{
		return peerInformation;
	}

	public void setPeerInformation(PeerInformation peerInformation)
	{
		this.peerInformation = peerInformation;
	}

	
}
