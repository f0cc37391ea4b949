/*
 * Holds a download's name, byte length and input stream, taken either from a file on disk or from
 * a caller's named stream whose length stays unknown.
 */
package ralraDex.fileManagement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileToSend {
	private String name;
	private long length;
	private InputStream in;
	
	public FileToSend(File file) throws FileNotFoundException {
		this.name = file.getName();
		this.length = file.length();
		// The stream is opened at construction, so a missing or unreadable file fails here with
		// FileNotFoundException.
		this.in = new FileInputStream(file);
	}
	
	public FileToSend(String name, InputStream in) {
		this.name = name;
		this.in = in;
		this.length = -1;
	}
	
	public String getName() {
		return this.name;
	}
	
	//-1 means no known length
	public long getLength() {
		return this.length;
	}
	
	public InputStream getInputStream() {
		return this.in;
	}
}
