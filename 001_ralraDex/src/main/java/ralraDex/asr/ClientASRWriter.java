/*
 * Collects the user name, password and connection name through setters. setFileContent() then
 * turns them into the three-field text that writeToFile saves. Fields start as empty strings, so
 * an unset value is still written as one encoded empty piece. Setters called afterwards change
 * nothing until setFileContent() runs again.
 */
package ralraDex.asr;

import java.util.ArrayList;
import java.util.List;

import ralraDex.Tuple;

/**
 * Class for writing client configuration file.
 *
 */

public class ClientASRWriter extends ASRWriter{


	private String userName;
	private String password;
	private String connectionName;

	public ClientASRWriter(String pathName) {
		super(pathName);
		userName = "";
		password = "";
		connectionName = "";

	}

	public void setFileContent(){
		List<Tuple<String, String>> list = new ArrayList<>();
		list.add(new Tuple<String, String>(ClientProtocol.CLIENT_CONF_USER_NAME,userName));
		list.add(new Tuple<String, String>(ClientProtocol.CLIENT_CONF_PASSWORD,password));
		list.add(new Tuple<String, String>(ClientProtocol.CLIENT_CONF_CONNECTION_NAME,connectionName));
		setFileContent(list);
	}

	public void setUserName(String userName){
		this.userName = userName;
	}

	public void setPassword(String password){
		this.password = password;
	}

	public void setConnectionName(String connectionName){
		this.connectionName = connectionName;
	}

}
