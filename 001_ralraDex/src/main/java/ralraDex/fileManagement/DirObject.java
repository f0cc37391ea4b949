/*
 * Describes one entry of a directory listing: a file, folder, connection or access point with its
 * name, size, modification time, optional link and URL, download counters and share flag. Each
 * constructor funnels into setParameters, either directly with an int type or through a one-letter
 * code mapped to a Protocol type. Every constructor passes false for isConnection, so only
 * setIsConnection can mark a connection. getTypeResponseString turns the flags into a short code,
 * and compareTo puts folders before files in case-insensitive name order.
 */
package ralraDex.fileManagement;

import java.util.Date;

public class DirObject implements Comparable<DirObject>
{
	private String name;
	private long length;
	private long lastModified;
	private String link;
	private String urlLink = null;
	private int downloadedNumber;
	private int remainDownload;
	private boolean isShare = false;
	private boolean isDir;
	private boolean isConnection;
	private boolean isHidden;
	
	private int  type;
	// -1 => not an access object
	// 0 => desktop ("/desktop")
	// 1 => drive (.../device_name) or (c:)
	// 2 => documents (/documents)
	// 3 => folder (.../folder_of_driver or documents or desktop)
	// 4 => URL
	
	public DirObject(String name, boolean isDir, boolean isHidden)
	{
		// Plain listing entries get TYPE_NOT_ACCESS, no link, and zero length and time when those
		// are not given.
		setParameters(name, 0, 0, null, isDir, Protocol.TYPE_NOT_ACCESS, false, isHidden);
	}
	
	public DirObject(String name, long length, long lastModifed, boolean isDir, boolean isHidden)
	{
		setParameters(name, length, lastModifed, null, isDir, Protocol.TYPE_NOT_ACCESS, false, isHidden);
	}
	
	public DirObject(String name, String link, boolean isDir, boolean isHidden)
	{
		setParameters(name, 0, 0, link, isDir, Protocol.TYPE_NOT_ACCESS, false, isHidden);
	}
	
	public DirObject(String name, long length, long lastModifed, String link, boolean isDir, boolean isHidden)
	{
		setParameters(name, length, lastModifed, link, isDir, Protocol.TYPE_NOT_ACCESS, false, isHidden);
	}
	
	public DirObject(String name, boolean isDir, int type, boolean isHidden)
	{
		setParameters(name, 0, 0, null, isDir, type, false, isHidden);
	}
	
	/**
	 * The char argument selects the char overload of setParameters, while the int-type constructor
	 * above goes straight to the int one.
	 */
	public DirObject(String name, String link, boolean isDir, char typeOfObject, boolean isHidden)
	{
		setParameters(name, 0, 0, link, isDir, typeOfObject, false, isHidden);
	}
	
	private void setParameters(String name, long length, long lastModifed, String link, boolean isDir, int type, boolean isConnection, boolean isHidden)
	{
		this.name = name;
		this.length = length;
		this.lastModified = lastModifed;
		this.link = link;
		this.isDir = isDir;
		this.type = type;
		this.isConnection = isConnection;
		this.isHidden = isHidden;
	}
	
	private void setParameters(String name, long length, long lastModifed, String link, boolean isDir, char typeOfObject, boolean isConnection, boolean isHidden)
	{
		// Maps one-letter codes to Protocol types. Any unknown letter falls back to folder, the
		// same as 'o'.
		switch (typeOfObject) 
		{
			case 'o': //folder or file
				setParameters(name, length, lastModifed, link, isDir, Protocol.TYPE_FOLDER, isConnection, isHidden);
				break;
			case 'd': //device
				setParameters(name, length, lastModifed, link, isDir, Protocol.TYPE_DRIVE, isConnection, isHidden);
				break;
			case 's': //desktop
				setParameters(name, length, lastModifed, link, isDir, Protocol.TYPE_DESKTOP, isConnection, isHidden);
				break;
			case 'c': //documents
				setParameters(name, length, lastModifed, link, isDir, Protocol.TYPE_DOCUMENTS, isConnection, isHidden);
				break;
			case 'r': // URL
				setParameters(name, length, lastModifed, link, isDir, Protocol.TYPE_URL, isConnection, isHidden);
				break;
			default:
				setParameters(name, length, lastModifed, link, isDir, Protocol.TYPE_FOLDER, isConnection, isHidden);
				break;
		}
	}
	
