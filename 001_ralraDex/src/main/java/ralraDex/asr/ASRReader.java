/*
 * Reads a whole text file once, in the constructor, and then pulls values out of it by tag name.
 * For a field, every `<field_N>...</field_N>` pair is found in document order, each body is
 * decoded with ASRCode, and the pieces are joined, which undoes the splitting ASRWriter does.
 * Subclasses choose the field names.
 */
package ralraDex.asr;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ralraDex.StringFunctions;

public abstract class ASRReader {
	
	protected String fileName;
	protected String fileContent;

	public ASRReader(String fileName) throws FileNotFoundException{
		this.fileName = fileName;
		readFile();
	}

	private void readFile() throws FileNotFoundException{
		String line;
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		fileContent = "";
		try (br) {
			while ((line = br.readLine()) != null) {
				fileContent += line + "\n";
			}
			// Drops the newline that the loop adds after the last line.
			fileContent = StringFunctions.removeLastChar(fileContent);
		} catch (IOException ioe) {
			// Any read error surfaces as FileNotFoundException, the only exception the constructor
			// declares.
			throw new FileNotFoundException();
		}
	}
	
	protected String getField(String field){
		if(fileContent != null){
			Pattern regex = Pattern.compile("<" + field + "_\\d+>(.*)</"+ field + "_\\d+>", Pattern.MULTILINE | Pattern.CANON_EQ);
			Matcher matcher = regex.matcher(fileContent);
			String tempAnswer = "";
			while(matcher.find()){
				tempAnswer += ASRCode.decode(matcher.group(1));
			}
			// A field with no matching tag gives null, not an empty string.
			if(!tempAnswer.equals(""))
				return tempAnswer;
		}
		return null;
	}
}
