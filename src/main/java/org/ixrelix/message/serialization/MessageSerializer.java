/*
 * Writes a Message with Java serialization into a byte array and wraps any failure in
 * MessageSerializationException.
 */
package org.ixrelix.message.serialization;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;
import org.ixrelix.message.Message;

public class MessageSerializer
{
   private static Logger LOG = Logger.getLogger(MessageSerializer.class);

   public final static byte[] serialize(Message message) throws MessageSerializationException
   {
      try
      {
         ByteArrayOutputStream bout = new ByteArrayOutputStream();
         ObjectOutputStream out = new ObjectOutputStream(bout);
         out.writeObject(message);
         // Closing flushes the object stream's buffered bytes, so toByteArray must come after it
         // or the array may be incomplete.
         out.close();
         byte[] data = bout.toByteArray();
         
         
         if (LOG.isDebugEnabled())
        	LOG.debug("Serialized "+data.length+ " bytes");
         
         return data;
      }
      catch (Exception e)
      {
         throw new MessageSerializationException("Could not serialize packet", e);
      }
   }
   
}
