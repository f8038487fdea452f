/*
 * Checked exception for failures turning a message into bytes, optionally wrapping the underlying
 * cause.
 */
package org.ixrelix.message.serialization;

public class MessageSerializationException extends Exception
{
   private static final long serialVersionUID = 3865318693083139606L;
   public MessageSerializationException(String msg)
   {
      super(msg);
   }
   public MessageSerializationException(String msg, Exception e)
   {
      super(msg, e);
   }
}
