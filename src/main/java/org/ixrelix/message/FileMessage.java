/*
 * Holds a file's bytes and name as a serializable message, built either by reading a file from
 * disk or from bytes given directly.
 */
package org.ixrelix.message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileMessage extends MessageImpl
{

	private static final long serialVersionUID = 4082038758722429468L;
	private byte[] data;
	private String filename;

	/**
	 * Reads the whole file with a single read call. A file over 5,000,000 bytes or a short read
	 * raises IOException, and the stream is closed either way.
	 */
	public FileMessage(File f) throws IOException
	{
		FileInputStream fin = new FileInputStream(f);
		try
		{
			if (f.length() > 5000000)
				throw new IOException("File size exceeds maximum");
			data = new byte[(int)f.length()];
			filename = f.getName();
			int n = fin.read(data);
			if (n != f.length())
				throw new IOException("Not enough bytes read from image file");
		}
		finally
		{
			fin.close();
		}
	}
	
	/**
	 * Leaves filename null.
	 */
	public FileMessage(byte[] data)
	{
		this.data = data;
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}
	
	
}
