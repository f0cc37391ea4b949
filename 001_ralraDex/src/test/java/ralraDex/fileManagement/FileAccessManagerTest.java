/*
 * Tests browsing, search and file sending through the FileAccessManager singleton, all on one
 * shared setup. dirList.asr lists the access folders alpha, missing and beta, and setUp waits for
 * the background search index. Every path has the form "~user/:conn/<access name>/...". Any other
 * user or connection name is answered with null, while a path that is refused inside the right
 * connection gets an empty result.
 */
package ralraDex.fileManagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Browse, search and download through FileAccessManager, with the access list read from dirList.asr. */
public class FileAccessManagerTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The singleton is shared with other tests in the same JVM, so setUp resets its access list
	 * and connection details.
	 */
	private static FileAccessManager fam = FileAccessManager.getInstance();

	@BeforeClass
	public static void setUp() throws Exception {
		File alpha = folder.newFolder("alpha");
		write(new File(alpha, "a.txt"), "alpha a");
		write(new File(alpha, "b.txt"), "alpha b");
		write(new File(alpha, ".hidden.txt"), "hidden");
		write(new File(alpha, "link.url"), "[InternetShortcut]\nURL=http://example.org/\n");
		File sub = new File(alpha, "sub");
		sub.mkdir();
		write(new File(sub, "deep.txt"), "deep");
		File beta = folder.newFolder("beta");
		write(new File(beta, "o.txt"), "beta o");

		// The "missing" entry points at a folder that does not exist. It is left out of the root
		// listing, and browsing it gives an empty result.
		write(new File("dirList.asr"), "o>->alpha>->" + alpha.getPath() + "\n"
				+ "o>->missing>->" + new File(folder.getRoot(), "missing").getPath() + "\n"
				+ "o>->beta>->" + beta.getPath() + "\n");
		// Both index files are deleted so the searcher rebuilds them from this access list, and
		// setUp can wait for fl.asr to appear.
		new File("dl.asr").delete();
		new File("fl.asr").delete();
		fam.setAccessList();
		fam.setConnectionDetails("user", "conn", true);
		// the searcher's builder thread writes the index once it starts
		for (int i = 0; i < 100 && !new File("fl.asr").exists(); i++)
			Thread.sleep(100);
	}

	static void write(File file, String content) throws IOException {
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** whether this process holds the file open */
	private static boolean isOpen(File file) throws IOException {
		// Reads the process's open descriptors from /proc/self/fd, so this check only works where
		// that folder exists.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).equals(file.toPath()))
					return true;
			} catch (IOException e) {
				// closed while listing
			}
		}
		return false;
	}

	private static List<String> names(QueryResultToStringHandler result) {
		List<String> names = new ArrayList<String>();
		for (DirObject dirObject : result.getList())
			names.add(dirObject.toString());
		return names;
	}

	@Test
	public void browsesTheAccessFoldersAndTheirContent() throws IOException {
		// The root of the connection lists only the access folders that exist, alpha and beta.
		assertEquals(Arrays.asList("~user/:conn/alpha", "~user/:conn/beta"),
				names(fam.getDirContentQueryResult("~user/:conn", 10, 0, false)));

		// folders first, no hidden file, the .url file sends its link
		QueryResultToStringHandler alpha = fam.getDirContentQueryResult("~user/:conn/alpha", 10, 0, false);
		assertEquals(Arrays.asList("~user/:conn/alpha/sub", "~user/:conn/alpha/a.txt",
				"~user/:conn/alpha/b.txt", "~user/:conn/alpha/link.url"), names(alpha));
		// A .url file is sent with "u>->" and its URL in place of a length. The open-file check
		// confirms that reading the link leaves the file closed.
		assertTrue(alpha.toString().contains("f>->~user/:conn/alpha/link.url>->u>->http://example.org/\n"));
		assertTrue(alpha.toString().contains("f>->~user/:conn/alpha/a.txt>->l>->7>->m>->"));
		assertFalse(isOpen(new File(fam.getFileByAccessPath("alpha"), "link.url")));

		// With hidden files allowed, ".hidden.txt" sorts before "a.txt". The folder still comes
		// first.
		assertEquals(Arrays.asList("~user/:conn/alpha/sub", "~user/:conn/alpha/.hidden.txt",
				"~user/:conn/alpha/a.txt", "~user/:conn/alpha/b.txt", "~user/:conn/alpha/link.url"),
				names(fam.getDirContentQueryResult("~user/:conn/alpha", 10, 0, true)));

		QueryResultToStringHandler page = fam.getDirContentQueryResult("~user/:conn/alpha", 2, 1, false);
		assertEquals(Arrays.asList("~user/:conn/alpha/a.txt", "~user/:conn/alpha/b.txt"), names(page));
		// The listing has 4 entries: sub, a.txt, b.txt and link.url. The page of 2 starting at 1
		// holds a.txt and b.txt. Its header "4>->1" gives the total and the start, and a start of
		// 20 gives nothing.
		assertTrue(page.toString().startsWith("o\r\n4>->1\r\n"));
		assertEquals(List.of(), names(fam.getDirContentQueryResult("~user/:conn/alpha", 10, 20, false)));
	}

	@Test
	public void refusesPathsOutsideTheAccessList() {
		// A ".." step that leaves alpha is refused with the empty result "o\r\n0>->0", the same as
		// for the missing folder.
		assertEquals("o\r\n0>->0", fam.getDirContentQueryResult("~user/:conn/alpha/../beta", 10, 0, false).toString());
		assertEquals("o\r\n0>->0", fam.getDirContentQueryResult("~user/:conn/missing", 10, 0, false).toString());
		assertNull(fam.getDirContentQueryResult("~other/:conn/alpha", 10, 0, false));
		assertNull(fam.getDirContentQueryResult("~user/:other/alpha", 10, 0, false));
		assertNull(fam.getDirContentQueryResult("~user", 10, 0, false));
		assertNull(new AccessDirObject("no separator").getRealPath());
	}

	@Test
	public void searchesTheIndex() {
		// a file right inside the first access folder, one in a subfolder, a folder
		assertEquals(Arrays.asList("~user/:conn/alpha/a.txt"), names(fam.getSearchResultQueryResult("a.txt", "~user/:conn", 10, 0)));
		assertEquals(Arrays.asList("~user/:conn/alpha/sub/deep.txt"), names(fam.getSearchResultQueryResult("DEEP", "~user/:conn", 10, 0)));
		QueryResultToStringHandler sub = fam.getSearchResultQueryResult("sub", "~user/:conn", 10, 0);
		// A folder hit ends with a separator and is sent with kind "d".
		assertEquals("l\r\n1>->0\r\nd>->~user/:conn/alpha/sub/\n", sub.toString());

		// repeated wildcards count once, the case is ignored
		assertEquals(Arrays.asList("~user/:conn/alpha/sub/deep.txt"), names(fam.getSearchResultQueryResult("?EE??.**", "~user/:conn", 10, 0)));
		// the second access folder follows the first one's subfolder; a path limits the result
		assertEquals(Arrays.asList("~user/:conn/beta/o.txt"), names(fam.getSearchResultQueryResult("txt", "~user/:conn/beta", 10, 0)));
		List<String> all = names(fam.getSearchResultQueryResult("txt", "~user/:conn", 10, 0));
		// The 5 matches are a.txt, b.txt, .hidden.txt, sub/deep.txt and beta/o.txt, so the search
		// includes hidden files. The page of 1 starting at 1 returns the second of them.
		assertEquals(5, all.size());
		assertEquals(all.subList(1, 2), names(fam.getSearchResultQueryResult("txt", "~user/:conn", 1, 1)));
	}

	@Test
	public void sendsAFileAndAFolderAsZip() throws IOException {
		FileToSend file = fam.getFileToSend("~user/:conn/alpha/a.txt");
		assertEquals("a.txt", file.getName());
		assertEquals(7, file.getLength());
		assertArrayEquals("alpha a".getBytes(StandardCharsets.UTF_8), file.getInputStream().readAllBytes());
		// a %xx escape with a letter digit
		assertEquals("a.txt", fam.getFileToSend("~user/:conn/alpha/a%2Etxt").getName());

		FileToSend zip = fam.getFileToSend("~user/:conn/alpha/sub");
		assertEquals("sub.zip", zip.getName());
		// A folder is zipped on the fly, so its length is unknown and given as -1.
		assertEquals(-1, zip.getLength());
		try (ZipInputStream in = new ZipInputStream(zip.getInputStream())) {
			assertEquals("sub/deep.txt", in.getNextEntry().getName());
			assertArrayEquals("deep".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
			// The zip holds only deep.txt, under the folder's own name.
			assertNull(in.getNextEntry());
		}
	}
}
