package org.ixrelix.message;

/**
 * Callback for messages delivered by MessageBuilder and for receive or send errors.
 */
public interface MessageListener
{
	public void messageReceived(MessageReceivedEvent event);
   public void errorOccurred(Exception e);
}
