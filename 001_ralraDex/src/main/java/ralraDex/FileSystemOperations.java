package ralraDex;

import java.io.File;

/**
 * Static folder helpers.
 */
public class FileSystemOperations {

	/** makes the folders above a file path */
	public static boolean makePrevDirectory(String fileName) {
		// getAbsoluteFile gives a bare name such as "a.txt" the working folder as its parent.
		File parent = new File(fileName).getAbsoluteFile().getParentFile();
		// A path with no parent, a root, needs no folder made and counts as made.
		return parent == null || makeDirPath(parent.getPath());
	}

	/** makes a folder path with its parents */
	public static boolean makeDirPath(String dirPath) {
		File dir = new File(dirPath);
		// An existing folder counts as made, since mkdirs returns false when the folder is already
		// there.
		return dir.isDirectory() || dir.mkdirs();
	}
}
