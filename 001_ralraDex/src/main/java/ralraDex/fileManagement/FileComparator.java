package ralraDex.fileManagement;

import java.io.File;
import java.util.Comparator;

//class to compare between two File objects (placing directories before files)
public class FileComparator implements Comparator<File> {
	public int compare(File f1, File f2) {
		// Directories sort before files; otherwise the order falls back to File path comparison.
		if(f1.isDirectory() && f2.isFile()) {
			return -1;
		} else if(f1.isFile() && f2.isDirectory()) {
			return 1;
		} else {
			return f1.compareTo(f2);
		}
	}
}
