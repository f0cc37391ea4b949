/*
 * Serves one download to the server over its own socket and thread. connectToServer opens the
 * socket, acknowledges the server's name line and answers the identify request with the download
 * key; ClientPermanentConnection starts the thread only when that returns true. run then answers
 * name, length and identify requests line by line, each reply ending with a "." line. When
 * "getFile" arrives it streams the raw bytes and closes. While run works, the permanent connection
 * is flagged as downloading, and a shutdown hook closes the socket if the JVM exits first.
 */
package ralraDex.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import ralraDex.fileManagement.FileAccessManager;
import ralraDex.fileManagement.FileToSend;

/**
 * Downloading connection in client site.
 * 
 */

public class ClientDownloadConnection extends Thread {
	private Socket socket = null;
	private String serveraddress;
	private int serverPort;
	private String serverName;
	private String downloadKey;
	private PrintWriter writer = null;
	private BufferedReader reader = null;
	private ClientPermanentConnection permanentConnection;
	private FileAccessManager fam = FileAccessManager.getInstance();
	private Thread closeSocketThread = null;
	private FileToSend fileToSend = null;
	
	public ClientDownloadConnection(String serveraddress, int serverPort,
			String downloadKey, ClientPermanentConnection permanentConnection) {
		super();
		this.serveraddress = serveraddress;
		this.serverPort = serverPort;
		this.downloadKey = downloadKey;
		this.permanentConnection = permanentConnection;
		// The hook is removed again by closeSocket or finalize. Until then the runtime holds the
		// hook thread, and through it this object.
		Runtime.getRuntime().addShutdownHook(getCloseSocketThread());
	}

	private Thread getCloseSocketThread() {
		if (closeSocketThread == null) {
			closeSocketThread = new Thread() {
				@Override
				public void run() {

					if (socket != null && !socket.isClosed()) {
						try {
							socket.close();
						} catch (IOException ioe) {
						}
					}
				}
			};
		}
		return closeSocketThread;
	}

	@Override
	protected void finalize() throws Throwable {
		removeCloseSocketThread();
	}

	/** closes the socket if still open and removes the shutdown hook that would close it */
	private void closeSocket() {
		// run() is called directly, so the socket is closed on the calling thread rather than on a
		// new one.
		getCloseSocketThread().run();
		removeCloseSocketThread();
	}

	private void removeCloseSocketThread() {
		if (closeSocketThread != null)
			Runtime.getRuntime().removeShutdownHook(closeSocketThread);
	}

	@Override
	public void run() {
		// socket stays null if connectToServer was never called or the Socket constructor failed;
		// run then only releases the hook.
		if (socket != null) {
			permanentConnection.setDownloading(true);
			String request, answer;
			try {
				while (true) {
					request = reader.readLine();
					if (request == null)
						break;
					if (request.equals("getFile")) {
						InputStream in = getFileToSend().getInputStream();
						OutputStream out = socket.getOutputStream();
						sendBytes(in, out);
						in.close();
						// No "." line follows the bytes; closing the socket ends the stream, and
						// that marks the end of the file.
						socket.close();
						break;
					} else {
						answer = getAnswer(request);
						sendAnswer(answer);
					}
				}
			} catch (IOException ioe) {
				System.err.println(ioe.getMessage());
			}
			// Reset even after an I/O error, so stopIfIdle on the permanent connection is not held
			// off by a finished transfer.
			permanentConnection.setDownloading(false);
		}
		closeSocket();
	}
	
	private static void sendBytes(InputStream in, OutputStream out)
			throws IOException {
		// read may fill less than the buffer, so each pass writes only the count it returned, in
		// blocks of at most 1024 bytes.
		byte[] buffer = new byte[1024];
		int bytes = 0;
		while ((bytes = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytes);
		}
	}

	public boolean connectToServer() {
		try {
			socket = new Socket(serveraddress, serverPort);
			writer = new PrintWriter(new OutputStreamWriter(
					socket.getOutputStream(), "UTF-8"), true);
			reader = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "UTF-8"));
		} catch (IOException ioe) {
			closeSocket();
			return false;
		}
		// The server sends its name first and expects a bare "." reply, then sends the identify
		// request "i".
		serverName = handleServerName();
		if (handleIdentifyRequest())
			return true;
		// run will not be called, so the socket and the hook are released here
		closeSocket();
		return false;
	}
	
	private boolean handleIdentifyRequest() {
		String request;
		try {
			request = reader.readLine();
			if (request == null)
				return false;
			if (!request.equals("i"))
				return false;
			sendAnswer(downloadKey);
			return true;
		} catch (IOException e) {
		}
		return false;
	}

	private String handleServerName() {
		String serverName = null;
		try {
			serverName = reader.readLine();
			if (serverName != null)
				sendAnswer(null);
		} catch (IOException e) {
		}
		return serverName;
	}

	public String getServerName() {
		return serverName;
	}

	private String getAnswer(String request) throws IOException {
		if (request.equals("i")) {
			return getIdentifyAnswer();
		} else {
			FileToSend fileToSend = getFileToSend();
			if (request.equals("getName")) {
				return fileToSend.getName();
			} else if (request.equals("getLength")) {
				return String.valueOf(fileToSend.getLength());
			}
		}
		// Unknown requests give null, which sendAnswer turns into a lone "." line.
		return null;
	}

	/** made once, at the first request that needs it, so a folder is zipped only once */
	private FileToSend getFileToSend() throws IOException {
		if (fileToSend == null)
			fileToSend = fam.getFileToSend(downloadKey);
		return fileToSend;
	}

	private String getIdentifyAnswer() throws IOException {
		// The key is sent, then one reply line from the server is read and discarded, so that line
		// is not taken as the next request; the caller then adds the closing ".".
		sendAnswer(downloadKey);
		reader.readLine();
		return null;
	}

	private void sendAnswer(String answer) throws IOException {
		if (answer != null)
			writer.println(answer);
		// Every reply, even an empty one, ends with a "." line that marks where the answer stops.
		writer.println(".");
	}
	
}
