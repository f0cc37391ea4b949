package ralraDex.fileManagement.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/* this class will create a zip file according to list of given files */
public class ZipFileCreator extends Thread {
	
	/* list of files to include in zip file */
	private List<FileToZip> list=new ArrayList<FileToZip>();
	
	/* output stream (for running in seperated thread) */
	private OutputStream out;
	
	/* creator
	 * @param fileNameList : list of files names String[]
	 * */
	public ZipFileCreator(String[] fileNameList) {
		// Each name gets its own root, its parent folder, so entries are named relative to it.
		for (int i=0 ; i<fileNameList.length ; i++) addFileToList(fileNameList[i]);
	}

	/* set the output stream to which the zip will be sent (for running in seperated thread) */
	public void setOutputStream(OutputStream out) {
		this.out=out;
	}
	
	/* zip the given OutputStream (for running in seperated thread) */ 
	public void run() {
		zipToOutputStream(out);
	}
	
	/* add file to list of files to zip (missing files are skipped)
	 * @param fileName : file name
	 * @param rootPath : the root path from which the zipped files should be started to be addressed
	 *  */
	public void addFileToList(String fileName, String rootPath) {
		File file = new File(fileName);
		
		if (file.exists()) {
			if (file.isDirectory()) { 
				String[] filesInDir=file.list();
				// Recursion walks a directory depth first; only regular files reach the list, so
				// empty directories, and those that can't be listed, yield no entries.
				if (filesInDir!=null) for (int i=0 ; i<filesInDir.length ; i++) addFileToList(file.getPath()+File.separatorChar+filesInDir[i], rootPath);
				return;
			}
			
			list.add(new FileToZip(fileName, rootPath));
		}
	}
	
	/* add file to list of files to zip
	 * @param fileName : file name */ 
	public void addFileToList(String fileName) {
		if (File.separatorChar!='/') {
			fileName=fileName.replace('/', File.separatorChar);
		} else {
			if (File.separatorChar!='\\') {
				fileName=fileName.replace('\\', File.separatorChar);
			}
		}
				
		// Root is everything up to and including the last separator, e.g. "/x/y/dir" gives
		// "/x/y/"; with no separator it is empty.
		String rootPath=fileName.substring(0, fileName.lastIndexOf(File.separatorChar)+1);
		
		addFileToList(fileName, rootPath);
	}
	
	/* write zip file to outputstream 
	 * @param out : outputstream in which the zip will be sent
	 * @return true if the whole zip was written */
	public boolean zipToOutputStream(OutputStream out) {
		FileInputStream in = null;
		ZipOutputStream zipOut;
		byte[] buf = new byte[1024];
		int len;
		
		try {
			zipOut = new ZipOutputStream(out);
			zipOut.setLevel(Deflater.DEFAULT_COMPRESSION);
				
	         for (int i=0 ; i<list.size() ; i++) {
	        	 // Files are opened only here, so a file removed after listing raises IOException
	        	 // and stops the whole zip.
	        	 in=new FileInputStream(list.get(i).getName());
	 	     	
	 	     	zipOut.putNextEntry(new ZipEntry(list.get(i).getNameToZip()));
	 	     	
	 	     	// Transfer bytes from the file to the ZIP file
	 	     	while ((len = in.read(buf)) > 0) zipOut.write(buf,0,len);

	            // Complete the entry
	 	     	zipOut.closeEntry();
	 	     	in.close();
	         }

	       //complete the ZIP file
	         zipOut.close();
		} catch(IOException ioe) {
			// The zip is left unfinished, so a reader of the stream sees the failure too.
			System.err.println("2. "+ioe.getMessage());
			try { if (in!=null) in.close(); } catch(IOException e) {}
			return false;
		}
		return true;
	}

	/* creating zip file */
	public boolean createZipFile(String zipFileName) {
		
		try (FileOutputStream fileOut=new FileOutputStream(zipFileName)) {
			// Create the ZIP file
	 	    return zipToOutputStream(fileOut);
		} catch(IOException ioe) {
			System.err.println("1. "+ioe.getMessage());
			return false;
		}
	}
}
