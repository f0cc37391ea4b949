package ralraDex.fileManagement.zip;

import java.io.File;

/**
 * file to be zip in file creating
 *
 */
public class FileToZip {
	
	/** file name */
	private String name = null;
	
	/** name of file to refer to in zip file */
	private String nameToZip = null;
	
	/** creator */
	public FileToZip(String fileName) {
		name=fileName;
		setFileNameToZip(null);
	}
	
	/** creator 
	 * @param constPrefix : constant prefix for name to zip to
	 * */
	public FileToZip(String name, String constPrefix) {
		// Both blocks run on one platform: with '\\' as separator only the first runs, with '/'
		// only the second, and each rewrites the other separator.
		if (File.separatorChar!='/') {
			this.name=name.replace('/', File.separatorChar);
			// constPrefix is normalized the same way so the startsWith test in setFileNameToZip
			// compares like with like.
			constPrefix=constPrefix.replace('/', File.separatorChar);
		}
			
		if (File.separatorChar!='\\') {
			this.name=name.replace('\\', File.separatorChar);
			constPrefix=constPrefix.replace('\\', File.separatorChar);
		}
		
		setFileNameToZip(constPrefix);
	}

	/** map file name to name to zip (without a prefix only the last path part is kept) */
	private void setFileNameToZip(String prefix) {
		// Without a matching prefix only the last path part is kept, e.g. "a/b/c.txt" becomes
		// "c.txt".
		if (name!=null && prefix!=null && name.startsWith(prefix)) {
			nameToZip=name.substring(prefix.length());
		} else {
			if (File.separatorChar!='/') {
				nameToZip=name.substring(name.replace('/', File.separatorChar).lastIndexOf(File.separatorChar)+1);
			} else if (File.separatorChar!='\\') {
				nameToZip=name.substring(name.replace('\\', File.separatorChar).lastIndexOf(File.separatorChar)+1);
			}
		}
		// the zip format separates entry names with '/' only
		nameToZip=nameToZip.replace(File.separatorChar, '/');
	}
	
	/** returns file name */
	public String getName() {
		return name;
	}

	/** returns name to refer in zip file */
	public String getNameToZip() {
		return nameToZip;
	}
}
