/*
 * Tests ClientServerRegister against a one-shot register server on a local port. The client sends
 * the name it wants and keeps the name the server answers. With no server listening, it keeps
 * null.
 */
package ralraDex.server.ClientSideServerRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The test plays the register server on register.example (the hosts file points it at this machine). */
public class ClientServerRegisterTest {

	@Test(timeout = 20000)
	public void registersTheWantedNameAndKeepsTheAnsweredOne() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			Thread register = new Thread(() -> {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					// The fake server echoes the requested name with "2" appended, so the client
					// must keep the answered name, not the one it asked for.
					new PrintWriter(socket.getOutputStream(), true).println(in.readLine() + "2");
				} catch (Exception e) {
				}
			});
			register.start();
			ClientServerRegister client = new ClientServerRegister(Protocol.BROWSE_SERVER_NAME, server.getLocalPort());
			client.register();
			assertEquals("browseServer2", client.getServerName());
		}
	}

	@Test(timeout = 20000)
	public void withNoServerTheNameStaysNull() throws Exception {
		int port;
		// The socket is closed at once, leaving a free port with nothing listening on it.
		try (ServerSocket unused = new ServerSocket(0)) {
			port = unused.getLocalPort();
		}
		ClientServerRegister client = new ClientServerRegister(Protocol.DOWNLOAD_SERVER_NAME, port);
		client.register();
		assertNull(client.getServerName());
	}
}
