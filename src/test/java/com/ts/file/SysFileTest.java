/*
 * Tests SysZip, SysYml and SysFtp against real files under a JUnit temp directory. The zip test
 * builds a small tree, archives it with and without a password, and checks extraction, failures
 * and entry removal. The yml test reads the classpath application.yml and writes a new file into
 * the class output root. The FTP test starts an in-process server on a free loopback port with one
 * writable user, then drives uploads, listings and downloads through it.
 */
package com.ts.file;

import static org.junit.jupiter.api.Assertions.*;

import com.ts.exception.TsException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SysFileTest {

	/**
	 * A fresh directory is created for each test and removed afterwards.
	 */
	@TempDir
	Path tmp;

	/**
	 * Creates top.txt beside the folders a and b, each holding one file, so archives contain both
	 * files and directories.
	 */
	private Path folder() throws Exception {
		Path src = tmp.resolve("src");
		Files.createDirectories(src.resolve("a"));
		Files.createDirectories(src.resolve("b"));
		Files.write(src.resolve("top.txt"), "top".getBytes());
		Files.write(src.resolve("a/1.txt"), "one".getBytes());
		Files.write(src.resolve("b/2.txt"), "two".getBytes());
		return src;
	}

	/**
	 * The names are sorted so the assertions do not depend on archive order.
	 */
	private static List<String> entries(String zip) throws Exception {
		List<String> names = new ArrayList<>();
		for (Object h : new ZipFile(zip).getFileHeaders()) {
			names.add(((FileHeader) h).getFileName());
		}
		Collections.sort(names);
		return names;
	}

	@Test
	void zipsUnzipsAndRemovesEntries() throws Exception {
		Path src = folder();
		String secret = tmp.resolve("secret.zip").toString();
		// Archives the contents of src; as the plain archive shows, entry paths are relative to
		// src.
		SysZip.zip(secret, src.toString(), "pw");
		SysZip.unZip(secret, tmp.resolve("out").toString(), "pw");
		assertEquals("one", new String(Files.readAllBytes(tmp.resolve("out/a/1.txt"))));
		// A wrong password and a file that is not a zip both surface as TsException.
		assertThrows(TsException.class, () -> SysZip.unZip(secret, tmp.resolve("bad").toString(), "nope"));
		Files.write(tmp.resolve("no.zip"), "not a zip".getBytes());
		assertThrows(TsException.class, () -> SysZip.unZip(tmp.resolve("no.zip").toString(), tmp.toString(), null));

		String plain = tmp.resolve("plain.zip").toString();
		SysZip.zip(plain, src.toString(), null);
		// Directories appear as their own entries, with a trailing slash.
		assertEquals(Arrays.asList("a/", "a/1.txt", "b/", "b/2.txt", "top.txt"), entries(plain));
		SysZip.removeZipFile(plain, "top.txt");
		// Removing the directory entry "a/" also removes "a/1.txt" beneath it.
		SysZip.removeZipFile(plain, "a/");
		assertEquals(Arrays.asList("b/", "b/2.txt"), entries(plain));
		SysZip.unZip(plain, tmp.resolve("rest").toString(), null);
		assertEquals("two", new String(Files.readAllBytes(tmp.resolve("rest/b/2.txt"))));
	}

	@Test
	void readsAndWritesYml() throws Exception {
		// With a null file name the key is still found. Only a leaf key counts as existing, so
		// "spring.redis" is false.
		assertTrue(SysYml.isExist(null, "spring.redis.host"));
		assertFalse(SysYml.isExist("application.yml", "spring.redis"));
		assertFalse(SysYml.isExist("application.yml", "spring.redis.nothing"));
		// Values come back as strings in the order of the keys, so port 8080 reads as "8080".
		assertArrayEquals(new String[] { "8080", "localhost" },
				SysYml.getValues("application.yml", "server.port", "spring.redis.host"));
		// An absent key yields null at its position instead of an error.
		assertNull(SysYml.getValues("application.yml", "spring.redis.nothing")[0]);
		assertTrue(((Map<?, ?>) SysYml.getAll(null)).containsKey("spring"));

		// A missing file raises TsException, whose text is read through getExceptionMsg.
		TsException missing = assertThrows(TsException.class, () -> SysYml.isExist("missing.yml", "a"));
		assertEquals("YML文件未找到！", missing.getExceptionMsg());

		Map<String, Object> inner = new HashMap<>();
		inner.put("name", "测试");
		Map<String, Object> map = new HashMap<>();
		map.put("app", inner);
		// Writes into the classpath root so getValues can find the file by its bare name; the
		// finally block deletes it so later runs start clean.
		File root = new File(SysYml.class.getClassLoader().getResource("").toURI());
		File yml = new File(root, "created-by-test.yml");
		try {
			SysYml.createYml(root.getPath(), yml.getName(), map);
			assertEquals("测试", SysYml.getValues(yml.getName(), "app.name")[0]);
		} finally {
			yml.delete();
		}
		// An empty directory path makes createYml throw TsException.
		assertThrows(TsException.class, () -> SysYml.createYml("", "x.yml", map));
	}

	@Test
	void uploadsListsAndDownloadsOverFtp() throws Exception {
		Path home = Files.createDirectories(tmp.resolve("ftp/docs"));
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("secret");
		user.setHomeDirectory(tmp.resolve("ftp").toString());
		// WritePermission lets the user store uploaded files.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		FtpServerFactory factory = new FtpServerFactory();
		org.apache.ftpserver.ftplet.UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);
		factory.setUserManager(users);
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 takes any free port; the real one is read back from the listener after start.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		FtpServer server = factory.createServer();
		server.start();
		try {
			int port = factory.getListener("default").getPort();
			byte[] data = "hello ftp".getBytes(StandardCharsets.UTF_8);
			assertTrue(SysFtp.upload("127.0.0.1", port, "tester", "secret", "/docs", "a.txt",
					new ByteArrayInputStream(data)));
			// The home directory is the ftp folder, so "/docs" resolves to the docs folder created
			// above.
			assertArrayEquals(data, Files.readAllBytes(home.resolve("a.txt")));
			assertArrayEquals(new String[] { "a.txt" }, SysFtp.getFtpFiles("127.0.0.1", port, "tester", "secret", "/docs"));
			String local = tmp.resolve("down.txt").toString();
			assertTrue(SysFtp.download("127.0.0.1", port, "tester", "secret", "/docs", "a.txt", local));
			assertArrayEquals(data, Files.readAllBytes(tmp.resolve("down.txt")));
			// A relative "docs" lists the same files, since the session starts in the user's home.
			assertArrayEquals(new String[] { "a.txt" }, SysFtp.getFtpFiles("127.0.0.1", port, "tester", "secret", "docs"));
			// An upload into a missing directory returns false and leaves no file anywhere.
			assertFalse(SysFtp.upload("127.0.0.1", port, "tester", "secret", "/missing", "c.txt", new ByteArrayInputStream(data)));
			assertFalse(Files.exists(tmp.resolve("ftp/c.txt")));
			assertFalse(SysFtp.download("127.0.0.1", port, "tester", "secret", "/docs", "none.txt", local));

			// With a wrong password, upload only returns false while getFtpFiles throws
			// TsException.
			assertFalse(SysFtp.upload("127.0.0.1", port, "tester", "wrong", "/docs", "b.txt",
					new ByteArrayInputStream(data)));
			TsException e = assertThrows(TsException.class,
					() -> SysFtp.getFtpFiles("127.0.0.1", port, "tester", "wrong", "/docs"));
			assertEquals("无法连接FTP", e.getExceptionMsg());
		} finally {
			// Runs even when an assertion fails, so the port is released.
			server.stop();
		}
	}
}
