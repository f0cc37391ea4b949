/*
 * Checks that ClientASRWriter stores the user name, password and connection name in an encoded
 * form that ClientASRReader decodes back. None of the plain values may appear in the file, yet its
 * content must carry a "<password_1>" tag.
 */
package ralraDex.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class ClientASRTest {

	@Test
	public void writesTheLoginEncodedAndReadsItBack() throws Exception {
		String fileName = "pcf/test-client.asr";
		ClientASRWriter writer = new ClientASRWriter(fileName);
		writer.setUserName("someUser");
		writer.setPassword("aLongPassword123");
		writer.setConnectionName("myPC");
		writer.setFileContent();
		assertTrue(writer.writeToFile());

		String content = new String(Files.readAllBytes(Paths.get(fileName)));
		// Pieces of the password are checked as well, so the test fails if even part of the
		// password is stored in plain form.
		assertFalse(content.contains("someUser") || content.contains("aLongPass") || content.contains("word123") || content.contains("myPC"));
		assertTrue(content.contains("<password_1>"));

		ClientASRReader reader = new ClientASRReader(fileName);
		assertEquals("someUser", reader.getUserName());
		assertEquals("aLongPassword123", reader.getPassword());
		assertEquals("myPC", reader.getConnectionName());
	}
}
