/*
 * The two presence states a peer can report: active or busy.
 */
package org.ixrelix.message;

public enum PeerStatus
{
	active, busy
}
