/*
 * Checked exception for failures turning bytes back into a message, optionally wrapping the
 * underlying cause.
 */
package org.ixrelix.message.serialization;

public class MessageDeserializationException extends Exception
{
   private static final long serialVersionUID = 3865318693083139606L;
   public MessageDeserializationException(String msg)
   {
      super(msg);
   }
   public MessageDeserializationException(String msg, Exception e)
   {
      super(msg, e);
   }
}
