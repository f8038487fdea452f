/*
 * Carries the one Message handed to each MessageListener when it arrives.
 */
package org.ixrelix.message;

public class MessageReceivedEvent
{
	private Message message;

	public MessageReceivedEvent(Message message)
	{
		this.message = message;
	}

	public Message getMessage()
	{
		return message;
	}
}