	public void setIsConnection(boolean isConnection)
	{
		this.isConnection = isConnection;
	}
	
	public void setIsShare(boolean isShare)
	{
		this.isShare = isShare;
	}
	
	public int compareTo(DirObject obj)
	{
		// Folders sort before files whatever their names. Within the same kind, names compare
		// lower-cased, so "b" and "A" order as "A", "b".
		if(isDir == obj.isDir())
			return this.name.toLowerCase().compareTo(obj.toString().toLowerCase());
		
		if(isDir)
			return -1;
		return 1;		
	}
	
	public String toString()
	{
		return this.name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setLength(long length)
	{
		this.length = length;
	}
	
	public long getLength()
	{
		return length;
	}
	
	public void setLongLastModified(long lastModifed)
	{
		this.lastModified = lastModifed;
	}

	public long getLongLastModified()
	{
		return lastModified;
	}
	
	public Date getDateLastModified()
	{
		// Builds a fresh Date on every call, so changing the returned object leaves lastModified
		// untouched.
		return new Date(lastModified);
	}
	
	public void setUrlLink(String urlLink)
	{
		this.urlLink = urlLink;
	}

	public String getUrlLink()
	{
		return urlLink;
	}
	
	public String getLink()
	{
		return link;
	}
	
	public int hashCode()
	{
		// Hashes by name, the same field compareTo orders by.
		return name.hashCode();
	}
	
	public boolean isDir()
	{
		return isDir;
	}
	
	public boolean isConnection()
	{
		return isConnection;
	}
	
	public boolean isHidden()
	{
		return isHidden;
	}
	
	public void setDownloadedNumber(int downloadedNumber)
	{
		this.downloadedNumber = downloadedNumber;
	}
	
	public int getDownloadedNumber()
	{
		return downloadedNumber;
	}
	
	public void setRemainDownload(int remainDownload)
	{
		this.remainDownload = remainDownload;
	}
	
	public int getRemainDownload()
	{
		return remainDownload;
	}
	
	public boolean isShare()
	{
		return isShare;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	public int getType()
	{
		return type;
	}
	
	public boolean isAccessObject()
	{
		// Any type code above TYPE_NOT_ACCESS counts as an access object, so this depends on every
		// access type constant being larger than it.
		if(type > Protocol.TYPE_NOT_ACCESS) return true;
		return false;	
	}
	public boolean isDesktop()
	{
		if(type == Protocol.TYPE_DESKTOP) return true;
		return false;	
	}
	
	public boolean isDrive()
	{
		if(type == Protocol.TYPE_DRIVE) return true;
		return false;
	}
	
	public boolean isDocuments()
	{
		if(type == Protocol.TYPE_DOCUMENTS) return true;
		return false;
	}
	
	public boolean isFolder()
	{
		if(type == Protocol.TYPE_FOLDER) return true;
		return false;
	}
	
	public boolean isURL()
	{
		if(type == Protocol.TYPE_URL) 
			return true;
		return false;
	}
	
	public String getTypeResponseString()
	{
		if( isAccessObject() )
		{
			// Access objects answer "a" plus a letter for desktop, drive, documents or folder. An
			// access object of any other type, such as a URL, falls through to the codes below.
			if(isDesktop())
				return "as";
			else if(isDrive())
				return "ad";
			else if(isDocuments())
				return "ac";
			else if(isFolder())
				return "ao";
		}
		
		// A connection answers "c" before the directory and hidden checks are reached.
		if(isConnection())
			return "c";
		
		String str;
		// Other entries give "d" or "f" and gain "n" when hidden, so a hidden file yields "fn" and
		// a visible folder yields "d".
		if(isDir())
			str = "d";
		else
			str = "f";
		
		if(isHidden)
			str += "n";
		
		return str;
	}
}
