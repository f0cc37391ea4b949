/*
 * Runs UserPropertiesFetcher.main with no dirList.asr present. The written access list must hold
 * the home folder as an "s" line and each writable file-system root as a "d" line, with the root
 * as both name and path.
 */
package ralraDex.fileManagement;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class UserPropertiesFetcherTest {

	@Test
	public void writesTheDefaultAccessList() throws Exception {
		File list = new File("dirList.asr");
		list.delete();
		UserPropertiesFetcher.main(new String[0]);

		List<String> lines = Files.readAllLines(Paths.get("dirList.asr"));
		File home = new File(System.getProperty("user.home"));
		assertTrue(lines.toString(), lines.contains("s>->" + home.getName() + ">->" + home.getPath()));
		for (File root : File.listRoots())
			if (root.canWrite())
				assertTrue(lines.contains("d>->" + root.getPath() + ">->" + root.getPath()));
		for (String line : lines)
			assertTrue(line, line.isEmpty() || line.matches("[scdr]>->.+>->.+"));
	}
}
