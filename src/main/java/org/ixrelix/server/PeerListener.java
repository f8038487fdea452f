package org.ixrelix.server;

import java.util.ArrayList;

import org.ixrelix.message.PeerInformation;

/**
 * Listener Interface for code willing to
 * be notified about changes in the network
 * environment.
 */
public interface PeerListener {
	/**
	 * Called whenever peers are noticed or lost.
	 */
	void peerListChanged( ArrayList<PeerInformation> peers );
}
