package ralraDex.server.ClientSideServerRegister;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 *
 * communicates with the registration server, and gets a name for the server
 */
public class ClientServerRegister {
	/**
	 * the name of the server
	 */
	private String serverName;
	
	/**
	 * the name gained from the server
	 */
	private String realServerName;
	
	/**
	 * the port to communicate
	 */
	private int port;
	
	private Socket socket;
	
	private Thread closeSocketThread = null;
	
	/** shutdown hook that closes the socket if still open */
	private Thread getCloseSocketThread(){
		// Built once and reused, so the same thread is both added and removed as a hook.
		if(closeSocketThread == null){
			closeSocketThread =		new Thread() {
				public void run() {
					if (socket != null && !socket.isClosed()) {
						try {
							socket.close();
						} catch (IOException ignore) {}
					}
				}
			};
		}
		
		return closeSocketThread;
	}
	
	private void removeCloseSocketThread(){
		if(closeSocketThread != null){
			Runtime.getRuntime().removeShutdownHook(closeSocketThread);
		}
	}
	
	/**
	 * constructor
	 * >
	 * @a serverName	the name of the server
	 * @a serverPort	the port of the server 
	 */
	public ClientServerRegister (String serverName, int serverPort) {
		this.serverName = serverName;
		this.port = serverPort;
	}
	

	/**
	 * registers to the server to recall the name of the server
	 */
	public void register() {
		PrintWriter writer = null;
		BufferedReader reader = null;
			
			try {

				socket = new Socket("register.example", port);
				// The hook closes the socket if the program exits while the exchange is still
				// running.
				Runtime.getRuntime().addShutdownHook(getCloseSocketThread());
				
				writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				
				// send the server name
				writer.println(serverName);
				
				// get the real server name
				realServerName = reader.readLine();
				
				// close socket when done
				socket.close();
			} catch (IOException ioe){
				System.err.println(ioe.getMessage());
			}
			
			// Runs after the catch too, so a socket left open by a failure is closed and a hook
			// added before it is still removed. If the socket failed to open, the hook was never
			// added and removeShutdownHook just returns false.
			getCloseSocketThread().run();
			removeCloseSocketThread();
	}

	/**
	 * returns the name of the server
	 * >
	 * the name of the server
	 */
	public String getServerName() {
		return realServerName;
	}
}
