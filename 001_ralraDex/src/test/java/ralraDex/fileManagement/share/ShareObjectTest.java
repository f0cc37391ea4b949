/*
 * Checks that a ShareObject for a folder path is a folder and prints its fields as one line joined
 * by ">->", with a remaining download count of 3.
 */
package ralraDex.fileManagement.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShareObjectTest {

	@Test
	public void writesItselfAsOneLine() {
		ShareObject share = new ShareObject("~user/:conn/alpha/sub", "holiday", false);
		assertTrue(share.isDir());
		share.setRemainDownload(3);
		assertEquals("~user/:conn/alpha/sub>->holiday>->" + Protocol.NO_DATE_LIMIT + ">->0>->3", share.toString());
	}
}
