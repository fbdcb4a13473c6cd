/*
 * Exercises the schematic plugin end to end: it enables a Main the way a server would and types
 * /ftp commands through fake players against an Apache FtpServer on 127.0.0.1. A @BeforeAll starts
 * that server with one user whose home is a temp folder seeded with castle.schematic. Before each
 * test, a config.yml that points at the server's port is written, and a fresh Main is enabled
 * while its console output goes into printed. Recorder queues what a player is told, and until
 * consumes that queue in order, so each check waits for the next matching message.
 */
package schematics.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plugin as the server does, against a real FTP server on 127.0.0.1. */
class MainTest {
	/**
	 * These are the FTP user's home, the plugin's local schematic folder and its data folder;
	 * being static, they outlive a single test, so files written by one test can still be seen by
	 * later ones.
	 */
	@TempDir
	static Path ftpHome, local, data;
	static FtpServer server;
	static int port;
	/**
	 * Filled from Random(1), so the content is fixed from run to run and a download can be
	 * compared byte for byte.
	 */
	static byte[] castle = new byte[10000];
	ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/** Records the messages that a player gets, without their colour codes. */
	static class Recorder implements Player {
		final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		boolean op = true;
		String permission = "";

		public void sendMessage(String message) {
			messages.add(message.replaceAll("\u00a7.", ""));
		}

		public boolean isOp() {
			return op;
		}

		public boolean hasPermission(String name) {
			// Only an exact match counts, so a permission is granted just when the plugin asks for
			// that very string.
			return name.equals(permission);
		}

		public Location getLocation() {
			return new Location();
		}

		public void playSound(Location location, Sound sound, float volume, float pitch) {
		}

		/** The messages up to the first that contains part, waiting for it 10 s at most. */
		List<String> until(String part) throws InterruptedException {
			List<String> seen = new ArrayList<String>();
			String message;
			// poll gives null after 10 s with no new message, which ends the loop.
			while ((message = messages.poll(10, TimeUnit.SECONDS)) != null) {
				seen.add(message);
				if (message.contains(part)) {
					return seen;
				}
			}
			// fail throws; its generic return type only lets it stand as the return value.
			return fail("no message with " + part + " in " + seen);
		}

		Recorder run(String... args) {
			// Each command runs on a new Main, so anything it needs from enable must reach it
			// through static state such as Main.localDir.
			new Main().onCommand(this, new Command("/ftp"), "/ftp", args);
			return this;
		}
	}

	@BeforeAll
	static void startFtpServer() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port; the real one is read back once the server has
		// started.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("builder");
		user.setPassword("secret");
		user.setHomeDirectory(ftpHome.toString());
		// Without WritePermission the user could not store uploaded files.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
		port = factory.getListener("default").getPort();
		new Random(1).nextBytes(castle);
		Files.write(ftpHome.resolve("castle.schematic"), castle);
	}

	@AfterAll
	static void stopFtpServer() {
		server.stop();
	}

	/** Enables the plugin as the server does, with a config.yml that points at the test server. */
	@BeforeEach
	void enable() throws Exception {
		enable(port);
	}

	void enable(int port) throws Exception {
		Files.write(data.resolve("config.yml"), ("connection:\n  IP: 127.0.0.1\n"
				+ "  port: " + port + "\n  directory: /\n  username: builder\n"
				+ "  password: secret\nlocal:\n  dir: " + local + "/\n").getBytes());
		PrintStream console = System.out;
		// Console output is redirected so that tests can inspect it; finally restores it even when
		// enabling throws.
		System.setOut(new PrintStream(printed, true));
		try {
			Main main = new Main();
			main.init(data.toFile());
			main.onEnable();
		} finally {
			System.setOut(console);
		}
	}

	@Test
	void enableProbesServerAndWritesDefaultConfig(@TempDir File empty) {
		assertTrue(printed.toString().contains("castle.schematic"), printed.toString());
		assertTrue(printed.toString().contains("Test succsesfully executed"));

		Main main = new Main();
		// A folder with no config.yml, so enabling must write the bundled default.
		main.init(new File(empty, "SchematicFTP"));
		main.onEnable();
		assertTrue(new File(empty, "SchematicFTP/config.yml").isFile());
		assertEquals("plugins/WorldEdit/schematics/", Main.localDir);
	}

	@Test
	void downloadFetchesFileAndRefusesPathOutsideLocalDir() throws Exception {
		new Recorder().run("download", "castle").until("File downloaded");
		assertArrayEquals(castle, Files.readAllBytes(local.resolve("castle.schematic")));

		new Recorder().run("download", "../x").until("invalid file name");
		// "../x" would resolve to a path outside the local folder.
		assertFalse(Files.exists(local.resolve("../x.schematic")));
	}

	@Test
	void uploadSendsFileAndRefusesMissingOrOutsideNames() throws Exception {
		byte[] house = new byte[7000];
		new Random(2).nextBytes(house);
		Files.write(local.resolve("house.schematic"), house);
		new Recorder().run("upload", "house").until("File uploaded");
		assertArrayEquals(house, Files.readAllBytes(ftpHome.resolve("house.schematic")));

		new Recorder().run("upload", "nothing").until("dose not exist");
		new Recorder().run("upload", "../x").until("Invalid file name");
	}

	@Test
	void listShowsLocalFilesButNoFolders() throws Exception {
		Files.write(local.resolve("tower.schematic"), new byte[1]);
		Files.createDirectories(local.resolve("folder"));
		// The dashed line closes the listing, so everything up to it is the list.
		List<String> listed = new Recorder().run("list").until("-------------------------");
		assertTrue(listed.contains("tower.schematic"), listed.toString());
		// contains compares whole messages, so only a line that is exactly "folder" would fail
		// this.
		assertFalse(listed.contains("folder"), listed.toString());
	}

	@Test
	void listFtpShowsServerFiles() throws Exception {
		new Recorder().run("listftp").until("castle.schematic");
	}

	/** A server that accepts connections and never answers. */
	@Test
	void silentServerHoldsUpNeitherEnableNorListFtp() throws Exception {
		// Nothing ever accepts or answers on this socket; connections wait in its backlog of 5 and
		// never get a greeting.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			// Enabling may wait for the silent server but gets at most 10 s.
			assertTimeoutPreemptively(Duration.ofSeconds(10), () -> enable(silent.getLocalPort()));
			// The command itself must return within 1 s; its error message may arrive later and is
			// awaited through until.
			Recorder player = assertTimeoutPreemptively(Duration.ofSeconds(1),
					() -> new Recorder().run("listftp"));
			player.until("Error");
		}
	}

	@Test
	void refusesOthersAndShowsOptionsForWrongUse() throws Exception {
		Recorder stranger = new Recorder();
		stranger.op = false;
		stranger.run("list").until("You are not allowed");

		Recorder holder = new Recorder();
		holder.op = false;
		holder.permission = "ftp.*";
		holder.run("list").until("-------------------------");

		new Recorder().run("nonsense").until("OPTIONS");
		new Recorder().run("list", "a", "b").until("OPTIONS");
		new Recorder().run("move", "house").until("Not a valid option.");

		final List<String> console = new ArrayList<String>();
		// An anonymous sender that is not a Player, standing for the console.
		assertTrue(new Main().onCommand(new CommandSender() {
			public void sendMessage(String message) {
				console.add(message);
			}

			public boolean isOp() {
				return true;
			}

			public boolean hasPermission(String name) {
				return true;
			}
		}, new Command("/ftp"), "/ftp", new String[] { "list" }));
		assertTrue(console.toString().contains("Only players"), console.toString());
	}
}
