/*
 * Turns a byte array back into a Message with Java serialization, refusing any class outside an
 * allow-list of package prefixes while reading. Every failure, including a rejected class,
 * surfaces as MessageDeserializationException.
 */
package org.ixrelix.message.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.apache.log4j.Logger;
import org.ixrelix.message.Message;

public class MessageDeserializer
{
   private static Logger LOG = Logger.getLogger(MessageDeserializer.class);

   public final static Message deserialize(byte[] data) throws MessageDeserializationException
   {
	   
      try
      {
      	if (LOG.isDebugEnabled())
        	LOG.debug("Deserializing message bytearray with "+data.length+ " bytes");

        ByteArrayInputStream bin = new ByteArrayInputStream(data);
        ObjectInputStream in = new ObjectInputStream(bin)
        {
           // Called for each class descriptor in the stream, nested field types included, before
           // that class is loaded.
           protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
           {
              if (!isAcceptedClass(desc.getName()))
                 throw new InvalidClassException(desc.getName(), "Class not permitted in message");
              return super.resolveClass(desc);
           }
        };
        return (Message)in.readObject();
      }
      catch (Exception e)
      {
         throw new MessageDeserializationException("Could not deserialize packet", e);
      }
      
   }

   /**
    * Array names are reduced to their element type. "[I" becomes "I", a one-letter primitive code
    * that is accepted, and "[Ljava.lang.String;" becomes "java.lang.String", which is accepted by
    * its prefix.
    */
   private static boolean isAcceptedClass(String name)
   {
      String n = name;
      while (n.startsWith("["))
         n = n.substring(1);
      if (n.length() == 1)
         return true;
      if (n.startsWith("L") && n.endsWith(";"))
         n = n.substring(1, n.length() - 1);
      return n.startsWith("org.ixrelix.") || n.startsWith("java.lang.") || n.startsWith("java.util.");
   }
   
}
