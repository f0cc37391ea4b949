package ralraDex.fileManagement;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Builds the text reply; oneFolder selects a directory listing, otherwise a search result.
 */
public class QueryResultToStringHandler {
	private List<DirObject> list;
	private int startFrom;
	private int totalItemsNum;
	private String query;
	private boolean oneFolder;
	
	public QueryResultToStringHandler(List<DirObject> list, int startFrom,
			int totalItemsNum, String query, boolean oneFolder) {
		this.list = list;
		this.startFrom = startFrom;
		this.totalItemsNum = totalItemsNum;
		this.query = query;
		this.oneFolder = oneFolder;
	}
	
	public List<DirObject> getList() {
		return this.list;
	}
	
	public int getStartFrom() {
		return this.startFrom;
	}
	
	public String toString() {
		if(oneFolder)
			return getDirContentToSend();
		else
			return getSearchResultToSend();
	}
	
	//Get the answer for a query to show which are the files and directories
	//in a folder
	private String getDirContentToSend() {
		String answer = Protocol.RESPONSE_HEADER_CHAR_ONE_DIRECTORY + '\r' + '\n';
		
		//startFrom tells us from which object of the whole set of files and
		//directories the list begins
		//0 is for the first item in the list
		
		if(list == null) {
			// An empty answer still sends a zero total and zero start, without a trailing newline.
			answer += "0>->" + "0";
			return answer;
		}
		
		answer += this.totalItemsNum + ">->" +
						this.startFrom + '\r' + '\n';
		
		int listSize = this.list.size();
		
		try {
			//search for the parts between slashes or backslashes
			Pattern regex = Pattern.compile(
					"([^\\\\/]+)",
					Pattern.CANON_EQ);
					Matcher matcher = regex.matcher(this.query);
			String lastDir = "";
			while(matcher.find()) {
				String currentDir = lastDir + matcher.group(1);
				lastDir = currentDir;
				if(!lastDir.endsWith(File.separator))
					lastDir = lastDir + File.separator;
				//adding to result string directory header prefix character
				//and directory name and new line
				answer += "h>->" + currentDir + '\n';
			}
		} catch(PatternSyntaxException ex) {
			System.err.println(ex.getMessage());
		}
		
		//for create the rest lines of the return string
		for(int i = 0; i < listSize; i++) {
			DirObject dirObject = this.list.get(i);
			
			//the next line adds the answer to the presenting dirObject
			answer += dirObject.getTypeResponseString() + ">->" + dirObject.toString();
			
			long length = dirObject.getLength();
			long lastModified = dirObject.getLongLastModified();
			String urlLink = dirObject.getUrlLink();
			
			// Zero lengths and times are omitted, so empty files send no length field.
			if(length > 0)
				answer += ">->" + "l>->" + length;
			if(lastModified > 0)
				answer += ">->" + "m>->" + lastModified;
			// A url line ends with an extra newline, giving a blank line after it.
			if(urlLink != null)
				answer += ">->" + "u>->" + urlLink + '\n';
			answer += '\n';
		}
		return answer;
	}
	
	
	//Get the answer for a query to show which are the files and directories
	//searched for
	private String getSearchResultToSend() {
		String answer = Protocol.RESPONSE_HEADER_CHAR_LIST_OF_DIRECTORIES + '\r' + '\n';
		
		//startFrom tells us from which object of the whole set of files and
		//directories the list begins
		//0 is for the first item in the list
		
		if(list == null) {
			answer += "0>->" + "0";
			return answer;
		}
		
		answer += this.totalItemsNum + ">->" + this.startFrom + '\r' + '\n';
		
		int listSize = this.list.size();
		
		//for create the rest lines of the return string
		for(int i = 0; i < listSize; i++) {
			//the next if adds a character to that tells
			//if the presented dirObject is a firectory or a file
			String objectType;
			if(this.list.get(i).isDir())
				objectType = Protocol.RESPONSE_FILE_TYPE_CHAR_DIRECTORY;
			else
				objectType = Protocol.RESPONSE_FILE_TYPE_CHAR_FILE;
			
			//the next line adds the answer to the presenting dirObject
			answer += objectType + ">->" + this.list.get(i).toString() + '\n';
		}
		return answer;
	}
}
