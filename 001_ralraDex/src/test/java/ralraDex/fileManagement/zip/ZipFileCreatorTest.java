/*
 * Zips a folder holding a file and a subfolder, then reads the archive back. Each entry name
 * starts with the zipped folder's own name. A second ZipFileCreator, built before one of the files
 * is deleted, must report failure.
 */
package ralraDex.fileManagement.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipFileCreatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void zipsAFolderWithEntriesNamedFromItsParent() throws Exception {
		File pack = folder.newFolder("pack");
		Files.write(new File(pack, "x.txt").toPath(), "x content".getBytes(StandardCharsets.UTF_8));
		File inner = new File(pack, "inner");
		inner.mkdir();
		Files.write(new File(inner, "y.bin").toPath(), new byte[] {0, 1, 2, (byte) 255});
		File zipFile = new File(folder.getRoot(), "out.zip");

		// createZipFile returns true on success; the archive lands at the given path.
		assertTrue(new ZipFileCreator(new String[] {pack.getPath()}).createZipFile(zipFile.getPath()));

		try (ZipFile zip = new ZipFile(zipFile)) {
			List<String> names = new ArrayList<String>();
			for (ZipEntry entry : Collections.list(zip.entries()))
				names.add(entry.getName());
			// The names are sorted so the check does not depend on the order in which the entries
			// were written.
			Collections.sort(names);
			assertEquals(List.of("pack/inner/y.bin", "pack/x.txt"), names);
			assertArrayEquals("x content".getBytes(StandardCharsets.UTF_8), zip.getInputStream(zip.getEntry("pack/x.txt")).readAllBytes());
			assertArrayEquals(new byte[] {0, 1, 2, (byte) 255}, zip.getInputStream(zip.getEntry("pack/inner/y.bin")).readAllBytes());
		}

		// a file gone before zipping
		ZipFileCreator creator = new ZipFileCreator(new String[] {pack.getPath()});
		// The file is removed after the creator was built with the folder, so zipping hits a
		// missing file and returns false.
		new File(pack, "x.txt").delete();
		assertFalse(creator.createZipFile(zipFile.getPath()));
	}
}
