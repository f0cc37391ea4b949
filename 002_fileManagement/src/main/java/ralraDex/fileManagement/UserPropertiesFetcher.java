/*
 * Builds a list of user locations (home directory, default documents directory, writable
 * filesystem roots and a Favorites folder under USERPROFILE) and writes it to dirList.asr in the
 * working directory. Each locator helper returns null, or an empty list, when its location is
 * unavailable, and the builder then skips that entry.
 */
package ralraDex.fileManagement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

public class UserPropertiesFetcher {

	
	
	public static void main(String[] args) {
		createDefaultAccessListFile();
	}

	// Writes one line per location as "type>->name>->path" into dirList.asr
	private static void createDefaultAccessListFile(){
		String content = "";
		File desktop = getDesktopPath();
		if (desktop != null){
			content += "s>->"+desktop.getName()+">->"+desktop.getPath()+'\n';
		}
		File myDocs = getMyDocumentsPath();
		if (myDocs != null){
			content += "c>->"+myDocs.getName()+">->"+myDocs.getPath()+'\n';
		}
		List<File> hardDiskList = getHardDrivePathList();
		int listSize = hardDiskList.size();
		File hd;
		for (int i=0;i<listSize;i++){
			hd = hardDiskList.get(i);
			// Roots use their path in both the name and path fields.
			content += "d>->"+hd.getPath()+">->"+hd.getPath()+'\n';
		}
		File myFavorites = getMyFavorites();
		if (myFavorites != null){
			content += "r>->My Favorites>->"+myFavorites.getPath()+'\n';
		}
		PrintWriter writer = null;
		try {
			// This creates or truncates the file; if it cannot be opened, nothing is written.
			writer = new PrintWriter("dirList.asr");
		} catch (FileNotFoundException e) {
			return;
		}
		// println adds a blank line after the content's own trailing newline.
		writer.println(content);
		writer.close();
	}
	
	private static File getDesktopPath(){
		try {
		    return (new JFileChooser()).getFileSystemView().getHomeDirectory();
		} catch (Exception e){
		    return null;
		}
	}
	
	private static File getMyDocumentsPath(){
		try {
		    return (new JFileChooser()).getFileSystemView().getDefaultDirectory();
		} catch (Exception e){
		    return null;
		}
	}
	
	private static List<File> getHardDrivePathList(){
		List<File> list = new ArrayList<File>();
		File[] roots = File.listRoots();
		for(int i=0;i<roots.length;i++){
		    // Only roots this process can write to are listed.
		    if (roots[i].canWrite()){
		        list.add(roots[i]);
		    }
		}
		return list;
	}
	
	private static File getMyFavorites(){
		String userProfile = System.getenv("USERPROFILE");
		if (userProfile != null){
			// The separator is hard-coded as a backslash.
			File f = new File(userProfile+"\\Favorites");
			if (f.exists()) return f;
			else return null;
		} else return null;
	}
}
