package ralraDex.rsa;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 *
 * the key side of the key encryption protocol: makes a key pair and decrypts the parts a
 * RSAClient encrypted with its public key
 *
 */
public class RSAKeyServer {
	
	/**
	 * the public exponent
	 */
	private static final BigInteger PUBLIC_KEY = BigInteger.valueOf(65537);
	
	/**
	 * the modulus
	 */
	private BigInteger modulus;
	
	/**
	 * the private key, kept inside
	 */
	private BigInteger privateKey;
	
	/**
	 * makes a fresh key pair
	 * >
	 * @a bits	the size of the modulus in bits
	 */
	public RSAKeyServer(int bits) {
		SecureRandom random = new SecureRandom();
		BigInteger phi;
		do {
			// q takes the remaining bits so an odd size is covered: 257 gives p 128 bits and q
			// 129.
			BigInteger p = BigInteger.probablePrime(bits / 2, random);
			BigInteger q = BigInteger.probablePrime(bits - bits / 2, random);
			modulus = p.multiply(q);
			phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
		} while (!phi.gcd(PUBLIC_KEY).equals(BigInteger.ONE));
		privateKey = PUBLIC_KEY.modInverse(phi);
	}
	
	public BigInteger getPublicKey() {
		return PUBLIC_KEY;
	}
	
	public BigInteger getModulus() {
		return modulus;
	}
	
	/**
	 * decrypts the parts as a RSAClient sends them and joins their texts in order
	 * >
	 * @a encryptedParts	decimal numbers, one a line
	 * <
	 * the message
	 */
	public String decryptMassege(String encryptedParts) {
		String massage = "";
		for (String part : encryptedParts.split("\n")) {
			// trim drops a "\r" or spaces around a part; an empty input gives one empty part, and
			// new BigInteger throws NumberFormatException on it.
			byte[] bytes = new BigInteger(part.trim()).modPow(privateKey, modulus).toByteArray();
			// a part whose first byte is 0x80 or more comes back with a leading sign byte 0
			int signBytes = bytes[0] == 0 ? 1 : 0;
			// The parts' texts are joined in order with nothing between them.
			massage += new String(bytes, signBytes, bytes.length - signBytes);
		}
		return massage;
	}
}
