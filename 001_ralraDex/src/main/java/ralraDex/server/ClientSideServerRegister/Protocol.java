package ralraDex.server.ClientSideServerRegister;

/**
 * two function in the protocol to register to the server side, to 
 * get the server name
 *
 */
public class Protocol {
	/**
	 * Names a server registers under, one per server role.
	 */
	public static final String BROWSE_SERVER_NAME="browseServer";
	public static final String DOWNLOAD_SERVER_NAME="downloadServer";
}
