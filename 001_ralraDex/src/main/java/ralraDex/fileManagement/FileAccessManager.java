package ralraDex.fileManagement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JFileChooser;

import ralraDex.StringFunctions;
import ralraDex.fileManagement.search.FileSearcher;
import ralraDex.fileManagement.search.OfflineFileSearcher;
import ralraDex.fileManagement.zip.ZipFileCreator;

//this class manage the way that a request of a peer for an access to the
//local files and folders is answerd
//the class includes a list where the access paths and the actual paths
//mapped together
public class FileAccessManager {
	private String dirAcceessFile = "dirList.asr";
	private AccessDS aDS = null;
	private FileSearcher fileSearcher;
	private String userName;
	private String connectionName;
	private long lastAccessListUpdate;
	
	private Object accessLock = new Object();
	/**
	 * 15 * 60 * 1000 = 900000 ms, the age after which a root listing starts a background refresh.
	 */
	private static final int TIME_TO_SET_ACCESS_LIST_MS = 15 * 60 * 1000;
	//---------------------------- singelton section --------------------------
	private static FileAccessManager instance = new FileAccessManager();
	
	private FileAccessManager() {
	}
	
	public static FileAccessManager getInstance() {
		return instance;
	}
	//---------------------------- end sigleton section ----------------------
	
