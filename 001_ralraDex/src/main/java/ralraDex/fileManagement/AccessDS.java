/*
 * Keeps a list of AccessDirObject entries ordered by access path and translates between an entry's
 * access path and its real path. add re-sorts after each insert. getRealPath and getAccessPath
 * each scan the list through a private lookup that accepts either slash style in the query.
 */
package ralraDex.fileManagement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ralraDex.StringFunctions;

public class AccessDS
{
	private List<AccessDirObject> list;
	
	public AccessDS()
	{
		list = new ArrayList<AccessDirObject>();
	}
	
	public int size()
	{
		return list.size();
	}
	
	public synchronized void add(AccessDirObject obj)
	{
		list.add(obj);
		// Re-sorting after every insert keeps the list ordered by access path, through
		// AccessDirObject.compareTo.
		Collections.sort(list);
	}
	
	private AccessDirObject getByAccessPath(String strIn)
	{
		strIn = StringFunctions.removeLastSeparator(strIn);
		// Builds three variants of the query: every '/' turned into '\', every '\' turned into
		// '/', and every separator removed. For "a/b" they are "a\b", "a/b" and "ab", and a stored
		// path equal to any of them matches.
		String strOut1 = strIn.replaceAll("/", "\\\\");
		String strOut2 = strIn.replaceAll("\\\\", "/");
		String strOut3 = strIn.replaceAll("/", "");
		strOut3 = strOut3.replaceAll("\\\\", "");
		
		for(int i = 0; i < list.size(); i++)
		{
			// Stored paths lose only a trailing separator and keep their slash style, so the
			// variants must cover the query side. The first match in sorted order wins, and null
			// means no entry matched.
			String tempStr = StringFunctions.removeLastSeparator(list.get(i).getAccessPath());
			if(tempStr.compareTo(strOut1) == 0 || tempStr.compareTo(strOut2) == 0
					|| tempStr.compareTo(strOut3) == 0)
				return list.get(i);
		}
		return null;
	}
	
	private AccessDirObject getByRealPath(String strIn)
	{
		strIn = StringFunctions.removeLastSeparator(strIn);
		// Uses the same three-variant match as getByAccessPath, but tests each entry's real path.
		String strOut1 = strIn.replaceAll("/", "\\\\");
		String strOut2 = strIn.replaceAll("\\\\", "/");
		String strOut3 = strIn.replaceAll("/", "");
		strOut3 = strOut3.replaceAll("\\\\", "");
		
		for(int i = 0; i < list.size(); i++)
		{
			String tempStr = StringFunctions.removeLastSeparator(list.get(i).getRealPath());
			if( tempStr.equals(strOut1) || tempStr.equals(strOut2)
					|| tempStr.equals(strOut3) )
				return list.get(i);
		}
			
		return null;
	}
		
	public String getRealPath(String strIn)
	{
		AccessDirObject ado = getByAccessPath(strIn);
		if(ado == null) return null;
		return ado.getRealPath();
	}
	
	public String getAccessPath(String strIn)
	{
		AccessDirObject ado = getByRealPath(strIn);
		if(ado == null) return null;
		return ado.getAccessPath();
	}
	
	public AccessDirObject get(int i)
	{
		return list.get(i);
	}
}
