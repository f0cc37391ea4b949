/*
 * Typed accessors over ASRReader for the client configuration fields. Each returns the joined,
 * decoded value, or null when the file has no tag for that field.
 */
package ralraDex.asr;

import java.io.FileNotFoundException;

/**
 * Class for read client configuration file.
 * 
 */

public class ClientASRReader extends ASRReader{
	
	public ClientASRReader(String fileName) throws FileNotFoundException {
		super(fileName);
	}
	
	public String getUserName(){
		return getField(ClientProtocol.CLIENT_CONF_USER_NAME);
	}
	
	public String getPassword(){
		return getField(ClientProtocol.CLIENT_CONF_PASSWORD);
	}
	
	public String getConnectionName(){
		return getField(ClientProtocol.CLIENT_CONF_CONNECTION_NAME);
	}
	
	public String getDirAccessFile(){
		return getField(ClientProtocol.CLIENT_CONF_DIR_ACCESS_FILE);
	}

}
