/*
 * Keeps the client's long-lived control connection to the server and answers the server's
 * line-based requests. run loops while the client listens. In each round connectToServer opens a
 * socket, and a fixed handshake must pass in order: server name, protocol version, RSA-encrypted
 * user name and password, then connection name. After that, requests are read one per line and
 * each answer is sent ending in a "." line. A failed identification with no earlier success stops
 * the client; other failures wait ten seconds and reconnect. forceStoping and stopIfIdle close the
 * socket from outside the loop to end it.
 */
package ralraDex.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ralraDex.RalraDexClient;
import ralraDex.StringFunctions;
import ralraDex.client.gui.ClientSystemTray;
import ralraDex.fileManagement.FileAccessManager;
import ralraDex.fileManagement.QueryResultToStringHandler;
import ralraDex.rsa.RSAClient;

/**
 * Constant permanent connection between client and server sites.
 *
 */

public class ClientPermanentConnection extends Thread {
	
	/**
	 * Up to five socket attempts per round, two seconds apart; after a failed round or a failed
	 * handshake, run waits ten seconds.
	 */
	private static final int TRY_TO_CONNECT = 5; 
	private static final int SHORT_SLEEP_TIME_BETWEEN_CONNECTIONS = 2 * 1000;
	private static final int LONG_SLEEP_TIME_BETWEEN_CONNECTIONS = 10 * 1000;
	/**
	 * Each read blocks at most five minutes; run retries a read that timed out on a connected
	 * socket.
	 */
	private static final int TCP_TIMEOUT = 5 * 60 * 1000; // 5 min
	private RalraDexClient ralraDexClient;
	private Socket socket;
	/**
	 * Guards the socket field where connectToServer replaces it and where forceStoping closes it.
	 */
	private Object socketLock = new Object();
	private String serveraddress;
	private int serverPort;
	private PrintWriter writer = null;
	private BufferedReader reader = null;
	private FileAccessManager fam = FileAccessManager.getInstance();
	private boolean goodIdentify = false;
	private boolean isConnected = false;
	private boolean keepRunning = true;
	/**
	 * stopIfIdle compares this limit, one minute in milliseconds, with the time since lastRequest.
	 */
	private static final long IDLE_BETWEEN_REQUEST = 1 * 60 * 1000;
	/**
	 * Starts at 0, so before the first request stopIfIdle treats the connection as idle unless a
	 * download runs.
	 */
	private long lastRequest = 0;
	/**
	 * Set by ClientDownloadConnection.run while a transfer runs; stopIfIdle does nothing while it
	 * is true.
	 */
	private boolean downloading;
	
	public ClientPermanentConnection(String serveraddress, int serverPort,
			RalraDexClient ralraDexClient) {
		super();
		this.serveraddress = serveraddress;
		this.serverPort = serverPort;
		this.ralraDexClient = ralraDexClient;
	}

	public boolean isConnected() {
		return isConnected;
	}
	
	public boolean isGoodIdentify() {
		return goodIdentify;
	}
	
	public void setDownloading(boolean downloading){
		this.downloading = downloading;
	}
	
