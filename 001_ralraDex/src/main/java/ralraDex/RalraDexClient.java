package ralraDex;

import java.io.FileNotFoundException;

import ralraDex.asr.ClientASRReader;
import ralraDex.asr.ClientASRWriter;
import ralraDex.client.ClientPermanentConnection;
import ralraDex.client.gui.ClientSystemTray;
import ralraDex.fileManagement.FileAccessManager;
import ralraDex.singletone.SingletoneCheckAndLock;

/**
 * The client program: keeps a permanent connection to the browse server and starts a fresh one
 * when it stays idle or is stopped, until the server refuses the user name or password.
 */
public class RalraDexClient extends Thread {
	
	/** time between two idle checks of the connection */
	private static final long IDLE_CHECK_TIME = 60 * 1000;
	
	/** held while the program runs: an unreachable lock socket gets closed */
	private static SingletoneCheckAndLock singleInstanceLock;
	
	/**
	 * Volatile because run() reads it on the client thread while stopListen sets it from another
	 * thread.
	 */
	private volatile boolean listen = true;
	private ClientSystemTray clientSystemTray;
	private String userName;
	private String password;
	private String askedConnectionName;
	private String realConnectionName;
	
	public RalraDexClient(String userName, String password, String askedConnectionName,
			ClientSystemTray clientSystemTray) {
		this.userName = userName;
		this.password = password;
		this.askedConnectionName = askedConnectionName;
		this.clientSystemTray = clientSystemTray;
	}
	
	/**
	 * RalraDexClient USER PASSWORD CONNECTION writes the login config; with no arguments it is
	 * read.
	 */
	public static void main(String[] args) throws InterruptedException {
		singleInstanceLock = new SingletoneCheckAndLock(Protocol.SINGLE_INSTANCE_LOCK_PORT);
		singleInstanceLock.perform();
		
		// Only exactly three arguments rewrite the config; any other count just reads the one
		// already there.
		if (args.length == 3) {
			ClientASRWriter writer = new ClientASRWriter(Protocol.CLIENT_CONF_FILE_NAME);
			writer.setUserName(args[0]);
			writer.setPassword(args[1]);
			writer.setConnectionName(args[2]);
			writer.setFileContent();
			writer.writeToFile();
		}
		ClientASRReader reader;
		try {
			// A missing config ends the program with exit code 2 before any connection is tried.
			reader = new ClientASRReader(Protocol.CLIENT_CONF_FILE_NAME);
		} catch (FileNotFoundException e) {
			System.err.println("usage: RalraDexClient USER PASSWORD CONNECTION (no login config in " + Protocol.CLIENT_CONF_FILE_NAME + ")");
			System.exit(2);
			return;
		}
		
		// The access list is loaded before the client starts, so the first browse request already
		// sees it.
		FileAccessManager.getInstance().setAccessList();
		RalraDexClient client = new RalraDexClient(reader.getUserName(), reader.getPassword(),
				reader.getConnectionName(), new ClientSystemTray());
		client.start();
		// Returns only once run() ends, which takes stopListen setting listen to false.
		client.join();
		
		// the searcher's builder thread is no daemon
		FileAccessManager.getInstance().close();
		System.exit(1);
	}
	
	/**
	 * Each round starts a fresh connection and checks it once a minute. The round ends when
	 * stopIfIdle returns true, or when an interrupt cuts the sleep short.
	 */
	public void run() {
		while (listen) {
			ClientPermanentConnection permanentConnection = new ClientPermanentConnection(Protocol.SERVER_ADDRESS, Protocol.SERVER_PORT, this);
			permanentConnection.start();
			try {
				do {
					sleep(IDLE_CHECK_TIME);
				} while (listen && !permanentConnection.stopIfIdle());
			} catch (InterruptedException ie) {
				// forceStoping() or stopListen()
			}
			if (listen) {
				// stopIfIdle's forceStoping() interrupts this thread too: cleared so the old
				// connection is waited for and the next sleep does not end at once
				interrupted();
				try {
					// The old connection is waited for, so two never run at once.
					permanentConnection.join();
				} catch (InterruptedException ie) {
				}
			}
		}
	}
	
	public boolean getListen() {
		return listen;
	}
	
	/** ends listening (wrong user name or password) */
	public void stopListen() {
		listen = false;
		interrupt();
	}
	
	public ClientSystemTray getClientSystemTray() {
		return clientSystemTray;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getAskedConnectionName() {
		return askedConnectionName;
	}
	
	public String getRealConnectionName() {
		return realConnectionName;
	}
	
	/** keeps the name the server gave and serves the paths ~user/:name/... */
	public void setRealConnectionName(String realConnectionName) {
		this.realConnectionName = realConnectionName;
		FileAccessManager.getInstance().setConnectionDetails(userName, realConnectionName, true);
	}
}
