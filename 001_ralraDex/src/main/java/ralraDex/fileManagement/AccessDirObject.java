/*
 * Holds one mapping between a real path and the access path it is exposed under, plus an int type
 * code compared against Protocol constants. It is built either from a single "real>->access"
 * string or from two separate paths. It orders, hashes and prints by its access path, which is
 * what AccessDS sorts and searches on.
 */
package ralraDex.fileManagement;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AccessDirObject implements Comparable<AccessDirObject>
{
	private String realPath;
	private String accessPath;
	private int type;
		
	public AccessDirObject(String strIn)
	{
		// Without a type the entry counts as a folder, the same default the two-path constructor
		// uses.
		initFullName(strIn, Protocol.TYPE_FOLDER);
	}
	
	public AccessDirObject(String strIn, int type)
	{
		initFullName(strIn, type);
	}

	// Parses "realPath>->accessPath"
	private void initFullName(String strIn, int type)
	{
		Pattern regex;
		Matcher matcher;
		try
		{
			// Both groups are greedy and need one character at least, so with more than one
			// ">->" the split falls at the last one. For "a>->b>->c", realPath
			// is "a>->b" and accessPath is "c".
			regex = Pattern.compile( "(.+)>->(.+)",Pattern.CANON_EQ);
			matcher = regex.matcher(strIn);
			// If nothing matches, both paths stay null.
			if(matcher.find())
			{
				realPath = matcher.group(1);
				if(!strIn.endsWith(File.separator))
					strIn += File.separator;
				accessPath = matcher.group(2);
			}
		}
		catch (PatternSyntaxException ex)
		{
			// The pattern is a fixed literal, so this branch only reports the message and leaves
			// both paths null.
			System.out.println(ex.getMessage());
		}
		// The type is stored whether or not the string parsed.
		this.type = type;
	}
	
	public AccessDirObject(String realPath, String accessPath, int type)
	{
		initRealAndAccessPaths(realPath, accessPath, type);
	}
	
	public AccessDirObject(String realPath, String accessPath)
	{
		initRealAndAccessPaths(realPath, accessPath, Protocol.TYPE_FOLDER);
	}

	private void initRealAndAccessPaths(String realPath, String accessPath, int type)
	{
		this.realPath = realPath;
		this.accessPath = accessPath;
		this.type = type;
	}
	
	public String getRealPath()
	{
		return realPath;
	}

	public String getAccessPath() 
	{
		return accessPath;
	}
	
	@Override
	public String toString()
	{
		return accessPath.toString();
	}
	
	public int hashCode()
	{
		return accessPath.hashCode();
	}

	public int compareTo(AccessDirObject obj)
	{
		// Orders by access path alone, so both objects need a non-null accessPath. A string
		// without ">->" leaves it null.
		return accessPath.compareTo(obj.accessPath);
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	public int getType()
	{
		return type;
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
}
