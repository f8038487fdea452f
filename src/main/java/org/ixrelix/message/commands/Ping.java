package org.ixrelix.message.commands;

/** 
 * This empty Ping command is used when the local
 * application startes to detect peers, its own IP address etc..
 */
public class Ping extends Command
{

	private static final long serialVersionUID = -8417531046421133159L;

}
