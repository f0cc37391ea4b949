/*
 * Holds the command names of the server protocol as shared string constants.
 */
package ralraDex.server;

/**
 * server protocol
 * 
 *
 */
public class Protocol {
	public final static String GET_NAME="getName";
	public final static String GET_LENGTH="getLength";
	public final static String GET_FILE="getFile";
}
