package ralraDex;

import java.io.File;

/**
 * Constants of the client program.
 */
public class Protocol {

	/** the java command of the running JVM */
	public static final String JAVA_COMMAND_PATH = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

	/** the browse server that keeps the permanent connection */
	public static final String SERVER_ADDRESS = "browse.fileshare.example";
	/**
	 * RalraDexClientTest listens on this port as the browse server and on 936 as the download
	 * server.
	 */
	public static final int SERVER_PORT = 935;

	/** the login config file, relative to the working folder like dirList.asr */
	public static final String CLIENT_CONF_FILE_NAME = "pcf" + File.separator + "client.asr";

	/** the port locked so only one client runs */
	public static final int SINGLE_INSTANCE_LOCK_PORT = 49350;
}
