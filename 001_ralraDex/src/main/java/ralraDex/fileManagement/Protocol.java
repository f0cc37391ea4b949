package ralraDex.fileManagement;

//This class includes commands that are related to the file
//system and folder system protocols
public class Protocol {
	
	/*---------------- QUERY/RESPONSE SECTION ------------------*/
	
	public static final String RESPONSE_OBJECT_TYPE_CONNECTION = "c";
	public static final String RESPONSE_OBJECT_TYPE_DIRECTORY = "d";
	public static final String RESPONSE_OBJECT_TYPE_FILE = "f";
	public static final String RESPONSE_OBJECT_TYPE_ACCESS = "a";
	
	public static final String RESPONSE_HEADER_CHAR_ONE_DIRECTORY = "o";
	public static final String RESPONSE_HEADER_CHAR_LIST_OF_DIRECTORIES = "l";
	
	public static final String RESPONSE_FILE_TYPE_CHAR_HEADER = "h";
	public static final String RESPONSE_FILE_TYPE_CHAR_DIRECTORY = "d";
	public static final String RESPONSE_FILE_TYPE_CHAR_FILE = "f";
	public static final String RESPONSE_FILE_IS_HIDDEN_CHAR = "n";
	
	/**
	 * Single-character codes sent to peers and used in the access list file; they must stay
	 * distinct.
	 */
	public static final char RESPONSE_ACCESS_TYPE_DRIVE = 'd';
	public static final char RESPONSE_ACCESS_TYPE_DESKTOP = 's';
	public static final char RESPONSE_ACCESS_TYPE_DOCUMENTS = 'c';
	public static final char RESPONSE_ACCESS_TYPE_FOLDER = 'o';
	public static final char RESPONSE_ACCESS_TYPE_URL = 'r';
	
	
	/*------------------ END QUERY/RESPONSE SECTION ----------------*/
	
	
	/*-------------- ACCESS TO FOLDERS AND FILES --------------------*/
	
	//the types of access to a folder
	public static final int TYPE_NOT_ACCESS = -1;
	/**
	 * These numeric types are stored in access entries; setAccessListFromFile maps file codes onto
	 * them.
	 */
	public static final int TYPE_DESKTOP = 0;
	public static final int TYPE_DRIVE = 1;
	public static final int TYPE_DOCUMENTS = 2;
	public static final int TYPE_FOLDER = 3;
	public static final int TYPE_URL = 4;
	
	//the properties that a file can have
	public static final String FILE_PROPERTY_LENGTH = "l";
	public static final String FILE_PROPERTY_LAST_MODIFIED = "m";
	public static final String FILE_PROPERTY_URL_LINK = "u";
	
	
	/*-------------- END ACCESS TO FOLDERS AND FILES ----------------*/
}
