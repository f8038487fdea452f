/*
 * Abstract base marking messages that MessageBuilder hands to the server instead of to listeners.
 */
package org.ixrelix.message.commands;

import org.ixrelix.message.MessageImpl;

public abstract class Command extends MessageImpl
{
	private static final long serialVersionUID = 69790770278810053L;

}
