package ralraDex.singletone;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;

import ralraDex.FileSystemOperations;

/** makes sure only a single instance runs, by locking a file or a port */
public class SingletoneCheckAndLock {
	
	private static final String FILE_EXTENSION = "aloir";
	
	/** socket for locking port */
	private ServerSocket socket=null;
	
	/** file to lock on */
	private String fileName=null;
	
	/** file handle */
	private FileWriter lockFile=null;
	
	/** stop the program if the current instance is not single */
	private boolean stopIfNoSingle=true;
	
	/** port to lock */
	private int port=-1;
	
	/** creator
	 * @param cl : class to lock
	 * @param userLock : lock is user specific
	 * @param stopIfNoSingle : stop program if the current instance is not single */
	public SingletoneCheckAndLock(Class<?> cl, boolean userLock, boolean stopIfNoSingle) {
		
		if (userLock) {
			// User locks go under the home folder, so each user has their own lock; without it the
			// file is relative to the working directory.
			fileName=System.getProperty("user.home")+"/"+".RalraDex/";
			
			FileSystemOperations.makeDirPath(fileName);		
		} else {
			fileName="";
		}
		
		
		// E.g. class a.B gives ".a.B.aloir".
		fileName+='.'+cl.getCanonicalName()+'.'+FILE_EXTENSION;
		this.stopIfNoSingle=stopIfNoSingle;
	}
	
	/** creator
	 * @param lockStr : specific lock name 
	 * @param userLock : lock is user specific
	 * @param stopIfNoSingle : stop program if the current instance is not single */
	public SingletoneCheckAndLock(String lockStr, boolean userLock, boolean stopIfNoSingle) {
		if (userLock) {
			fileName=System.getProperty("user.home")+"/"+".RalraDex/";
			
			FileSystemOperations.makeDirPath(fileName);		
		} else {
			fileName="";
		}
		
		
		fileName+='.'+lockStr+'.'+FILE_EXTENSION;
		this.stopIfNoSingle=stopIfNoSingle;
	}
	
	/** lock port
	 * @param port : port for locking */
	public SingletoneCheckAndLock(int port) {
		this.port=port;
	}
	
	/** check and lock if need */
	public boolean perform() {
		
		// Port -1 marks the file mode, so the constructors taking names never lock a port.
		if (port==-1) {
			if (!checkFile()) {
				// System.exit ends the program here, so the return below only runs when
				// stopIfNoSingle is false.
				if (stopIfNoSingle)
					System.exit(0);
				return false;
			}

			if (!lockFile()) {
				if (stopIfNoSingle)
					System.exit(0);
				return false;
			}
		} else {
			if (!lockPort()) {
				if (stopIfNoSingle)
					System.exit(0);
				return false;
			}
		}
		
		return true;
	}
	
	/** check locked file (an existing lock file that can't be deleted is held by another instance) */
	private boolean checkFile() {
		
		try{
			File file=new File(fileName);
			 
			// A file another instance still holds open may not be deletable, which counts as not
			// single; a file left by a closed instance is deleted and taken over.
			if (file.exists() && !file.delete()) {
				return false;
			}
		
			return true;
		} catch(Exception nop) {}
		
		return false;
	}

	/** lock file */
	private boolean lockFile() {
		
		try {
			// Kept open as the lock, so another instance's delete fails while this one runs.
			lockFile = new FileWriter(fileName);
		} catch(IOException nop) {
			return false;
		}
			
	    return true;
	}
	
	/** locking port */
	private boolean lockPort() {
			try {
				// Only one socket can bind the port, so a second instance fails here; the socket
				// is kept open to hold it.
				socket= new ServerSocket(port);
				
			} catch(IOException ioe) {
				return false;
			}
		return true;
	}
	
	public FileWriter getFileWriter() {
		return lockFile;
	}
	
}
