/*
 * Checks the file round trip of Configuration. Loading a missing file writes it. Each set
 * persists, so a second load sees the value. set throws IOException for unknown keys and for
 * values outside the allowed ones, and load refuses a file whose leading version int is 2.
 */
package org.ixrelix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.ixrelix.message.PeerStatus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadWritesDefaultAndKeepsSettings() throws Exception
	{
		File file = new File(folder.getRoot(), "configuration.bin");
		// The file does not exist yet in the fresh temporary folder, so load must create it.
		Configuration c = Configuration.load(file);
		assertTrue(file.exists());
		// No save call follows, so the second load passing shows that set writes the file itself.
		c.set("Nickname", "alice");
		c.set("status", "busy");
		c.set("tray", "on");

		Configuration again = Configuration.load(file);
		// The peer id must come from the file, not be generated again on each load.
		assertEquals(c.getPeerInformation().getId(), again.getPeerInformation().getId());
		assertEquals("alice", again.getPeerInformation().getNickname());
		assertEquals(PeerStatus.busy, again.getPeerInformation().getStatus());
		// The value "on" must turn the tray icon on.
		assertTrue(again.isUseTrayIcon());
	}

	/**
	 * Passes only when set throws IOException; a normal return fails the test.
	 */
	private static void assertRefused(Configuration c, String key, String val)
	{
		try
		{
			c.set(key, val);
			fail(key + " = " + val + " accepted");
		}
		catch (IOException e)
		{
		}
	}

	@Test
	public void refusesBadSettingsAndVersions() throws Exception
	{
		Configuration c = Configuration.load(new File(folder.getRoot(), "configuration.bin"));
		assertRefused(c, "colour", "red");
		// "busy" is accepted above but "away" is refused, and "on" is accepted but "yes" is
		// refused.
		assertRefused(c, "status", "away");
		assertRefused(c, "tray", "yes");

		File other = folder.newFile();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(other));
		// The object written is the valid c, so only the leading int 2 sets this file apart from a
		// good one.
		out.writeInt(2);
		out.writeObject(c);
		out.close();
		try
		{
			Configuration.load(other);
			fail("version 2 accepted");
		}
		catch (IOException e)
		{
		}
	}
}
