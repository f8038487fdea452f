/*
 * FileMessage subtype for pictures, with the same constructors and size limit; only its type
 * differs.
 */
package org.ixrelix.message;

import java.io.File;
import java.io.IOException;

public class PictureMessage extends FileMessage
{

	private static final long serialVersionUID = -3460484738187528633L;

	public PictureMessage(File f) throws IOException
	{
		super(f);
	}

	public PictureMessage(byte[] data)
	{
		super(data);
	}

	
	
}
