/*
 * Runs a RalraDexClient against this test, which plays the browse server on Protocol.SERVER_PORT
 * and the download server on port 936, both on loopback. Each exchange goes through ask, which
 * sends one request line and collects the answer lines up to a lone ".". login covers the opening
 * handshake both tests share: name, version and an RSA key exchange. The main test then drives
 * browse, search, a second identify round and two downloads. The second test checks that a refused
 * login ends the client thread.
 */
package ralraDex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralraDex.fileManagement.FileAccessManager;
import ralraDex.fileManagement.zip.ZipFileCreator;
import ralraDex.rsa.RSAKeyServer;

/** The test plays the browse and download servers on loopback. */
public class RalraDexClientTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The current connection's reader and writer; open replaces both, so download saves and
	 * restores the browse pair around its own socket.
	 */
	private BufferedReader in;
	private PrintWriter out;

	private void open(Socket socket) throws Exception {
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new PrintWriter(socket.getOutputStream(), true);
	}

	/** sends a request and returns the answer lines up to the closing "." */
	private List<String> ask(String request) throws Exception {
		// With a null request nothing is sent and only the pending answer is read.
		if (request != null)
			out.println(request);
		List<String> lines = new ArrayList<String>();
		for (String line = in.readLine(); !".".equals(line); line = in.readLine())
			lines.add(line);
		return lines;
	}

	/** name, version and RSA login; returns the decrypted identify line */
	private String login(Socket socket) throws Exception {
		open(socket);
		assertEquals(List.of(), ask("browseServer"));
		assertEquals(List.of("3"), ask("v"));
		assertEquals(List.of(), ask("r"));
		// The first key is refused with "no", since a 32-bit modulus is smaller than one part of
		// the identify line; the 256-bit key is then accepted with "yes".
		RSAKeyServer tooSmall = new RSAKeyServer(32);
		assertEquals(List.of(), ask(tooSmall.getPublicKey().toString()));
		assertEquals(List.of("no"), ask(tooSmall.getModulus().toString()));
		RSAKeyServer key = new RSAKeyServer(256);
		assertEquals(List.of(), ask(key.getPublicKey().toString()));
		assertEquals(List.of("yes"), ask(key.getModulus().toString()));
		// The identify answer is the encrypted parts, one decimal number per line, which
		// RSAKeyServer joins back into "user>->password".
		return key.decryptMassege(String.join("\n", ask("i")));
	}

	/** asks the client, over the browse connection, to send path; returns the bytes sent on the download connection */
	private byte[] download(ServerSocket download, String path, String name, String length) throws Exception {
		// The browse connection is kept here because open() on the download socket overwrites in
		// and out.
		BufferedReader browseIn = in;
		PrintWriter browseOut = out;
		browseOut.println("d>->" + path);
		try (Socket downloadSocket = download.accept()) {
			open(downloadSocket);
			assertEquals(List.of(), ask("downloadServer"));
			assertEquals(List.of(path), ask("i"));
			// The client confirms on the browse connection only after the download connection has
			// named itself and asked for the path, so these two lines are read between the two
			// exchanges.
			assertEquals("yes>->downloadServer", browseIn.readLine());
			assertEquals(".", browseIn.readLine());
			assertEquals(List.of(name), ask("getName"));
			assertEquals(List.of(length), ask("getLength"));
			out.println("getFile");
			// After "getFile" the bytes are read until the client closes the socket.
			return downloadSocket.getInputStream().readAllBytes();
		} finally {
			in = browseIn;
			out = browseOut;
		}
	}

	@Test(timeout = 60000)
	public void servesTheBrowseAndDownloadServers() throws Exception {
		File share = folder.newFolder("share");
		Files.write(new File(share, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		File sub = new File(share, "sub");
		sub.mkdir();
		// more than a pipe holds once zipped
		byte[] big = new byte[4096];
		new Random(1).nextBytes(big);
		Files.write(new File(sub, "big.bin").toPath(), big);
		// One access folder, written as kind "o", the name "share" and its real path, so that
		// "~user/:NAME_0/share" maps to the temporary folder.
		Files.write(new File("dirList.asr").toPath(), ("o>->share>->" + share.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
		new File("fl.asr").delete();
		FileAccessManager.getInstance().setAccessList();

		try (ServerSocket browse = new ServerSocket(Protocol.SERVER_PORT); ServerSocket download = new ServerSocket(936)) {
			// A null tray is passed, so the test runs without a tray icon.
			RalraDexClient client = new RalraDexClient("user", "password", "NAME", null);
			client.start();
			// The client connects on its own, so the test accepts its socket.
			assertEquals("user>->password", login(browse.accept()));
			assertEquals(List.of(), ask("yes"));
			// Asked for its connection name, the client first offers "NAME". After the "no", it
			// offers "NAME_0", which the final "yes" accepts and which the later paths use.
			assertEquals(List.of("NAME"), ask("c"));
			assertEquals(List.of("NAME_0"), ask("no"));
			assertEquals(List.of(), ask("yes"));

			assertTrue(ask("b>->~user/:NAME_0>->10>->0").contains("ao>->~user/:NAME_0/share"));
			assertTrue(ask("b>->~user/:NAME_0/share>->10>->0").get(6).startsWith("f>->~user/:NAME_0/share/a.txt>->l>->5>->m>->"));
			// The search index is written by a background thread, so the test polls for fl.asr for
			// up to 100 × 100 ms, or 10 s.
			for (int i = 0; i < 100 && !new File("fl.asr").exists(); i++)
				Thread.sleep(100);
			// "A*" matches, ignoring case, only a.txt among share, a.txt, sub and big.bin. The
			// answer is the "l" header, the count and offset "1>->0", the one file line and an
			// empty line.
			assertEquals(List.of("l", "1>->0", "f>->~user/:NAME_0/share/a.txt", ""), ask("s>->A*>->~user/:NAME_0>->10>->0"));

			// After "n" the client runs the identify round again, this time sending
			// "user>->password" in plain text. Asked for the connection name, it now offers the
			// NAME_0 it was given.
			assertEquals(List.of(), ask("n"));
			assertEquals(List.of(), ask("yes"));
			assertEquals(List.of("user>->password"), ask("i"));
			assertEquals(List.of(), ask("yes"));
			assertEquals(List.of("NAME_0"), ask("c"));
			assertEquals(List.of(), ask("yes"));

			assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), download(download, "~user/:NAME_0/share/a.txt", "a.txt", "5"));

			// A folder is sent as a zip named after it, and its length is given as -1.
			byte[] zipped = download(download, "~user/:NAME_0/share/sub", "sub.zip", "-1");
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped))) {
				assertEquals("sub/big.bin", zip.getNextEntry().getName());
				assertArrayEquals(big, zip.readAllBytes());
			}
			// the folder is zipped once, so no zip is left waiting for a reader
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread instanceof ZipFileCreator) {
					thread.join(5000);
					assertFalse(thread.isAlive());
				}
			}
			client.stopListen();
		}
	}

	@Test(timeout = 30000)
	public void aWrongPasswordEndsTheClient() throws Exception {
		try (ServerSocket browse = new ServerSocket(Protocol.SERVER_PORT)) {
			RalraDexClient client = new RalraDexClient("user", "wrong", "NAME", null);
			client.start();
			assertEquals("user>->wrong", login(browse.accept()));
			// Answering "no" to the identify line makes the client stop listening, so its run loop
			// ends within the join timeout.
			assertEquals(List.of(), ask("no"));
			client.join(10000);
			assertFalse(client.isAlive());
			assertFalse(client.getListen());
		}
	}
}
