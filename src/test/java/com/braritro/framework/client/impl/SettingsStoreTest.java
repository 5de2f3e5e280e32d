/*
 * Points user.home at a temporary folder, writes a small node tree through one container and reads
 * it back through a second one built the same way, then overwrites the file with junk to check
 * that reading it gives an empty store. The real user.home is saved when the instance is built and
 * restored after the test.
 */
package com.braritro.framework.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.braritro.framework.client.base.SerializableNode;

/** Job F10: the settings store writes its node tree under the home folder and reads it back. */
public class SettingsStoreTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private final String userHome = System.getProperty("user.home");

	@After
	public void restoreHome() {
		System.setProperty("user.home", userHome);
	}

	@Test
	public void nodesAreWrittenUnderTheHomeFolderAndReadBack() throws Exception {
		System.setProperty("user.home", home.getRoot().getPath());
		DefaultSerializableContainer settings = new DefaultSerializableContainer("powerpro", "client.dat");
		settings.read();
		// Before any write the file does not exist, and reading it yields no root nodes.
		assertNull(settings.getRootNode("window"));
		SerializableNode window = settings.createRootNode("window");
		window.putValue("width", 800);
		window.createChild("columns").putValue("order", "name,city");
		settings.write();
		File file = new File(home.getRoot(), "powerpro/client.dat");
		// The store path is the home folder, then the first constructor argument as a folder, then
		// the file name.
		assertTrue(file.isFile());

		DefaultSerializableContainer again = new DefaultSerializableContainer("powerpro", "client.dat");
		again.read();
		assertEquals(Integer.valueOf(800), again.getRootNode("window").getValue("width"));
		assertEquals("name,city", again.getRootNode("window").getChild("columns").getValue("order"));

		Files.write(file.toPath(), "not a settings file".getBytes());
		again.read();
		assertNull("an unreadable file gives an empty store", again.getRootNode("window"));
	}
}
