package net.pelsazo.updater;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class UpdaterTest {
	@TempDir
	Path tmp;
	Path served, client;
	HttpServer server;

	@BeforeEach
	void start() throws IOException {
		System.setProperty("java.awt.headless", "true");
		served = Files.createDirectories(tmp.resolve("served"));
		client = tmp.resolve("home").resolve(Settings.dir);
		System.setProperty("user.home", tmp.resolve("home").toString());
		// serves the file named by the last part of the path
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = Files.readAllBytes(served.resolve(path.substring(path.lastIndexOf('/') + 1)));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("updateFile", "http://localhost:" + server.getAddress().getPort() + "/updater/");
		Frame.progress = new ProgressBar();
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	// serves kept, stale and missing; the manifest lists them with the served MD5s
	Updater updater() throws Exception {
		StringBuilder files = new StringBuilder();
		for (String name : new String[] { "kept.txt", "stale.txt", "missing.txt" }) {
			byte[] bytes = ("served " + name).getBytes("UTF-8");
			Files.write(served.resolve(name), bytes);
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
			files.append(files.length() == 0 ? "" : "<:jar:>").append(name).append("<:h:>").append(md5);
		}
		Mainclass.manifest = "ok<::><::>" + files + "<::>Client<::>no";
		return new Updater(Utils.getDir("").toString() + File.separator, Mainclass.manifest.split("<::>")[2]);
	}

	@Test
	void checkKeepsMatchingFileDeletesOtherAndListsWhatIsToDownload() throws Exception {
		Updater updater = updater();
		Files.createDirectories(client);
		Files.write(client.resolve("kept.txt"), Files.readAllBytes(served.resolve("kept.txt")));
		Files.write(client.resolve("stale.txt"), "old".getBytes("UTF-8"));

		assertEquals(Arrays.asList("stale.txt", "missing.txt"), updater.check());
		assertTrue(Files.exists(client.resolve("kept.txt")));
		assertFalse(Files.exists(client.resolve("stale.txt")));
	}

	@Test
	void runDownloadsTheListIntoTheClientFolder() throws Exception {
		Updater updater = updater();
		updater.run(updater.check());

		for (String name : new String[] { "kept.txt", "stale.txt", "missing.txt" })
			assertArrayEquals(Files.readAllBytes(served.resolve(name)), Files.readAllBytes(client.resolve(name)));
		assertEquals(100, Frame.progress.getValue());
	}

	@Test
	void runRefusesAFileThatDiffersFromTheManifest() throws Exception {
		Updater updater = updater();
		Files.write(served.resolve("missing.txt"), "changed on the way".getBytes("UTF-8"));

		assertThrows(IOException.class, () -> updater.run(updater.check()));
		assertFalse(Files.exists(client.resolve("missing.txt")));
	}

	@Test
	void runRefusesANameOutsideTheClientFolder() throws Exception {
		Updater updater = updater();
		Files.write(served.resolve("x"), "outside".getBytes("UTF-8"));
		Files.createDirectories(client);

		assertThrows(IOException.class, () -> updater.run(Collections.singletonList("../x")));
		assertFalse(Files.exists(client.resolve("../x")));
	}
}
