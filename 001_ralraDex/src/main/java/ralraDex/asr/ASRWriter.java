/*
 * Builds a tagged configuration text from name/value pairs and writes it to a file. Each value is
 * cut into pieces of at most ten characters. Each piece is encoded with ASRCode and wrapped in a
 * tag numbered from zero, so ASRReader can join the pieces again. setFileContent must run before
 * writeToFile.
 */
package ralraDex.asr;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import ralraDex.FileSystemOperations;
import ralraDex.Tuple;

public abstract class ASRWriter {

	protected String fileName;
	protected String fileContent;

	protected ASRWriter(String pathName) {
		fileName = pathName;
	}

	public boolean writeToFile() {
		FileSystemOperations.makePrevDirectory(fileName);
		try (FileWriter writer = new FileWriter(fileName)) {
			writer.write(fileContent);
			writer.flush();
			return true;
		} catch (IOException ioe) {
			return false;
		}
	}

	protected void setFileContent(List<Tuple<String, String>> list) {
		final int MAX_FIELD_LENGTH = 10;
		fileContent = "<configuration>\n";
		int n;
		int listSize = list.size();
		int i;
		for(i = 0;i<listSize;i++){
			String fieldName = list.get(i).getObject1();
			String fieldValue = list.get(i).getObject2();
			n=0;
			String remain = fieldValue;
			// The do-while always emits at least one tag: an empty value gives a single `_0` tag.
			// A value of 23 characters gives tags `_0`, `_1` and `_2`, holding 10, 10 and 3
			// characters.
			do{
				int len = Math.min(remain.length(), MAX_FIELD_LENGTH);
				String subField = remain.substring(0, len);
				remain = remain.substring(len);
				String newFieldName = fieldName + "_" + n;
				fileContent += "\t<" + newFieldName + ">" +
						ASRCode.encode(subField) +
						"</" +newFieldName + ">\n";
				n++;
			}while(remain.length() > 0);
		}
		fileContent += "</configuration>";
	}
}
