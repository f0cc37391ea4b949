package ralraDex.asr;

/**
 * Class that consist of protocol that client user.
 *
 */

public class ClientProtocol {
	
	/**
	 * These are the tag names in the configuration file, each given an _N chunk suffix. Renaming
	 * one stops existing files from being read.
	 */
	public static final String CLIENT_CONF_USER_NAME = "userName";
	public static final String CLIENT_CONF_PASSWORD = "password";
	public static final String CLIENT_CONF_CONNECTION_NAME = "connectionName";
	public static final String CLIENT_CONF_DIR_ACCESS_FILE = "dirAccessFile";

}
