package ralraDex.rsa;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import ralraDex.StringFunctions;

/**
 *
 * a client side for key encrypting messages
 *  
 *
 */
public class RSAClient {
	
	/**
	 * maximum number of characters from the string in any part
	 */
	private static final int MAX_MASSEGE_LENGTH = 10;
	
	/**
	 * the public key
	 */
	private BigInteger publicKey = null;
	
	/**
	 * the modulus
	 */
	private BigInteger modulus = null;
	
	/**
	 * the message's parts (represented as big integers)
	 */
	private List<BigInteger> bigIntMassageList;
	
	/**
	 * shows whether client is ready for key encryption
	 */
	private boolean ready = false;
	
	/**
	 * constructs a client side of the key encryption protocol
	 * >
	 * @a massage	the message to send
	 */
	public RSAClient(String massage) {
		divideMassege(massage);
	}
	
	/**
	 * divides a message into several parts and maps each to a big integer number
	 * >	
	 * @a massage	the mesage to divide
	 */
	private void divideMassege(String massage) {
		bigIntMassageList = new ArrayList<BigInteger>();
		String currentStr = massage;
		
		String str;
		
		int len;
		do {
			// Parts are at most 10 chars, e.g. 16 chars give parts of 10 and 6; an empty message
			// still gives one part, the number 0.
			len = Math.min(currentStr.length(), MAX_MASSEGE_LENGTH);
			str =  currentStr.substring(0, Math.min(currentStr.length(), len));
			currentStr = currentStr.substring(len);
			
			// Bytes use the platform charset, so one part may exceed 10 bytes with multi-byte
			// chars.
			bigIntMassageList.add(stringToNumber(str));
		} while (currentStr.length() > 0);
	}
	
	/**
	 * tries to set the keys and manage to do so only if all parts of massages are valid (less than modulus).
	 * >
	 * @a publicKey
	 * @a modulus
	 * <
	 * true, if and only if setting keys was successful
	 */
	public boolean setKeys(BigInteger publicKey, BigInteger modulus) {
		boolean ok = true;
		// Each part must be below the modulus, or modPow would not let it be recovered; one bad
		// part rejects both keys.
		for (int i = 0; i < bigIntMassageList.size(); i++) {
			if (bigIntMassageList.get(i).compareTo(modulus) >= 0) {
				ok = false;
				break;
			}
		}
		
		if (!ok) {
			// On failure the earlier keys stay set, but ready is false, so encrypt returns null.
			ready = false;
		} else {
			this.publicKey = publicKey;
			this.modulus = modulus;
			ready = true;
		}
		
		return ready;
	}
	
	/**
	 * encrypts the massage parts (with the key server given keys)
	 * <
	 * the array of BigIntegers, or null if the keys were not set
	 */
	public List<BigInteger> encrypt() {
		List<BigInteger> encryptedList = null;
		if (ready) {
			encryptedList = new ArrayList<BigInteger>();
			for (int i = 0; i < bigIntMassageList.size(); i++) {
				
				// Each part is encrypted alone as part^publicKey mod modulus; the list keeps
				// message order.
				encryptedList.add(bigIntMassageList.get(i).modPow(publicKey, modulus));
				
			}		
			return encryptedList;
		} else {
			return encryptedList;
		}
	}
	
	/** 
	 * counts how many parts a message is divided to
	 * <
	 * the number of parts
	 */
	public int getMassagePartNum() {
		if (bigIntMassageList == null) {
			return 0;
		} else {
			return bigIntMassageList.size();
		}
	}
	
	/**
	 * 
	 * returns the i'th part of encrypted message (null if missing or the keys were not set)
	 */
	public BigInteger getEncryptedPart(int i) {
		try {
			// Unlike encrypt this ignores ready; unset keys or a bad index end in the catch and
			// give null.
			return bigIntMassageList.get(i).modPow(publicKey, modulus);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * maps the bytes of a string to a big integer representing them as a number
	 * >
	 * @a str
	 * <
	 *  a big integer representing the string as a number
	 */
	private static BigInteger stringToNumber(String str) {
		byte[] b = str.getBytes(); // create a byte array
		// Read as unsigned, so a first byte of 0x80 or more still gives a positive number.
		return new BigInteger(1, b); //return a BigInteger from bytes array
	}
	
	/***
	 * main function for testing
	 * @param args
	 */
	
	public static void main(String[] args) {
		RSAClient c = new RSAClient("abcdefghijklmnop");
		
		RSAKeyServer s = new RSAKeyServer(128);
		
		c.setKeys(s.getPublicKey(), s.getModulus());
		
		List<BigInteger>  l =  c.encrypt();
		
		String encryptedParts = "";
		// Parts are sent as decimal numbers, one per line, in order.
		for (int i = 0; i < l.size(); i++) {
			encryptedParts = encryptedParts + l.get(i) + '\n';
		}
		// remove the last '\n'
		encryptedParts = StringFunctions.removeLastChar(encryptedParts);

		String str = s.decryptMassege(encryptedParts);
		
		System.err.println(str);
	}
	
}
