/*
 * Checks that a FileMessage built from a file keeps the file's simple name and its exact bytes,
 * and that the constructor throws IOException for a file over 5,000,000 bytes.
 */
package org.ixrelix.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileMessageTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void keepsNameAndBytesUpToTheLimit() throws Exception
	{
		File file = folder.newFile("note.txt");
		byte[] data = "some text".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		FileMessage m = new FileMessage(file);
		assertEquals("note.txt", m.getFilename());
		assertArrayEquals(data, m.getData());

		File big = folder.newFile();
		RandomAccessFile raf = new RandomAccessFile(big, "rw");
		// setLength makes a file one byte past 5,000,000 without writing any content.
		raf.setLength(5000001);
		raf.close();
		try
		{
			// The constructor must throw; returning normally reaches fail.
			new FileMessage(big);
			fail("file over 5,000,000 bytes accepted");
		}
		catch (IOException e)
		{
		}
	}
}
