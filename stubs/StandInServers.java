/*
 * STAND-IN, not part of the product: the servers this client talks to are not ours and can't be
 * had here, so this one small program plays them on this machine, speaking the client's protocol
 * as the client's code reads and writes it, and no more:
 * - the name register server (register.example, port REGISTER_PORT),
 * - the browse server (browse.fileshare.example:935): the client's login, then each line typed on
 *   standard input goes as a request to the newest client and its answer lines are printed,
 * - the download server (download.fileshare.example:936): saves what the client sends.
 *
 * Run from the project root, after the build, as a single source file:
 *   java -Djdk.net.hosts.file=stubs/hosts -cp 001_ralraDex/target/classes stubs/StandInServers.java USER PASSWORD DOWNLOADS_FOLDER
 */

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import ralraDex.rsa.RSAKeyServer;
import ralraDex.server.ClientSideServerRegister.ClientServerRegister;
import ralraDex.server.ClientSideServerRegister.Protocol;

public class StandInServers {
	
	static final int REGISTER_PORT = 9357;
	static final int BROWSE_PORT = 935;
	static final int DOWNLOAD_PORT = 936;
	
	/** marks the end of a client's lines */
	static final String CLOSED = new String("client closed");
	
	static String userName;
	static String password;
	static File downloads;
	
	/** names the register role gave */
	static final Set<String> givenNames = new HashSet<String>();
	
	/** connection names of the connected clients */
	static final Set<String> connectionNames = new HashSet<String>();
	
	/** the newest logged in client, which gets the typed requests */
	static volatile BrowseClient current = null;
	
	interface Role {
		void serve(Socket socket) throws Exception;
	}
	
	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: StandInServers USER PASSWORD DOWNLOADS_FOLDER");
			System.exit(2);
		}
		userName = args[0];
		password = args[1];
		downloads = new File(args[2]);
		downloads.mkdirs();
		
		listen(REGISTER_PORT, StandInServers::register);
		String browseName = registeredName(Protocol.BROWSE_SERVER_NAME);
		String downloadName = registeredName(Protocol.DOWNLOAD_SERVER_NAME);
		listen(BROWSE_PORT, socket -> browse(socket, browseName));
		listen(DOWNLOAD_PORT, socket -> download(socket, downloadName));
		System.out.println(browseName + " on " + BROWSE_PORT + ", " + downloadName + " on " + DOWNLOAD_PORT + ", register on " + REGISTER_PORT);
		
		InputStream console = System.in;
		for (String request; (request = readLine(console)) != null; ) {
			BrowseClient client = current;
			if (client == null)
				System.out.println("no client connected");
			else
				client.request(request);
		}
		System.exit(0);
	}
	
	/** serves each connection to the port on a thread of its own */
	static void listen(int port, Role role) throws IOException {
		ServerSocket serverSocket = new ServerSocket(port);
		Thread accepter = new Thread(() -> {
			while (true) {
				try {
					Socket socket = serverSocket.accept();
					new Thread(() -> {
						try (socket) {
							role.serve(socket);
						} catch (Exception e) {
							System.out.println(port + ": " + e);
						}
					}).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		accepter.setDaemon(true);
		accepter.start();
	}
	
	/** the register role: answers the wanted name, with a number added when already given */
	static void register(Socket socket) throws IOException {
		String wanted = readLine(socket.getInputStream());
		String name = wanted;
		synchronized (givenNames) {
			for (int i = 1; !givenNames.add(name); i++)
				name = wanted + i;
		}
		writer(socket).println(name);
	}
	
	/** a server role gets its name the way the project's servers do */
	static String registeredName(String name) {
		ClientServerRegister register = new ClientServerRegister(name, REGISTER_PORT);
		register.register();
		return register.getServerName();
	}
	
	/** the browse role: the login as ClientPermanentConnection expects it, then the client's lines */
	static void browse(Socket socket, String serverName) throws Exception {
		InputStream in = socket.getInputStream();
		PrintWriter out = writer(socket);
		ask(out, in, serverName);
		System.out.println("client protocol version " + ask(out, in, "v"));
		ask(out, in, "r");
		RSAKeyServer key;
		for (int bits = 256; ; bits *= 2) {
			key = new RSAKeyServer(bits);
			ask(out, in, key.getPublicKey().toString());
			if (ask(out, in, key.getModulus().toString()).contains("yes"))
				break;
		}
		boolean goodLogin = key.decryptMassege(String.join("\n", ask(out, in, "i"))).equals(userName + ">->" + password);
		ask(out, in, goodLogin ? "yes" : "no");
		if (!goodLogin) {
			System.out.println("login refused: wrong user name or password");
			return;
		}
		String connectionName;
		for (List<String> asked = ask(out, in, "c"); ; asked = ask(out, in, "no")) {
			// the client gave up asking
			if (asked.isEmpty())
				return;
			connectionName = asked.get(0);
			synchronized (connectionNames) {
				if (connectionNames.add(connectionName))
					break;
			}
		}
		ask(out, in, "yes");
		BrowseClient client = new BrowseClient(out);
		current = client;
		System.out.println("client connected: ~" + userName + "/:" + connectionName);
		try {
			for (String line; (line = readLine(in)) != null; )
				client.lines.put(line);
		} finally {
			synchronized (connectionNames) {
				connectionNames.remove(connectionName);
			}
			client.lines.put(CLOSED);
			if (current == client)
				current = null;
		}
	}
	
	/** a logged in client: requests go out, its answer lines come in */
	static class BrowseClient {
		
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		final PrintWriter out;
		
		BrowseClient(PrintWriter out) {
			this.out = out;
		}
		
		/** sends a request and prints the answer; n, i and c wait for a yes and answer it */
		void request(String request) throws InterruptedException {
			out.println(request);
			if (printAnswer() && (request.equals("n") || request.equals("i") || request.equals("c"))) {
				out.println("yes");
				printAnswer();
			}
		}
		
		/** prints the lines up to the closing "."; false when the client closed */
		boolean printAnswer() throws InterruptedException {
			for (String line = lines.take(); !line.equals("."); line = lines.take()) {
				System.out.println(line);
				if (line == CLOSED)
					return false;
			}
			return true;
		}
	}
	
	/** the download role: the download key, the file's name and length, then its bytes */
	static void download(Socket socket, String serverName) throws IOException {
		InputStream in = socket.getInputStream();
		PrintWriter out = writer(socket);
		ask(out, in, serverName);
		String key = ask(out, in, "i").get(0);
		String name = ask(out, in, "getName").get(0);
		String length = ask(out, in, "getLength").get(0);
		out.println("getFile");
		File file = new File(downloads, new File(name).getName());
		long saved = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.out.println("download " + key + ": " + name + ", length " + length + ", " + saved + " bytes saved in " + file);
	}
	
	/** sends a line and returns the answer lines up to the closing "." */
	static List<String> ask(PrintWriter out, InputStream in, String line) throws IOException {
		out.println(line);
		return answer(in);
	}
	
	/** the answer lines up to the closing "." */
	static List<String> answer(InputStream in) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String line = readLine(in); !".".equals(line); line = readLine(in)) {
			if (line == null)
				throw new EOFException("connection closed");
			lines.add(line);
		}
		return lines;
	}
	
	/** one UTF-8 line, read byte by byte so no bytes after it are taken; null at the end */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '\n') {
			if (b == -1) {
				if (line.size() == 0)
					return null;
				break;
			}
			if (b != '\r')
				line.write(b);
		}
		return line.toString(StandardCharsets.UTF_8);
	}
	
	static PrintWriter writer(Socket socket) throws IOException {
		return new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
	}
}
