/*
 * Encrypts text with RSAClient under an RSAKeyServer's public key, then decrypts it back with the
 * server. The round trip covers text needing several parts and text whose first byte is 0x80 or
 * more. It also checks that a modulus too small for a part is refused.
 */
package ralraDex.rsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.List;

import org.junit.Test;

public class RSAClientTest {

	@Test
	public void partsEncryptedWithTheKeyServersKeyDecryptBack() {
		RSAClient client = new RSAClient("abcdefghijklmnop");
		RSAKeyServer server = new RSAKeyServer(128);
		assertTrue(client.setKeys(server.getPublicKey(), server.getModulus()));

		List<BigInteger> parts = client.encrypt();
		// The 16 characters under a 128-bit modulus are split into two parts, which the server
		// decrypts and joins in order.
		assertEquals(2, parts.size());
		assertEquals("abcdefghijklmnop", server.decryptMassege(parts.get(0) + "\n" + parts.get(1)));

		// a part whose first byte is 0x80 or more
		client = new RSAClient("été");
		assertTrue(client.setKeys(server.getPublicKey(), server.getModulus()));
		assertEquals("été", server.decryptMassege(client.encrypt().get(0).toString()));
	}

	@Test
	public void refusesAModulusSmallerThanAPart() {
		RSAClient client = new RSAClient("abcdefghijklmnop");
		RSAKeyServer small = new RSAKeyServer(32);
		// After the refused keys, encrypt has nothing to use and returns null.
		assertFalse(client.setKeys(small.getPublicKey(), small.getModulus()));
		assertNull(client.encrypt());
	}
}