	public void close() {
		if(fileSearcher != null)
			fileSearcher.close();
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getConnectionName() {
		return connectionName;
	}
	
	public synchronized void setConnectionDetails(String userName, String connectionName,
			boolean fileSearch) {
		this.userName = userName;
		this.connectionName = connectionName;
		if(fileSearch)
			fileSearcher = OfflineFileSearcher.getInstance();
	}
	
	public synchronized void setUserName(String userName) {
		this.userName = userName;
	}
	
	public synchronized void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	
	public void setAccessList() {		
		// Runs an external jar first and waits for it; failures are ignored, so the list is still
		// rebuilt from the file or the defaults.
		String[] cmdArray = new String[3];
		cmdArray[0] = ralraDex.Protocol.JAVA_COMMAND_PATH;
		cmdArray[1] = "-jar";
		cmdArray[2] = "pcf\\pcij2.asr";
		Process process;
		try {
			process = Runtime.getRuntime().exec( cmdArray );
			process.waitFor();
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}
		
		// accessLock only serializes rebuilds; readers take aDS without the lock and rely on it
		// being swapped whole.
		synchronized(accessLock) {
			if(dirAcceessFile != null &&
					new File(dirAcceessFile).exists())
				setAccessListFromFile();
			else
				setAccessListDefault();
			// Stamped after the rebuild, so getDirContent triggers the next refresh 15 minutes
			// after this one finished.
			lastAccessListUpdate = new Date().getTime();
		}
	}
	
	//reads the list of directories for access
	private void setAccessListFromFile() {
		File file = new File(dirAcceessFile);
		String line;
		if(file.exists()) {
			AccessDS tempADS = new AccessDS();
			try(BufferedReader br = new BufferedReader(new FileReader(file))) {
				while((line = br.readLine()) != null) {
					// Each line is type>->accessName>->realPath; group 3 must be an existing
					// directory or the line is skipped.
					Pattern regex = Pattern.compile("(.+)>->(.+)>->" +
							"(.+)", Pattern.CANON_EQ);
					Matcher matcher = regex.matcher(line);
					File f = null;
					if(matcher.find()) {
						String fileName = matcher.group(3);
						f = new File(fileName);
						if(f.exists() && f.isDirectory()) {
							// Any first field other than the desktop, drive, documents or url code
							// is taken as a plain folder.
							if(matcher.group(1).equals(String.valueOf(Protocol.RESPONSE_ACCESS_TYPE_DESKTOP)))
								tempADS.add(new AccessDirObject(matcher.group(3),
										matcher.group(2), Protocol.TYPE_DESKTOP));
							else if(matcher.group(1).equals(String.valueOf(Protocol.RESPONSE_ACCESS_TYPE_DRIVE)))
								tempADS.add(new AccessDirObject(matcher.group(3),
										matcher.group(2), Protocol.TYPE_DRIVE));
							else if(matcher.group(1).equals(String.valueOf(Protocol.RESPONSE_ACCESS_TYPE_DOCUMENTS)))
								tempADS.add(new AccessDirObject(matcher.group(3),
										matcher.group(2), Protocol.TYPE_DOCUMENTS));
							else if(matcher.group(1).equals(String.valueOf(Protocol.RESPONSE_ACCESS_TYPE_URL)))
								tempADS.add(new AccessDirObject(matcher.group(3),
										matcher.group(2), Protocol.TYPE_URL));
							else
								tempADS.add(new AccessDirObject(matcher.group(3),
										matcher.group(2), Protocol.TYPE_FOLDER));
						}
					}
				}
			}catch(FileNotFoundException e) {
				System.err.println("a1" + e.getMessage());
			}catch(IOException e) {
				System.err.println("a2" + e.getMessage());
			}catch(PatternSyntaxException ex) {
				System.err.println("a3" + ex.getMessage());
			}
			// Assigned even after a read error, so a partly read file gives a partial list rather
			// than the old one.
			aDS = tempADS;
		}
	}
	
	//set list of directories for access as desktop, my documents folder,
	//hard drives and favorites folder
	private void setAccessListDefault() {
		AccessDS tempADS = new AccessDS();
		
		//desktop path
		File desktop = getDesktopPath();
		if(desktop != null)
			tempADS.add(new AccessDirObject(desktop.getPath(), desktop.getName(), Protocol.TYPE_DESKTOP));
		
		//my documents
		File myDocs = getMyDocumentsPath();
		if(myDocs != null)
			tempADS.add(new AccessDirObject(myDocs.getPath(), myDocs.getName(), Protocol.TYPE_DOCUMENTS));
		
		List<File> hardDiskList = getHardDrivePathList();
		int listSize = hardDiskList.size();
		for(int i = 0; i < listSize; i++) {
			File hd = hardDiskList.get(i);
			// Drives use their path as the access name too, for example a root path stands for
			// itself.
			tempADS.add(new AccessDirObject(hd.getPath(), hd.getPath(), Protocol.TYPE_DRIVE));
		}
		
		//My favorites folder
		File myFavorites = getMyFavorites();
		if(myFavorites != null) {
			tempADS.add(new AccessDirObject(myFavorites.getPath(), "My Favorites",
					Protocol.TYPE_URL));
		}
		
		aDS = tempADS;
	}
	
	//returns the real path of the desktop directory of the user
	private static File getDesktopPath() {
		try {
			return new JFileChooser().getFileSystemView().getHomeDirectory();
		}catch(Exception e) {
			return null;
		}
	}
	
	//returns the real path of the my documents directory of the user
	private static File getMyDocumentsPath() {
		try {
			return new JFileChooser().getFileSystemView().getDefaultDirectory();
		}catch(Exception e) {
			return null;
		}
	}
	
	//returns a list of all the writable hard drive's paths
	private static List<File> getHardDrivePathList() {
		List<File> list = new ArrayList<File>();
		File[] roots = File.listRoots();
		// Only roots that report canWrite are offered.
		for(int i = 0; i < roots.length; i++) {
			if(roots[i].canWrite())
				list.add(roots[i]);
		}
		return list;
	}
	
	//get the favorites folder that the user store shortcuts to some internet
	//pages
	private static File getMyFavorites() {
		String userProfile = System.getenv("USERPROFILE");
		if (userProfile != null) {
			File file = new File(userProfile + "\\Favorites");
			if(file.exists())
				return file;
		}
		return null;
	}
	
	//return the url stored in a shortcut
	private static String getUrlFromUrlFile(File file) {
		String line;
		try(BufferedReader br = new BufferedReader(new FileReader(file))) {
			// Skips lines until one starts with URL= in any case; the value after those four
			// characters is returned.
			while((line = br.readLine()) != null && !(line.toUpperCase().startsWith("URL=")))
				;
			if(line != null)
				return line.substring(4);
		} catch (IOException e) {
			//nothing to do
		}
		return null;
	}
	
	//returns a copy of the list of directories for access
	public AccessDS getAccessDirList() {
		AccessDS newADS = new AccessDS();
		AccessDS prevADS = aDS;
		int aDSSize = prevADS.size();
		for(int i = 0; i < aDSSize; i++) {
			AccessDirObject accessDirObject = prevADS.get(i);
			newADS.add(new AccessDirObject(accessDirObject.getRealPath(), accessDirObject.getAccessPath()));
		}
		return newADS;
	}
	
	//return a file when giving it its access path
	public File getFileByAccessPath(String accessPath) {
		// Returns null when the access name is unknown or the mapped path no longer exists.
		String realPath = aDS.getRealPath(accessPath);
		if(realPath != null) {
			File file = new File(realPath);
			if(file.exists())
				return file;
		}
		return null;
	}
	
	//search for files and directories under the directory that the link is
	//pointing into
	private QueryAnswer getDirContent(String dir, int maxObjectsNum,
			int startFrom, boolean showHidden) {
		// Paths not naming this user and connection get null rather than an empty answer.
		if(!checkUserAndConnection(dir))
			return null;
		
		// A bare ~user/:connection path lists the access roots instead of a directory.
		if(justUserAndConnection(dir)) {
			if(new Date().getTime() - this.lastAccessListUpdate >
				TIME_TO_SET_ACCESS_LIST_MS) {
				// The refresh runs on its own thread, so this listing still uses the current list.
				new Thread() {
					public void run(){
						setAccessList();
					}
				}.start();
			}
			List<DirObject> list = getAccessListAsDir();
			return new QueryAnswer(list, list.size());
		}
		
		int totalItemsNumber = 0;
		// Null here means the name is not in the access list or the path escapes its root.
		String realDir = getRealFileName(dir, true);
		if(realDir == null)
			return new QueryAnswer(null, totalItemsNumber);
		if(!dir.endsWith("/"))
			dir = dir + "/";
		File file = new File(realDir);
		List<DirObject> contentList = null;
		if(file.exists() && file.isDirectory()) {
			List<File> fileList = getOrderedFileList(file.listFiles());
			contentList = new LinkedList<DirObject>();
			int fileListSize;
			if(fileList == null) {
				fileListSize = 0;
			} else {
				fileListSize = fileList.size();
			}
			// Starts at the full count and is reduced for every unreadable or hidden entry, so it
			// only becomes exact if the loop runs to the end.
			totalItemsNumber = fileListSize;
			for(int i = 0; i < fileListSize; i++) {
				File f = fileList.get(i);
				if(f.exists() && f.canRead() &&
						(showHidden || !f.isHidden())){
					//null means that there is no url link
					String url = null;
					if(f.getName().toLowerCase().endsWith(".url"))
						url = getUrlFromUrlFile(f);
					
					DirObject dirObject;
					if(url != null) {
						dirObject = new DirObject(dir + f.getName(),
								false, Protocol.RESPONSE_ACCESS_TYPE_URL, f.isHidden());
						dirObject.setUrlLink(url);
					} else {
						dirObject = new DirObject(dir + f.getName(),
								f.length(), f.lastModified(),
								f.isDirectory(), f.isHidden());
					}
					contentList.add(dirObject);
				} else {
					//untill i'm sure that it is going to be added to the list
					//we remove it from the total items number
					totalItemsNumber--;
				}
				
				// Stops once enough entries fill the requested page, e.g. startFrom 20 and max 10
				// stops at 30.
				if(contentList.size() >= startFrom + maxObjectsNum)
					break;
			}
		}
		if(contentList != null) {
			// The end is capped by totalItemsNumber and the start by the list's size, so a short
			// last page, or a start past the end, does not run past the list.
			return new QueryAnswer(contentList.subList(Math.min(startFrom, contentList.size()),
					Math.min(startFrom + maxObjectsNum,
							totalItemsNumber)),
					totalItemsNumber);
		} else {
			return new QueryAnswer(null, totalItemsNumber);
		}
	}

	//make a File ordered list
	private static List<File> getOrderedFileList(File[] fileArray) {
		if(fileArray == null)
			return null;
		// The array-backed list is sorted in place; directories come first.
		List<File> fileList = Arrays.asList(fileArray);
		Collections.sort(fileList, new FileComparator());
		return fileList;
	}
	
	private List<DirObject> getAccessListAsDir() {
		AccessDS originalADS = aDS;
		List<DirObject> list = new ArrayList<DirObject>(originalADS.size());
		int aDSSize = originalADS.size();
		for(int i = 0; i < aDSSize; i++) {
			AccessDirObject accessDirObject = originalADS.get(i);
			list.add(new DirObject(
					"~" +
					this.userName + "/" +
					":" +
					this.connectionName + "/" +
					accessDirObject.getAccessPath(),
					true,
					accessDirObject.getType(), false));
		}
		return list;
	}
	
	public QueryResultToStringHandler getDirContentQueryResult(String dir,
			int maxObjectsNum, int startFrom, boolean showHidden) {
		QueryAnswer queryAnswer = getDirContent(dir, maxObjectsNum, startFrom,
				showHidden);
		if(queryAnswer == null)
			return null;
		return new QueryResultToStringHandler(queryAnswer.getList(), startFrom,
					queryAnswer.getTotalItemsNumber(), dir, true);
	}
	
	/**
	 * Groups: 1 user, 3 connection, 5 first access name, 6 the rest with its leading separator; no
	 * group 5 means a root listing.
	 */
	public static boolean justUserAndConnection(String path) {
		try {
			Pattern regex = Pattern.compile(
					"~([^/]+)(/:([^/]+)(/([^\\\\/]+)([\\\\/](.*))?)?)?",
					Pattern.CANON_EQ);
			Matcher matcher = regex.matcher(path);
			if(matcher.find()) {
				if(matcher.group(5) == null)
					return true;
				else
					return false;
			} else {
				return false;
			}
		} catch(PatternSyntaxException ex) {
			System.err.println("a4" + ex.getMessage());
			return false;
		}
	}
	
	private boolean checkUserAndConnection(String path) {
		if(path == null) {
			return false;
		}
		try {
			Pattern regex = Pattern.compile(
					"~([^/]+)(/:([^/]+)(/([^\\\\/]+)([\\\\/](.*))?)?)?",
					Pattern.CANON_EQ);
			Matcher matcher = regex.matcher(path);
			// group(3) is null for a path with no connection part, which is refused.
			if(matcher.find() && matcher.group(1).equals(this.userName) &&
					matcher.group(3) != null && matcher.group(3).equals(this.connectionName)) {
				return true;
			} else {
				return false;
			}
		}catch(PatternSyntaxException ex) {
			System.err.println("a5" + ex.getMessage());
			return false;
		}
	}
	
	public QueryResultToStringHandler getSearchResultQueryResult(String query, String path, int maxObjectsNum,
			int startFrom) {
		if(!checkUserAndConnection(path))
			return null;
		
		List<String> pathList = new ArrayList<String>();
		// With no specific directory the search runs over every access root.
		if(path == null || path.equals("") || justUserAndConnection(path)) {
			//search in all the dirList
			AccessDS originalADS = aDS;
			int aDSSize = originalADS.size();
			for(int i = 0; i < aDSSize; i++) {
				pathList.add("~" +
						userName + File.separator + ":" +
						connectionName + File.separator +
						originalADS.get(i).getAccessPath());
			}
		} else {
			pathList.add(path);
		}
		
		QueryAnswer queryAnswer = fileSearcher.search(query, pathList, maxObjectsNum,
				startFrom, false, false, false, false);
		
		return new QueryResultToStringHandler(queryAnswer.getList(), startFrom,
				queryAnswer.getTotalItemsNumber(), query, false);
	}
	
	/**
	 * Maps ~user/:connection/accessName/rest to the mapped real path plus rest.
	 */
	private String getRealFileName(String fileName, boolean addSlash) {
		String realFileName = "";
		boolean accessPathFound = false;
		String basePath = null;
		try {
			//search for a real directory name or suffix of the dir name
			//that match to a directory in the access list of directories.
			//when found it looks in the access list and add the prefix to
			//the access path so we get the real path(into variable realFileName)
			Pattern regex = Pattern.compile(
					"~([^/]+)(/:([^/]+)(/([^\\\\/]+)([\\\\/](.*))?)?)?",
					Pattern.CANON_EQ);
			Matcher matcher = regex.matcher(fileName);
			if(matcher.find() && matcher.group(5) != null) {
				realFileName = fixFileName(matcher.group(5));
				// Decoded before lookup, so access names containing %xx escapes still match.
				realFileName = aDS.getRealPath(realFileName);
				accessPathFound = true;
				basePath = realFileName;
				if(matcher.group(6) != null)
					realFileName += matcher.group(6);
			}
		} catch(PatternSyntaxException ex) {
			System.err.println("a6" + ex.getMessage());
		}
		
		realFileName = fixFileName(realFileName);
		realFileName = StringFunctions.changeSlashToFileSeparator(realFileName);
		
		// Once an access name is found, the result must resolve inside that root; paths using ..
		// to leave it give null.
		if(accessPathFound &&
				(basePath == null || realFileName == null ||
				!isInsideDir(basePath, realFileName)))
			return null;
		
		if(realFileName != null && addSlash &&
				!realFileName.endsWith(File.separator))
			realFileName += File.separator;
		return realFileName;
	}

	//checks that the path stays under the given directory
	private static boolean isInsideDir(String base, String path) {
		try {
			String baseCanonical = new File(base).getCanonicalPath();
			String pathCanonical = new File(path).getCanonicalPath();
			// Equal canonical paths count as inside.
			if(pathCanonical.equals(baseCanonical))
				return true;
			// The trailing separator stops a sibling such as base2 matching base.
			if(!baseCanonical.endsWith(File.separator))
				baseCanonical += File.separator;
			return pathCanonical.startsWith(baseCanonical);
		} catch(IOException e) {
			return false;
		}
	}

	//decodes %xx escapes and collapses repeated slashes
	private static String fixFileName(String fileName) {
		if(fileName == null) {
			return null;
		}
		String result = fileName;
		try{
			// Repeats until no escape is left, so an escape produced by decoding is decoded again.
			while(true) {
				Pattern regex = Pattern.compile("%([0-9a-fA-F]{2})",
						Pattern.CANON_EQ);
				Matcher matcher = regex.matcher(result);
				if(matcher.find()) {
					result = result.substring(0, matcher.start()) +
					(char)Integer.parseInt(matcher.group(1), 16) +
					result.substring(matcher.end());
				} else
					break;
			}
		}catch(PatternSyntaxException ex) {
			;
		}
		// Also turns any doubled backslashes into a single forward slash.
		result = result.replaceAll("[\\\\/]{2,}", "/");
		return result;
	}
	
	//return an input stream of file that should downloaded
	//(by name, by access path)
	public FileToSend getFileToSend(String linkString) throws IOException {
		String realFileName = getRealFileName(linkString, false);
		if(realFileName == null)
			throw new FileNotFoundException(linkString);
		File file = new File(realFileName);
		DirObject dirObject = new DirObject(file.getPath(),
				file.isDirectory(), false);
		if(dirObject != null) {
			if(!dirObject.isDir()) {
				return new FileToSend(new File(dirObject.toString()));
			}
			else {
				//Zip the directory that we want to download
				PipedInputStream pipedIn = new PipedInputStream();
				PipedOutputStream pipedOut = new PipedOutputStream(pipedIn);
				
				String[] fileNameAsArray = new String[1];
				fileNameAsArray[0] = dirObject.toString();
				ZipFileCreator zipThread = new ZipFileCreator(fileNameAsArray);
				zipThread.setOutputStream(pipedOut);
				zipThread.start();
				
				// A zipped directory has no known length, so the name gets .zip and length stays
				// -1.
				return new FileToSend(StringFunctions.fileNameFromPath(
						dirObject.toString()) + ".zip", pipedIn);
			}
		}
		return null;
	}
		
}
