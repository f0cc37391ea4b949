package ralraDex.fileManagement.share;

import java.util.Date;

/* ShareObject will be used to hold share objects
 * 1. files
 * 2. directories
 * for public access
 * 
 * */
public class ShareObject {
	
	/** share type : file */
	public static final int TYPE_FILE=0;
	
	/** share type : directory */
	public static final int TYPE_DIR=1;
	
	/** access path */
	private String accessPath;
	
	/** nick */
	private String nick;
	
	/** type : <code>TYPE_FILE</code> or <code>TYPE_DIR</code> */
	private int type;
	
	/** share ending date (millisecs) relative to UTC */
	private long endDate=Protocol.NO_DATE_LIMIT;
	
	/** number of times that the share became downloaded */
	private int downloadedNumber=0;
	
	/** remain download limit (<code>NO_DOWNLOAD_NUMBER_LIMIT</code> for no limit) */
	private int remainDownload=Protocol.NO_DOWNLOAD_NUMBER_LIMIT;
	
	/** creator (initializer) */
	public ShareObject(String accessPath, String nick, boolean isFile) {
		this.accessPath=accessPath;
		this.nick=nick;
		// The flag picks the type, so a share is always either TYPE_FILE or TYPE_DIR.
		if (isFile) {
			setTypeFile();
		} else {
			setTypeDir();
		}
	}

	public void setAccessPath(String accessPath) {
		this.accessPath = accessPath;
	}

	public String getAccessPath() {
		return accessPath;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getNick() {
		return nick;
	}

	public void setTypeFile() {
		this.type=TYPE_FILE;
	}
	
	/** returns true if share is a file */
	public boolean isFile() {
		// Any type value other than TYPE_FILE counts as a directory in isDir.
		if (type==TYPE_FILE) return true;
		return false;
	}

	public void setTypeDir() {
		this.type=TYPE_DIR;
	}
	
	/** returns true if share is a directory */
	public boolean isDir() {
		return !isFile();
	}


	public void setEndDate(long longDate) {
		this.endDate = longDate;
	}

	/** returns end dat (millisecs) */
	public long getEndDate() {
		return endDate;
	}
	
	/** returns end date (Date) */
	public Date getEndDateDate() {
		// A fresh Date each call, so changing it leaves endDate as it is.
		return new Date(endDate);
	}

	public void setDownloadedNumber(int downloadedNumber) {
		this.downloadedNumber = downloadedNumber;
	}

	public int getDownloadedNumber() {
		return downloadedNumber;
	}

	public void setRemainDownload(int remainDownload) {
		this.remainDownload = remainDownload;
	}

	public int getRemainDownload() {
		return remainDownload;
	}
	
	public String toString() {
		// Fields are joined with ">->"; a path or nick holding that text makes the string
		// ambiguous. The type is left out.
		return accessPath+">->"+nick+">->"+endDate+">->"+downloadedNumber+">->"+remainDownload;
	}
}