	public void run() {
		String request, answer;
		while (ralraDexClient.getListen() && keepRunning) {
			ClientSystemTray systemTray = ralraDexClient.getClientSystemTray();
			if (connectToServer()) {
				try {
					// Short-circuit order matters: each step reads the line the previous one left,
					// and a false step skips the rest.
					if (getFirstServerName() == null
							|| !(handleFirstVersionRequest() && handleFirstIdentifyRequest_RSA() && handleFirstConnectionNameRequest())) {
						isConnected = false;
						// goodIdentify keeps its value from earlier rounds. After one accepted
						// login, a later failure only shows disconnected and retries; a failure
						// with no accepted login stops listening.
						if(!goodIdentify){
							if(systemTray != null)
								systemTray.setDisconnected("Wrong User name or Password!");
							ralraDexClient.stopListen();
						}else if(systemTray != null){
							systemTray.setDisconnected();
						}
						sleep(LONG_SLEEP_TIME_BETWEEN_CONNECTIONS);
						continue;
					}
					isConnected = true;
					if(systemTray != null)
						systemTray.setConnected();
					while (true) {
						try{
							request = reader.readLine();
						}catch (SocketTimeoutException ste) {
							// Socket.isConnected stays true once a connection was made, even after
							// close, so a timeout normally just retries the read. The loop ends on
							// end of stream or an IOException.
							if(socket.isConnected())
								continue;
							else
								break;
						}
						if (request == null)
							break;
						// Stamped when the request arrives, before answering, so stopIfIdle
						// measures from that moment.
						lastRequest = new Date().getTime();
						answer = getAnswer(request);
						sendAnswer(answer);
					}
				} catch (InterruptedException | IOException e) {
					continue;
				}
			}
			else{
				// keepRunning is false when connectToServer gave up because of forceStoping, so
				// the loop ends without the disconnect notice or the wait.
				if(!keepRunning)
					break;
				if(systemTray != null)
					systemTray.setDisconnected();
				try {
					sleep(LONG_SLEEP_TIME_BETWEEN_CONNECTIONS);//wait 10 sec
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private boolean connectToServer() {
		int i;
		for (i = 0; i < TRY_TO_CONNECT; i++) {
			if (!keepRunning)
				return false;
			// The pause comes only between tries, not before the first.
			if (i > 0) {
				try {
					sleep(SHORT_SLEEP_TIME_BETWEEN_CONNECTIONS);
				} catch (InterruptedException ie) {
					// An interrupt ends the tries only if keepRunning was cleared; otherwise the
					// next try starts early.
					if (!keepRunning)
						return false;
				}
			}
			try {
				// The previous round's socket is closed before a new one takes its place.
				if (socket != null) {
					socket.close();
				}
				synchronized (socketLock) {
					socket = new Socket(serveraddress, serverPort);
				}
				// The timeout applies to every later readLine on this socket.
				socket.setSoTimeout(TCP_TIMEOUT);
				writer = new PrintWriter(new OutputStreamWriter(
						socket.getOutputStream(), "UTF-8"), true);
				reader = new BufferedReader(new InputStreamReader(
						socket.getInputStream(), "UTF-8"));
				return true;
			} catch (IOException ioe) {
			}
		}
		isConnected = false;
		return false;
	}

	/**
	 * The server opens with its name; the reply is a bare "." line.
	 */
	private String getFirstServerName() throws IOException {
		String serverName = reader.readLine();
		if (serverName != null)
			sendAnswer(null);
		return serverName;
	}

	private boolean handleFirstVersionRequest() throws IOException {
		String request;
		request = reader.readLine();
		if (request == null){
			return false;
		}
		// Only "v" is accepted; the reply is protocol version 3.
		if (request.equals("v")) {
			// protocol version
			sendAnswer(String.valueOf(3));
			return true;
		}
		return false;
	}

	/**
	 * The server sends "r" and gets "." back. It then offers a public exponent and a modulus line;
	 * the first is acknowledged with "." and the pair is answered "yes" if setKeys accepts it,
	 * "no" otherwise. On "i" the encrypted id line is sent, and the server's verdict sets
	 * goodIdentify. A non-numeric key, end of stream or an unexpected line fails the step.
	 */
	private boolean handleFirstIdentifyRequest_RSA() throws IOException {
		boolean ready;
		String request;
		request = reader.readLine();
		if (request == null)
			return false;
		if (!request.equals("r"))
			return false;
		sendAnswer(null);
		// The id line is the user name and the password joined by ">->".
		RSAClient rsaClient = new RSAClient(getIdLine());
		ready = false;
		do {
			request = reader.readLine();
			if (request == null)
				return false;
			BigInteger publicKey;
			try {
				publicKey = new BigInteger(request);
				sendAnswer(null);
			} catch (NumberFormatException nfe) {
				return false;
			}
			
			request = reader.readLine();
			if (request == null)
				return false;
			BigInteger modulus;
			try {
				modulus = new BigInteger(request);
			} catch (NumberFormatException nfe) {
				return false;
			}
			if (!rsaClient.setKeys(publicKey, modulus))
			{
				// "no" makes the loop wait for another key pair.
				sendAnswer("no");
			}
			else
			{
				sendAnswer("yes");
				ready = true;
			}
		}while(!ready);
		request = reader.readLine();
		if (request == null)
			return false;
		if (request.equals("i")) {
			goodIdentify = getIdentifyAnswer(rsaClient);
			sendAnswer(null);
			return goodIdentify;
		}
		return false;
	}

	private boolean handleFirstConnectionNameRequest() throws IOException {
		String request;
		request = reader.readLine();
		if (request == null)
			return false;
		if (request.equals("c")) {
			String connectionName =  ralraDexClient.getAskedConnectionName();
			int i = 0;
			// The asked name is tried first, then suffixed names. If "home" is refused, "home_0",
			// "home_1" and so on are offered; after "home_19" is refused, a "." line is sent and
			// the step fails, after 21 names in all.
			while(!getConnectionNameAnswer(connectionName)){
				if(i >= 20){
					sendAnswer(null);
					return false;
				}
				connectionName = ralraDexClient.getAskedConnectionName() + '_' +String.valueOf(i++);
			}
			// The accepted name, with any suffix, is stored and is sent again on a later "c"
			// request.
			ralraDexClient.setRealConnectionName(connectionName);
			sendAnswer(null);
			return true;
		}
		return false;
	}

	private String getIdLine() {
		return ralraDexClient.getUserName() + ">->"
				+ ralraDexClient.getPassword();
	}
	
	/**
	 * With an RSAClient the id line goes as one encrypted number per line, with the trailing
	 * newline removed; with null it is sent as plain text, which getAnswer uses for a later "i".
	 * Returns true only on "yes"; end of stream throws.
	 */
	private boolean getIdentifyAnswer(RSAClient rsaClient) throws IOException {
		String answer;
		if (rsaClient != null) {
			List<BigInteger> encryptedList = rsaClient.encrypt();
			int massagePartNum = encryptedList.size();
			String encryptedParts = "";
			for (int i = 0; i < massagePartNum; i++) {
				encryptedParts += encryptedList.get(i) + "\n";
			}
			encryptedParts = StringFunctions.removeLastChar(encryptedParts);
			sendAnswer(encryptedParts);
		} else {
			sendAnswer(getIdLine());
		}
		answer = reader.readLine();
		if (answer == null)
			throw new IOException();
		return answer.equals("yes");
	}

	/**
	 * Keep-alive for "n": sends a bare "." and reads one status line; getAnswer ignores the
	 * result.
	 */
	private boolean getCheckConnectionAnswer() throws IOException {
		String answer;
		sendAnswer(null);
		answer = reader.readLine();
		if (answer == null)
			throw new IOException();
		return answer.equals("yes");
	}
	
	private boolean getConnectionNameAnswer(String connectionName) throws IOException {
		String answer;
		sendAnswer(connectionName);
		answer = reader.readLine();
		// End of stream counts here as a refusal instead of throwing.
		if (answer == null)
			return false;
		return answer.equals("yes");
	}


	/**
	 * "n", "i" and "c" are answered inside their helpers, so null comes back and sendAnswer adds
	 * only the closing ".". Other requests have the form kind>->argument, with kind b for browse,
	 * d for download or s for search.
	 */
	private String getAnswer(String request) throws IOException {
		if (request.equals("n")) {
			getCheckConnectionAnswer();
			return null;
		} else if (request.equals("i")) {
			getIdentifyAnswer(null);
			return null;
		} else if (request.equals("c")) {//real connection name
			getConnectionNameAnswer(ralraDexClient.getRealConnectionName());
			return null;
		} else {
			Pattern regex = Pattern.compile(
					"([bds])>->(.+)", Pattern.CANON_EQ);
			Matcher matcher = regex.matcher(request);
			if (matcher.find()) {
				if (matcher.group(1).equals("d")) {// download
					// A download gets its own connection and thread. The reply is "yes>->" plus
					// the name the download socket received, or "no" if that handshake failed.
					ClientDownloadConnection downloadConnection = new ClientDownloadConnection("download.fileshare.example", 936, matcher.group(2), this);
					if (downloadConnection.connectToServer()) {
						downloadConnection.start();
						return "yes>->" + downloadConnection.getServerName();
					} else {
						return "no";
					}
				} else {
					QueryResultToStringHandler queryResult = null;
					if (matcher.group(1).equals("b")) {
						// option for browse: hidden or not
						boolean showHidden = false;
						String str = matcher.group(2);

						regex = Pattern.compile("(.+)>->h",
								Pattern.CANON_EQ);
						matcher = regex.matcher(str);
						if (matcher.find()) {
							str = matcher.group(1);
							showHidden = true;
						}

						regex = Pattern
								.compile("(.+)>->(.+)>->(.+)",
										Pattern.CANON_EQ);
						matcher = regex.matcher(str);
						if (matcher.find())
							queryResult = fam.getDirContentQueryResult(
									matcher.group(1),
									Integer.valueOf(matcher.group(2)),
									Integer.valueOf(matcher.group(3)),
									showHidden);
					} else {// search
						// Search takes four fields, the last two parsed as integers, and passes
						// them in order to getSearchResultQueryResult.
						String str = matcher.group(2);
						regex = Pattern.compile(
								"(.+)>->(.+)>->(.+)>->(.+)",
								Pattern.CANON_EQ);
						matcher = regex.matcher(str);
						if (matcher.find())
							queryResult = fam.getSearchResultQueryResult(
									matcher.group(1),
									matcher.group(2),
									Integer.valueOf(matcher.group(3)),
									Integer.valueOf(matcher.group(4)));
					}
					// A null answer reaches the server as a lone "." line.
					if (queryResult == null)
						return null;// not good query-> No such directory..
					else
						return queryResult.toString();
				}
			}
		}
		return null;// not good query
	}

	private void sendAnswer(String answer) throws IOException {
		if (answer != null)
			writer.println(answer);
		writer.println('.');
	}

	/**
	 * Stops the connection: closes the socket and interrupts the client.
	 */
	public void forceStoping(){
		keepRunning = false;

		// Closing the socket makes a blocked readLine in run throw, so the loop reaches its
		// keepRunning test.
		synchronized (socketLock) {
			if (socket != null) {
				try {
					socket.close();
					} catch (IOException ioe) {}
				}
			}
		keepRunning = false;
		ralraDexClient.interrupt();

	}

	/**
	 * Stops only if more than a minute has passed since lastRequest and no download runs. For
	 * example, a last request 90 seconds ago with no download stops the connection and returns
	 * true.
	 */
	public boolean stopIfIdle() {
		if ((new Date().getTime() - lastRequest) > IDLE_BETWEEN_REQUEST
				&& !downloading) {
			forceStoping();
			return true;
		} else
			return false;

	}
}
